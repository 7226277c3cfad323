/*
 * Boots and runs the proxy service process: main records the start time, sets the JAAS and
 * Kerberos configuration paths, builds the application (whose constructor runs initialize) and
 * then calls start. initialize decodes hex-encoded system properties and loads the shared
 * RimPublicProperties. It picks a service graph from the command line and derives the JDBC URLs.
 * It starts the service broker in two phases, with a database or cache reload of the properties
 * between them, then sizes the job pool and launches the graph connector and TomcatThread. start
 * then starts the connector and job pool and schedules admin-command polling, while stop tears
 * down on its own thread or runs net stop for the native service. The instance flag stop is
 * checked between steps so a shutdown or bad argument ends startup early, and much of the state is
 * static so other classes can read the broker, properties, graph and start time through static
 * getters.
 */
package net.rim.application.ipproxyservice;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.ObjectName;
import javax.security.auth.login.Configuration;

import net.rim.application.AbstractApplication;
import net.rim.application.ipproxyservice.logging.ApplicationInfo;
import net.rim.application.ipproxyservice.exceptions.ProxyServiceException;
import net.rim.application.ipproxyservice.logging.ProxyServiceLogger;
import net.rim.application.logging.ApplicationLogConstants;
import net.rim.application.logging.ApplicationLogger;
import net.rim.jgss.RimProvider;
import net.rim.protocol.srp.SecureChannel;
import net.rim.service.ServiceGraphLoader;
import net.rim.service.ServiceDefinition;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.command.CommandData;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.status.PendingTaskRunner;
import net.rim.utility.jobpool.DelayedJobPool;
import net.rim.utility.jobpool.JobPool;
import net.rim.utility.formatting.HexFormatter;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.mime.FileChangeWatcher;
import net.rim.web.utilities.base64.Base64;

/**
 * main stores the single instance it creates in the static application field; the static fields
 * below are shared with other classes through the static getters.
 */
public class IPProxyServiceApplication extends AbstractApplication implements IPProxyServiceConstants {

    /**
     * Created and connected near the end of initialize; start and the shutdown thread start and
     * stop it, and both skip it while it is still null because initialize returned early.
     */
    ServiceGraphLoader connector;
    /**
     * Set true by start after the connector and job pool start, or by initialize just before a
     * host-name mismatch shutdown so the shutdown thread does its teardown; the teardown sets it
     * false again.
     */
    boolean started;
    /**
     * Raised by stop and by parseCommandLine on an empty -rbes style name; initialize, the
     * database retry loop and start all check it to abandon their remaining work.
     */
    private boolean stop = false;
    /**
     * Chosen by parseCommandLine; its properties later supply the thread-pool size and the
     * LoadTest flag.
     */
    private static ServiceDefinition serviceGraph = null;
    /**
     * Created and started at the end of initialize unless the notomcat system property is set; it
     * stays null otherwise, which the shutdown thread checks before shutting it down.
     */
    static TomcatThread tomcatThread;
    /**
     * Replaced by getInstance(1) and then getInstance(2) during initialize; getServiceBroker fills
     * it lazily if it is read before that.
     */
    static ServiceBroker serviceBroker;
    /**
     * Loaded early in initialize and read or written by most later steps, so nothing that uses it
     * can run before that point.
     */
    static RimPublicProperties publicProperties;
    private static AbstractApplication application;
    private static final String publicPropertiesFileName = "rimpublic.property";
    /**
     * Set in initialize to the working directory followed by config and a trailing separator;
     * empty until then.
     */
    private static String rootPath = "";
    /**
     * Thread count used when the graph has no ThreadPool.NumberOfThreads property.
     */
    private static int defaultThreadPoolSize = 50;
    /**
     * Set by main before the application is constructed, so the measured uptime includes
     * initialization.
     */
    private static long startTime;
    private String[] argv;

    /**
     * argv is stored before initialize because initialize reads it back through getArgv; a failed
     * initialize makes the constructor throw.
     */
    public IPProxyServiceApplication(String[] argv) throws ProxyServiceException {
        setArgv(argv);
        initialize();
    }

    public static TomcatThread getTomcatThread() {
        return tomcatThread;
    }

    /**
     * Creates the log directory named by Logging.file.location (default logs). With
     * appendDateString a yyyyMMdd folder for the current day is added below it: a trailing
     * backslash is reused, otherwise File.separator is inserted. If mkdirs fails, the property is
     * reset to logs and that folder is created instead; an IOException is raised only when this
     * fallback fails too.
     */
    public static void createMissingDirectories(boolean appendDateString) throws IOException {
        String logPath = publicProperties.getProperty("Logging.file.location", "logs", true);
        if (appendDateString) {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
            if (logPath.endsWith("\\")) {
                logPath += s.format(c.getTime());
            } else {
                logPath += File.separator + s.format(c.getTime());
            }
        }
        File f1 = new File(logPath);
        if (!f1.exists()) {
            boolean result = f1.mkdirs();
            if (result == false) {
                //Try and use default directory
                publicProperties.setProperty("Logging.file.location", "logs");
                f1 = new File("logs");
                if (!f1.exists()) {
                    boolean result2 = f1.mkdirs();
                    if (result2 == false) {
                        StringBuilder msg = new StringBuilder();
                        // The message starts with a separator character, then the first path that
                        // failed, then the localized MKDIR text.
                        msg.append(File.separatorChar).append(logPath).append(" " + ApplicationLogger.getResource("MKDIR"));
                        throw new IOException(msg.toString());
                    }
                }
            }
        }
    }

    private String[] getArgv() {
        return argv;
    }
    /**
     * Written into SRP.SecureChannel.Password by parseCommandLine for the -rbes, -rbessim,
     * -rimbes, -rbbsip and -runite options when SRP.capability is unset.
     */
    private static final String defaultSecureChannelPassword = "8PbEtU3Zay24kIt2dS/Sv/PkHd5e0Nz93mUOhIUTCpe=";

    /**
     * Reads key + ".hex", converts it with HexFormatter.hexToString and, when that yields a value,
     * stores it under the plain key and removes the .hex entry so only one form remains.
     */
    private void convertSystemPropertyFromHex(String key) {
        String value = HexFormatter.hexToString(System.getProperty(key + ".hex"));
        if (value != null) {
            System.setProperty(key,
                               value);
            System.getProperties().remove(key + ".hex");
        }
    }
    /**
     * Set true only as the very last step of a successful initialize; any early return or failure
     * leaves it false.
     */
    private static boolean initializationComplete = false;

    public static boolean isInitializationComplete() {
        return initializationComplete;
    }

    /**
     * Runs every startup step in a fixed order, each depending on properties set by the ones
     * before. Any Throwable from any step is logged to InitializationLog and rethrown as
     * ProxyServiceException, and an early return on stop leaves initializationComplete false.
     */
    public void initialize() throws ProxyServiceException {

        // The same application name heads the version line built below.
        ApplicationInfo.applicationName = "SCM";

        String[] argv = getArgv();

        try {
            // Hex-encoded system properties are decoded before the public properties load and
            // before the credential lookups below read Database.UserID and Database.Password.
            convertSystemPropertyFromHex("Database.UserID");
            convertSystemPropertyFromHex("Database.Password");
            convertSystemPropertyFromHex("Logging.file.location");
            convertSystemPropertyFromHex("Keystore.Password");
            convertSystemPropertyFromHex("Database.ServerName");
            convertSystemPropertyFromHex("Database.FailoverServerMachineName");
            convertSystemPropertyFromHex("Database.DatabaseName");
            convertSystemPropertyFromHex("Database.DB2Schema");
            publicProperties = RimPublicProperties.getInstance();

          
            //Set preference for IPv4 or IPv6 addresses
            System.setProperty("java.net.preferIPv4Stack",
                               publicProperties.getProperty("prefer.ipv4.stack",
                                                                 "true"));
            // Both network preferences come from the property file, with IPv4 stack on and IPv6
            // preference off by default; they are set before any InetAddress lookup in this
            // method.
            System.setProperty("java.net.preferIPv6Addresses",
                               publicProperties.getProperty("prefer.ipv6.addresses",
                                                                 "false"));
           
            //Ensure directories are created
            createMissingDirectories(false);

            InitializationLog.delete();

            //Set security property if it is present
            String cacheTTL = publicProperties.getProperty("networkaddress.cache.ttl");
            // Only integers of -1 or above reach Security.setProperty: "30" and "-1" are applied,
            // while "-5" or "abc" are only reported to the initialization log and startup
            // continues.
            if (cacheTTL != null) {
                cacheTTL = cacheTTL.trim();
                try {
                    if (Integer.parseInt(cacheTTL) >= -1) {
                        Security.setProperty("networkaddress.cache.ttl", cacheTTL);
                    } else {
                        InitializationLog.getInstance().log(ApplicationLogger.getResource("INVALID_NETWORK_CACHE_TTL") + " " + cacheTTL);
                    }
                } catch (NumberFormatException ex) {
                    InitializationLog.getInstance().log(ApplicationLogger.getResource("INVALID_NETWORK_CACHE_TTL") + " " + cacheTTL);
                }
            }
            // Startup needs config/rimpublic.property relative to the working directory; without
            // it the ProxyServiceException is wrapped by the catch below like any other failure.
            if (!isMDSAtHome()) {
                throw new ProxyServiceException(ApplicationLogger.getResource("MDS_HOME"));
            }

            String homeDir = System.getProperty("user.dir");
            rootPath = homeDir + File.separator + "config" + File.separator;

            // Every graph configuration is registered here, before parseCommandLine picks one by
            // name through ServiceDefinition.create.
            ServiceDefinition.register(new GprsServiceGraphConfiguration(publicProperties));
            ServiceDefinition.register(new MobitexServiceGraphConfiguration(publicProperties));
            ServiceDefinition.register(new BesServiceGraphConfiguration(publicProperties));
            ServiceDefinition.register(new BesSimServiceGraphConfiguration(publicProperties));
            ServiceDefinition.register(new LoadTestServiceGraphConfiguration(publicProperties));
            ServiceDefinition.register(new RelayServiceGraphConfiguration(publicProperties));
            ServiceDefinition.register(new MonitorServiceGraphConfiguration(publicProperties));
            ServiceDefinition.register(new IMServiceGraphConfiguration(publicProperties));
            ServiceDefinition.register(new BBSIPServiceGraphConfiguration(publicProperties));
            ServiceDefinition.register(new HomeBesServiceGraphConfiguration(publicProperties));
            ServiceDefinition.register(new ProxyServiceGraphConfiguration(publicProperties));
            //add line version into log
            String scm_pid = System.getProperty("Native.PID");

            StringBuilder crlf = new StringBuilder();
            // The line holds application name, version, build number and build date, plus the
            // process id when Native.PID is set, and ends with CRLF; it becomes both the log
            // header and the log footer.
            crlf.append(ApplicationInfo.applicationName).append(' ').append(Version.getVersionString()).append(' ').append(Version.getBuildNumber()).append(' ').append(Version.getBuildDate());
            if (scm_pid != null) {
                crlf.append(' ').append(ApplicationLogger.getResource("PROCESS_ID")).append(' ').append(scm_pid);
            }
            crlf.append("\r\n");
            String currentVersion = crlf.toString();
           
            if (currentVersion != null) {
                publicProperties.setProperty("Logging.header", currentVersion);
                publicProperties.setProperty("Logging.footer", currentVersion);
            }

            // Command-line options are applied after the values above and before the
            // Logging.file.log.level default below, so a level set by -log takes precedence over
            // that default.
            parseCommandLine(argv, publicProperties);

            // parseCommandLine sets stop when an -rbes style option is given an empty name;
            // startup then ends here without an error, and start returns at once.
            if (stop) {
                return;
            }

            /* Derby configuration */
            System.setProperty("derby.system.home", "db");
            // The extra JSSE provider is inserted at position 1, ahead of every other provider,
            // only in BES mode when application.security.jprovider is false; the default true
            // leaves the provider list as it is.
            boolean isJsseEnabled = publicProperties.getBooleanProperty(
                    "application.security.jprovider", true);
            if (MDSMode.isBES() && !isJsseEnabled) {
                Security.insertProviderAt((Provider) Class
                        .forName("com.certicom.jsse.provider.CerticomJSSE")
                        .newInstance(), 1);
            }

            // URLs are derived after the command line has set the MDS type, which setDatabaseUrl
            // uses to choose the SQL Server application name.
            setDatabaseUrl();

            //default file log level when not running as a simulator
            if (!MDSMode.isSIMULATOR() && publicProperties.getProperty("Logging.file.log.level") == null) {
                // Outside simulator mode the file log level defaults to 4 when neither the
                // property file nor -log set it.
                publicProperties.setProperty("Logging.file.log.level", "4");
            }

            // getServiceBroker may create the broker lazily here, before the numbered instances
            // below; the log service is rotated only if one is returned.
            LogService logsrv = ((LogService) (getServiceBroker().acquireService("LOG")));
            if (logsrv != null) {
                logsrv.rotate();
            }

            String srpHost = publicProperties.getProperty("SRP.InetAddress",
                                                               "localhost"); //get host where SRP runs.
            String udpPort = System.getProperty("SnmpAgentUDPPort"); //get udp socket port where SnmpAgent listens loggingForNMC.
            // When the UDP port is given, logs are also sent over UDP to the SRP host at level 1
            // with the bes layout; SRP.InetAddress srphost and port 162 give the location
            // srphost:162.
            if (udpPort != null) {
                publicProperties.setProperty("Logging.UDP.location", srpHost + ":" + udpPort);
                publicProperties.setProperty("Logging.UDP.log.level", "1");
                publicProperties.setProperty("Logging.UDP.layout", "bes");
            }

            //Make sure this is in there at runtime.  This can be it's default value.
            publicProperties.setProperty("Keystore.Password", System.getProperty("Keystore.Password", ""));

            byte[] b;
            String res = null;
            String dbUser = System.getProperty("Database.AuthUserID");
            // The lowercase host name is cut or padded with spaces to exactly 32 characters and
            // its bytes become the AES key: a 40-character name keeps its first 32 characters, a
            // 5-character name gets 27 trailing spaces.
            String hostname = InetAddress.getLocalHost().getHostName().toLowerCase();
            if (hostname.length() > 32) {
                hostname = hostname.substring(0, 32);
            }
            while (hostname.length() < 32) {
                hostname += " ";
            }
            byte[] key = hostname.getBytes();
            SecureChannel channel = null;
            // A user id in Database.AuthUserID is hex-decoded by byteString and decrypted with
            // that key; only a SecurityException is handled here, and any other exception reaches
            // the outer catch and fails initialization.
            if (dbUser != null) {
                channel = new SecureChannel(key, false);
                b = byteString(dbUser);
                byte[] result = null;
                try {
                    result = channel.decryptWithAes(b, key);
                    res = new String(result);
                } catch (SecurityException e) {
                    ProxyServiceLogger.log(LogService.LEVEL_INFO, "Couldn't get db user");
                }
                if (res != null) {
                    publicProperties.setProperty("Database.UserID", res);
                }
            }

            // When no decrypted user id was obtained, the plain Database.UserID system property is
            // used instead, if it is set.
            if (res == null) {
                dbUser = System.getProperty("Database.UserID");
                if (dbUser != null) {
                    publicProperties.setProperty("Database.UserID", dbUser);
                }
            }

            // The password path reuses res and dbUser; Database.AuthPassword is decrypted only
            // when a channel was created, which happens only when Database.AuthUserID was set.
            res = null;
            dbUser = System.getProperty("Database.AuthPassword");

            if (dbUser != null && channel != null) {
                b = byteString(dbUser);
                byte[] res2;
                res2 = null;
                try {
                    res2 = channel.decryptWithAes(b, key);
                    res = new String(res2);
                } catch (SecurityException e) {
                    ProxyServiceLogger.log(LogService.LEVEL_INFO, "Couldn't get db user part 2");
                }
                if (res != null) {
                    publicProperties.setProperty("Database.Password", res);
                }
            }

            // Falls back to the plain Database.Password system property in the same way as the
            // user id.
            if (res == null) {
                dbUser = System.getProperty("Database.Password");
                if (dbUser != null) {
                    publicProperties.setProperty("Database.Password", dbUser);
                }
            }

            res = System.getProperty("SRP.SecureChannel.Password");
            // A secure channel password from the system properties is stored Base64-encoded,
            // replacing any default that parseCommandLine wrote.
            if (res != null) {
                publicProperties.setProperty("SRP.SecureChannel.Password",
                                                  Base64.encode(res));
            }

            // In simulator mode the temp directory is the web server base and webserver under the
            // working directory is its home; otherwise the working directory is the base and
            // webserver two levels up is the home.
            if (System.getProperty("notomcat") == null) {
                String WorkBase;
                String TomcatHome;
                String homeTemp = System.getProperty("user.dir");
                if (MDSMode.isSIMULATOR()) {
                    WorkBase = System.getProperty("java.io.tmpdir");
                    TomcatHome = homeTemp + "/webserver";
                } else {
                    WorkBase = homeTemp;
                    TomcatHome = homeTemp + "/../../webserver";
                }
                System.setProperty("catalina.base", WorkBase);
                System.setProperty("catalina.home", TomcatHome);
            }

            // The delayed pool is started here, before any broker services start; start later
            // schedules its periodic jobs on it, and its warning threshold defaults to 1000 ms.
            DelayedJobPool.getDefault2().start();
            DelayedJobPool.getDefault2().setVerbose(publicProperties.getBooleanProperty(
                    "DelayJobPoolMgr.logging", false));
            DelayedJobPool.getDefault2().setLogIntervalMillis(publicProperties.getLongProperty(
                    "DelayJobPoolMgr.warning.threshold", 1000/*ms*/));

            // First broker phase: instance 1 starts its services with the properties as loaded so
            // far, and the Admin service is acquired from it just below.
            serviceBroker = IPProxyServiceBrokerImpl.getInstance(1);
            serviceBroker.startServices(publicProperties);

            //LOGGING for charsets are displayed separated with comma.
            StringBuilder charsetSupported = new StringBuilder(1600);
            charsetSupported.append("J2SE ");
            charsetSupported.append(System.getProperty("java.version"));
            charsetSupported.append(' ');
            charsetSupported.append(ProxyServiceLogger.getResource("CHARSETS_SUPPORTED"));
            for (String name : Charset.availableCharsets().keySet()) {
                charsetSupported.append(name);
                charsetSupported.append(',');
            }

            int length = charsetSupported.length();
            if (charsetSupported.charAt(length - 1) == ',') {
                charsetSupported.deleteCharAt(length - 1);
            }

            PaneLogAttribute logAttribute = new PaneLogAttribute();
            logAttribute.appendPair(ApplicationLogConstants.JVM_INFO, charsetSupported.toString());
            ProxyServiceLogger.logAttribute(logAttribute);

            final AdminService admin =
                               (AdminService) serviceBroker.acquireService("Admin");

            // With the db feature, the properties are refreshed from the database, or from the
            // cache file when the database can't be reached in time.
            if (Features.hasFeature("db")) {
                loadRimPublicPropertiesFromDatabase( publicProperties);
            }

            InetAddress IP = InetAddress.getLocalHost();
            String hostname2 = IP.getHostName();
            String hostname3 = IP.getCanonicalHostName();
            // CurrentHostName defaults to the local host name, so a mismatch arises only when it
            // is configured and matches neither the simple nor the canonical name. started is set
            // first so the shutdown thread in stop really tears down; in BES mode stop(true) runs
            // net stop instead.
            String machineName = publicProperties.getProperty("CurrentHostName",
                                                                   hostname2);
            if (!machineName.equalsIgnoreCase(hostname2) &&
                    !machineName.equalsIgnoreCase(hostname3)) {
                ProxyServiceLogger.log(LogService.LEVEL_ERROR,
                        "MACHINENAME_MISMATCH");
                started = true;
                stop(true);
                return;
            }

            // The UDP logging and keystore entries are applied again after the database or cache
            // load, which may have replaced the property values.
            udpPort = System.getProperty("SnmpAgentUDPPort"); //get udp socket port where SnmpAgent listens loggingForNMC.
            srpHost = publicProperties.getProperty("SRP.InetAddress",
                    "localhost"); //get host where SRP runs.
            if (udpPort != null) {
                publicProperties.setProperty("Logging.UDP.location", srpHost + ":" + udpPort);
                publicProperties.setProperty("Logging.UDP.log.level", "1");
                publicProperties.setProperty("Logging.UDP.layout", "bes");
            }

            //Make sure this is in there at runtime.  This can be it's default value.
            publicProperties.setProperty("Keystore.Password", System.getProperty("Keystore.Password", ""));

            CommandData commandData;
            // The admin service builds command data from the MDS configuration; when it carries
            // values, only the first one is written to the initialization log.
            commandData = admin.commandFor(publicProperties.getMDSConfiguration());

            if (commandData.hasValues()) //show error message if exist in the init log
            {
                Object errorMsg = commandData.getValues().values().iterator().next();
                InitializationLog.getInstance().log(errorMsg.toString());
            }

            if (stop) {
                return;
            }

            long maxHeapSize = Runtime.getRuntime().maxMemory();
            String MaxPoolSize = serviceGraph.getProperties().getProperty("ThreadPool.NumberOfThreads",
                                                                        Integer.toString(defaultThreadPoolSize));
            // The pool size comes from the graph's ThreadPool.NumberOfThreads, default 50; a
            // non-numeric value makes parseInt throw and fails initialization through the outer
            // catch, and maxHeapSize is only logged.
            int maxPoolSize = Integer.parseInt(MaxPoolSize);
            JobPool.getDefault().setPoolSize(maxPoolSize);
            ProxyServiceLogger.log(LogService.LEVEL_INFO, "maxMem: " + maxHeapSize + " maxPoolSize: " + JobPool.getDefault().getPoolSize());
            JobPool.getDefault().setVerbose(publicProperties.getBooleanProperty(
                    "DefaultJobPoolMgr.logging", false));
            JobPool.getDefault().setLogIntervalMillis(publicProperties.getLongProperty(
                    "DefaultJobPoolMgr.warning.threshold", 1000/*ms*/));

            // With the cmime feature and Email.mode unix, a thread in the current thread group
            // sets phoenix.home to the working directory and calls the named launcher's main
            // reflectively with an empty argument array. A missing class is logged at info level
            // and other errors as stack traces, without stopping startup.
            if (Features.hasFeature("cmime")) {
                if (publicProperties.getProperty("Email.mode", "").equals("unix")) {
                    Thread t = new Thread(Thread.currentThread().getThreadGroup(), "PhoenixThread") {
                        @Override
                        public void run() {
                            try {
                                Class javacls = Class.forName("org.apache.avalon.phoenix.launcher.Main");
                                Object args[] = {new String[0]};
                                Method method = javacls.getMethod("main", new Class[]{
                                            args[0].getClass()
                                        });
                                System.setProperty("phoenix.home", ".");
                                method.invoke(null, args);
                            } catch (ClassNotFoundException e) {
                                ProxyServiceLogger.log(LogService.LEVEL_INFO, "Cannot launch phoenix subsystem");
                            } catch (Exception e) {
                                ProxyServiceLogger.logStackTraceOfThrowable(e);
                            }
                        }
                    };
                    t.start();
                }
            }

            // Second broker phase: instance 2 starts with the final properties, then the graph
            // loader connects the chosen graph; the connector itself is started later by start.
            serviceBroker = IPProxyServiceBrokerImpl.getInstance(2);
            serviceBroker.startServices(publicProperties);
            connector = new ServiceGraphLoader(serviceGraph);
            connector.connect();

            //If the LoadTest service is being started, reference the LoadTestResults class.
            if (serviceGraph.getProperties().getProperty("LoadTest.enabled", "false").equals("true")) {
                LoadTestResults.class.getClass();

            }
            // TomcatThread is created and started unless -notomcat or the notomcat system property
            // was given.
            if (System.getProperty("notomcat") == null) {
                tomcatThread = new TomcatThread(publicProperties);
                tomcatThread.start();
            }

            if (stop) {
                return;
            }

            //Include the MDS name on the startup event
            String[] eventParameters = {getMDSName()};

             //Check that JAAS is setup correctly if the IPPP or CWA feature is enabled
            if (Features.hasFeature("ippp") || Features.hasFeature("cwa")) {
                // With the ippp or cwa feature, reading the JAAS configuration checks the login
                // setup named in main. A SecurityException is logged on one line, with newlines
                // and carriage returns removed and tabs turned into spaces, and startup continues.
                try {
                    // Obtain the JAAS configuration
                    Configuration.getConfiguration();
                } //Detect if we have proper permissions
                catch (SecurityException e) {
                    ProxyServiceLogger.log(LogService.LEVEL_ERROR,
                                           ApplicationLogger.getResource("EV_MDS_LOGIN_CONF_SECURITY") + ": " + e.getMessage()
                                           .replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", " "));
                }
            }

            if (stop) {
                return;
            }

            // The start date, MDS name and admin URL are recorded as status variables, then
            // MDS_START is logged with the MDS name as its only parameter.
            StatisticsLogger.setStatusVariable("DateMDSStarted",
                                               new Date().toString()); //add an overall status variable

            StatisticsLogger.setStatusVariable("MDSName", getMDSName());
            StatisticsLogger.setStatusVariable("MDSUrl ", getAdminURL());
            StatisticsLogger.logEvent("MDS_START", eventParameters);

            initializationComplete = true;

        } catch (Throwable ex) {
            //Make the error are logged to the intialization logging if something goes
            // wrong before the application loggers are configured
            try {
                // Logging to InitializationLog is itself guarded, so a failure there can't hide
                // the original error, which is wrapped in the ProxyServiceException below.
                InitializationLog.getInstance().log(ex);
            } catch (Throwable ex2) {
            }
            throw new ProxyServiceException("Iniitalize failed", ex);
        }
    }

    /**
     * determine db url
     */
    private void setDatabaseUrl() {

        // Make sure you set all parameters for the database connector
        if (publicProperties.getProperty("Database.ServerName") == null) {
            // Server name defaults to localhost and database name to BESMgmt, so the main Database
            // prefix always has the two values setUrlFromTemplate requires.
            publicProperties.setProperty("Database.ServerName", "localhost");
        }
        if (publicProperties.getProperty("Database.DatabaseName") == null) {
            publicProperties.setProperty("Database.DatabaseName", "BESMgmt");
        }

        // Only a DBMS value of exactly DB2 selects this branch, which always overwrites the three
        // default templates; any other or missing value is treated as SQL Server.
        if ("DB2".equals(publicProperties.getProperty("Database.DBMS"))) {
            if (publicProperties.getProperty("Database.Driver") == null) {
                publicProperties.setProperty("Database.Driver", "com.ibm.db2.jcc.DB2Driver");
            }

            publicProperties.setProperty("Database.URL.Template.Default",
                    "jdbc:db2://%Database.ServerName%:%Database.Port%/%Database.DatabaseName%");
            
            publicProperties.setProperty("Push.Database.URL.Template.Default",
                    "jdbc:db2://%Push.Database.ServerName%:%Push.Database.Port%/%Push.Database.DatabaseName%");
            
            publicProperties.setProperty("Database_monitor.URL.Template.Default",
                    "jdbc:db2://%Database_monitor.ServerName%:%Database_monitor.Port%/%Database_monitor.DatabaseName%");
           

            // DB2 end
        } else { // Assume SQLServer
            // With no driver configured, the JDBC SQL Server driver and jdbc:sqlserver templates
            // are used; a configured driver instead gets the ODBC templates of the else branch
            // below.
            if (publicProperties.getProperty("Database.Driver") == null) {
                publicProperties.setProperty("Database.Driver",
                        "com.microsoft.sqlserver.jdbc.SQLServerDriver");

                String failoverPartner = publicProperties.getProperty(
                        "Database.FailoverServerMachineName");
                StringBuilder sqlserverjdbc = null;
                StringBuilder sqlserverjdbcPush = null;
                StringBuilder sqlserverjdbc_monitor = null;
                if (publicProperties.getIntProperty("Database.Port", 0) == 0) {
                    sqlserverjdbc = new StringBuilder(
                            "jdbc:sqlserver://%Database.ServerName%;databaseName=%Database.DatabaseName%;responseBuffering=adaptive");
                    sqlserverjdbcPush = new StringBuilder(
                            "jdbc:sqlserver://%Push.Database.ServerName%;databaseName=%Push.Database.DatabaseName%;responseBuffering=adaptive");
                    sqlserverjdbc_monitor = new StringBuilder(
                            "jdbc:sqlserver://%Database_monitor.ServerName%;databaseName=%Database_monitor.DatabaseName%;responseBuffering=adaptive");
                } else {
                    sqlserverjdbc = new StringBuilder(
                            "jdbc:sqlserver://%Database.ServerName%:%Database.Port%;databaseName=%Database.DatabaseName%;responseBuffering=adaptive");
                    sqlserverjdbcPush = new StringBuilder(
                            "jdbc:sqlserver://%Push.Database.ServerName%:%Database.Port%;databaseName=%Push.Database.DatabaseName%;responseBuffering=adaptive");
                    sqlserverjdbc_monitor = new StringBuilder(
                            "jdbc:sqlserver://%Database_monitor.ServerName%:%Database.Port%;databaseName=%Database_monitor.DatabaseName%;responseBuffering=adaptive");
                }

                // A configured failover server adds failoverPartner with a 5-second login timeout
                // to every URL, each naming its own prefix's failover server property.
                if (failoverPartner != null) {
                    sqlserverjdbc.append(
                            ";failoverPartner=%Database.FailoverServerMachineName%;loginTimeout=5");
                    sqlserverjdbcPush.append(
                            ";failoverPartner=%Push.Database.FailoverServerMachineName%;loginTimeout=5");
                    sqlserverjdbc_monitor.append(
                            ";failoverPartner=%Database_monitor.FailoverServerMachineName%;loginTimeout=5");
                }
                // use integrated security when no user id is configured
                if ((publicProperties.getProperty("Database.UserID") == null)
                        && (publicProperties.getProperty("Database.AuthUserID") == null)) {
                    sqlserverjdbc.append(";integratedSecurity=true");
                    sqlserverjdbcPush.append(";integratedSecurity=true");
                    sqlserverjdbc_monitor.append(";integratedSecurity=true");
                }
                //add the application name
                switch (MDSType.getType()) {
                    case MDSCS:
                        sqlserverjdbc.append(
                                ";applicationName=BlackBerry® Mobile Data Server Connection Service");
                        sqlserverjdbcPush.append(
                                ";applicationName=BlackBerry® Mobile Data Server Connection Service");
                        sqlserverjdbc_monitor.append(
                                ";applicationName=BlackBerry® Mobile Data Server Connection Service");
                        break;
                    case BBIM:
                        sqlserverjdbc.append(";applicationName=Blackberry® Collaboration Service");
                        sqlserverjdbcPush.append(";applicationName=Blackberry® Collaboration Service");
                        sqlserverjdbc_monitor.append(";applicationName=Blackberry® Collaboration Service");
                        break;
                    case BBSIP:
                        sqlserverjdbc.append(";applicationName=Blackberry® SIP Connector");
                        sqlserverjdbcPush.append(";applicationName=Blackberry® SIP Connector");
                        sqlserverjdbc_monitor.append(";applicationName=Blackberry® SIP Connector");
                        break;
                }
                publicProperties.setProperty("Database.URL.Template.Default",
                                                  sqlserverjdbc.toString());
                
                //Set url for push db
                publicProperties.setProperty("Push.Database.URL.Template.Default",
                                                  sqlserverjdbcPush.toString());
                publicProperties.setProperty("Database_monitor.URL.Template.Default",
                        									sqlserverjdbc_monitor.toString());
                
                
            } else {
                publicProperties.setProperty("Database.URL.Template.Default",
                                                  "jdbc:odbc:Driver={SQL Server};Server=%Database.ServerName%;Database=%Database.DatabaseName%");
                
                //set url for push db
                publicProperties.setProperty("Push.Database.URL.Template.Default",
                                                  "jdbc:odbc:Driver={SQL Server};Server=%Push.Database.ServerName%;Database=%Push.Database.DatabaseName%");
                
                publicProperties.setProperty("Database_monitor.URL.Template.Default",
                        "jdbc:odbc:Driver={SQL Server};Server=%Database_monitor.ServerName%;Database=%Database_monitor.DatabaseName%");
            }
        }
        // The placeholder pattern must exist before the setUrlFromTemplate calls below use it; it
        // matches %...% tokens made of word characters, dots and underscores.
        urlTemplatePattern = Pattern.compile("%[\\w\\._]+%");
        // for SQL server, optionally strip named instance
        stripNamedInstance = publicProperties.getBooleanProperty("Database.StripNamedInstance", false);
        // Each prefix is expanded on its own; Push.Database and Database_monitor are skipped
        // unless their own server and database names are configured.
        setUrlFromTemplate("Database");
        setUrlFromTemplate("Push.Database");
        setUrlFromTemplate("Database_monitor");
    }

    /**
     * Builds prefix.URL from prefix.URL.Template, or prefix.URL.Template.Default when that is
     * unset, by replacing each %name% with the value of that property, then records prefix.DBMS
     * from the URL's scheme. Nothing is written when the prefix lacks a ServerName or
     * DatabaseName.
     */
    private void setUrlFromTemplate(String prefix) {
        if (publicProperties.getProperty(prefix + ".ServerName") == null ||
                publicProperties.getProperty(prefix + ".DatabaseName") == null) {
            return;
        }
        // Generate the URL from the template.
        String dbUrl =
               publicProperties.getProperty(prefix + ".URL.Template", publicProperties.getProperty(prefix + ".URL.Template.Default"));
        Matcher matcher = urlTemplatePattern.matcher(dbUrl);
        String temp =null;
        
        // Only the substring is checked, so a template naming Push.Database.Port, or another
        // prefix's template using %Database.Port%, also counts as having a port.
        boolean isPortPresent = dbUrl.contains("Database.Port");
        
        while (matcher.find()) {
            String match = matcher.group();
            // Strip Off the Tags
            String propertyName = match.substring(1, match.length() - 1);
            // Pull the value
            String propertyValue = publicProperties.getProperty(propertyName);
            // With Database.StripNamedInstance on and a port in the template, only the main
            // Database.ServerName loses everything from its first backslash: dbhost\inst becomes
            // dbhost.
            if (propertyValue != null && stripNamedInstance && isPortPresent && "Database.ServerName".equals(propertyName)) {
                propertyValue = propertyValue.split("\\\\")[0];
                // "\" shouldn't be used as a delimiter in database server names specified by port #
            }
            // NULL causes issues with jdbc urls, so sub in an empty string for a NULL
            if (propertyValue == null) {
                // An unset property is replaced by empty text, so the URL keeps its shape with
                // nothing in that slot.
                propertyValue = "";
            } else {
                // double each backslash and escape "$" for the replacement below
                temp = Pattern.compile("\\", Pattern.LITERAL).matcher(propertyValue).replaceAll("\\\\\\\\");

                // replaceAll treats backslash and dollar as special in the replacement; doubling
                // each backslash and escaping each $ makes them literal, so a server name srv\inst
                // is inserted as srv\inst rather than srvinst.
                if (temp.indexOf("$") > -1)
                    temp = temp.replaceAll("\\$", "\\\\\\$");
                propertyValue = temp;
            }
            // Update the URL
            dbUrl = dbUrl.replaceAll(match, propertyValue);
        }
        // Update the url property value
        publicProperties.setProperty(prefix + ".URL", dbUrl);

        // If the url was self generated, update the DBMS property.  If it was long form, you already know.
        if (dbUrl.startsWith("jdbc:odbc:;Driver={SQL Server}") || dbUrl.startsWith("jdbc:microsoft:sqlserver")
                || dbUrl.startsWith("jdbc:sqlserver")) {
            // A URL recognised as SQL Server or DB2 sets prefix.DBMS; any other scheme leaves an
            // existing DBMS value unchanged.
            publicProperties.setProperty(prefix + ".DBMS", "SQLServer");
        } else if (dbUrl.startsWith("jdbc:odbc:;Driver={IBM DB2 ODBC DRIVER}") || dbUrl.startsWith("jdbc:db2")) {
            publicProperties.setProperty(prefix + ".DBMS", "DB2");
        }
    }
    
    
    
    
    public static String getRootPath() {
        return rootPath;
    }
    /**
     * Compiled in setDatabaseUrl and null until then.
     */
    private static Pattern urlTemplatePattern;
    /**
     * Read from Database.StripNamedInstance, default false, in setDatabaseUrl before the URLs are
     * expanded.
     */
    private boolean stripNamedInstance;

    private boolean isMDSAtHome() {
        // The path is relative, so the result depends on the process's working directory.
        return new File("config" + File.separatorChar + publicPropertiesFileName).exists();
    }

    /**
     * Waits for the Admin service to report a ready database connection, checking every 10
     * seconds: 3 attempts when a properties cache file exists, otherwise up to Integer.MAX_VALUE
     * attempts. Setting stop ends both the wait and the method. On success the admin service is
     * configured with the properties; on failure they are reloaded from the cache file.
     */
    private void loadRimPublicPropertiesFromDatabase(RimPublicProperties properties) {
        boolean connected = false;
        // if there's a cache file we will try 3 times, otherwise keep retrying
        int tries = properties.cacheFileExists() ? 3 : Integer.MAX_VALUE;
        AdminService admin = null;
        // The 10-second sleep also follows the last failed attempt, so with a cache file the wait
        // is about 30 seconds; exceptions and interrupts are ignored and count as a failed
        // attempt.
        while (tries-- != 0 && !stop) {
            try {
                admin =
                             (AdminService) serviceBroker.acquireService("Admin");
                if (admin != null) {
                    if (admin.checkStatus(true) && admin.isConnected() && admin.isReady()) {
                        connected = true;
                    }
                }
            } catch (Exception e) {
            }
            if (connected) {
                break;
            }
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
            }
        }
        if (stop) {
            return;
        }
        // keep the secure channel password across the cache reload
        
        try {
            // If we can't connect to the db we will trust that our cache of the rimpublic.properties file is correct
            if (!connected) {
                // The secure channel password is read before loadFromCache and written back after
                // it, so a value set from the command line or a system property outlives the
                // reload.
                String secureChannelPassword = properties.getProperty("SRP.SecureChannel.Password");
                properties.loadFromCache();

                if (secureChannelPassword != null) {
                    properties.setProperty("SRP.SecureChannel.Password",
                                           secureChannelPassword);
                }
                ProxyServiceLogger.log(LogService.LEVEL_WARN,
                                       ApplicationLogger.getResource("EV_JDBC_CONF_RETRIEVAL_USE_CACHE"));
                
            }
            
        } catch (java.io.IOException e) {
            // A failed cache reload is only logged, and the current properties stay in use.
            ProxyServiceLogger.logStackTraceOfThrowable(e);
        }

        // If no attempt returned an admin service, one more lookup is made; configure still runs
        // only when a connection was confirmed.
        if (admin == null) {
            try {
                admin = (AdminService) serviceBroker.acquireService("Admin");
            } catch (Exception e) {
            }
        }

        if (admin != null && connected) {
            admin.configure(properties);
        }
    }

    public static void main(String[] args) {
        // The start time is taken first, and the JAAS and Kerberos configuration paths and
        // RimProvider are set before the application is built, since initialize's JAAS check reads
        // that configuration.
        startTime = System.currentTimeMillis();
        System.setProperty("java.security.auth.login.config","./config/MdsLogin.conf");
        System.setProperty("java.security.krb5.conf","./config/krb5.conf");
        Security.addProvider(new RimProvider());
        try {
            application = new IPProxyServiceApplication(args);
            application.start();
        } catch (Throwable t) {
            // Any failure in construction or start is logged and ends the process with exit code
            // 101.
            ProxyServiceLogger.logStackTraceOfThrowable(t);
            System.exit(101);
        }
    }

    /**
     * Null until main has built the application.
     */
    public static IPProxyServiceApplication getApplication() {
        return (IPProxyServiceApplication) application;
    }

    public boolean started() {
        return started;
    }

    /**
     * Applies the options in order to both the properties and the system properties, starting from
     * graph gprs, type MDSCS and, where missing, MDSName MDSCS; a later graph option replaces an
     * earlier one. A value-taking option consumes the next argument only when it doesn't start
     * with '-', and unknown options are ignored.
     */
    private void parseCommandLine(String[] argv, Properties properties) {

        //-simulator[:graph]
        serviceGraph = ServiceDefinition.create("gprs");
        // Level 4 is the value the console and file logging options below write.
        String debugLevel = Integer.toString(4);

        MDSType.setType(MDSType.MDSCS);
        String mdsName = System.getProperty("MDSName");
        if (mdsName == null) {
            System.setProperty("MDSName",
                               MDSType.MDSCS.toString());
        }
        mdsName = properties.getProperty("MDSName");
        if (mdsName == null) {
            properties.setProperty("MDSName",
                                   MDSType.MDSCS.toString());
        }
        int arg = 0;
        while (arg < argv.length) {

            // The text after the first ':' names the graph, so "-simulator:BES" selects "bes".
            // Without a colon the graph chosen so far stays ("gprs" unless an earlier option
            // picked another).
            if (argv[arg].toLowerCase().startsWith("-simulator")) {
                int index = argv[arg].indexOf(':');
                if (index >= 0) {
                    serviceGraph = ServiceDefinition.create(argv[arg].substring(index + 1, argv[arg].length()).toLowerCase());
                }
            } else if (argv[arg].equalsIgnoreCase("-debug")) {
                // -debug creates a debug directory if needed and sets the debug system property
                // only when that directory exists or was created.
                File file = new File("debug");
                if (file.exists() || file.mkdir()) {
                    System.getProperties().put("GARY.DEBUG", "0");
                }
            } else if (argv[arg].equalsIgnoreCase("-log.console")) {
                // -log.console and -log.console.dump both set the console level to 4 unless a
                // console level is already configured.
                if (properties.getProperty("Logging.console.log.level") == null) {
                    properties.setProperty("Logging.console.log.level",
                                           debugLevel);
                }
            } else if (argv[arg].equalsIgnoreCase("-log.console.dump")) {
                if (properties.getProperty("Logging.console.log.level") == null) {
                    properties.setProperty("Logging.console.log.level",
                                           debugLevel);
                }
            } else if (argv[arg].equalsIgnoreCase("-log")) {
                // -log writes to a file named debug at level 4, but only when no file level is
                // configured.
                if (properties.getProperty("Logging.file.log.level") == null) {
                    properties.setProperty("Logging.file.name",
                                           "debug");
                    properties.setProperty("Logging.file.log.level",
                                           debugLevel);
                }
            } else if (argv[arg].equalsIgnoreCase("-notomcat")) {
                System.setProperty("notomcat",
                                   "1");
            } else if (argv[arg].equalsIgnoreCase("-proxy")) {
                // -proxy selects the proxy graph; "-proxy shared1" also sets MDSName to shared1 in
                // both property sets and moves arg past the name.
                serviceGraph = ServiceDefinition.create("proxy");

                //if they pass a shared proxy name, use this as the platformName
                if (argv.length > arg + 1 && !argv[arg + 1].startsWith("-")) {
                    properties.setProperty("MDSName", argv[arg + 1]);
                    System.setProperty("MDSName", argv[arg + 1]);
                    arg++;
                }
            } else if (argv[arg].equalsIgnoreCase("-rbes")) {
                // -rbes, -rbessim, -rimbes, -rbbsip and -runite share one pattern: select their
                // graph, take the next argument as MDSName and, when SRP.capability is unset, set
                // it to 3 with the default secure channel password. An empty next argument is
                // logged, sets stop and returns without initializing the graph.
                serviceGraph = ServiceDefinition.create("bes");

                //if they pass a shared BES name, use this as the platformName
                if (argv.length > arg + 1 && !argv[arg + 1].startsWith("-")) {
                    String MDSName = argv[arg + 1];
                    if (MDSName == null || MDSName.isEmpty()) {
                        InitializationLog.getInstance().log("invalid ImagePath -rbes argument");
                        stop = true;
                        return;
                    }
                    properties.setProperty("MDSName", MDSName);
                    System.setProperty("MDSName", MDSName);
                    if (properties.getProperty("SRP.capability") == null) {
                        properties.setProperty("SRP.capability",
                                               Integer.toString(3));
                        properties.setProperty("SRP.SecureChannel.Password",
                                               defaultSecureChannelPassword);
                    }
                    arg++;
                }
            } else if (argv[arg].equalsIgnoreCase("-rbessim")) {
                // Same pattern as -rbes, with the bessim graph.
                serviceGraph = ServiceDefinition.create("bessim");

                //if they pass a shared BES name, use this as the platformName
                if (argv.length > arg + 1 && !argv[arg + 1].startsWith("-")) {
                    String MDSName = argv[arg + 1];
                    if (MDSName == null || MDSName.isEmpty()) {
                        InitializationLog.getInstance().log("invalid ImagePath -rbessim argument");
                        stop = true;
                        return;
                    }
                    properties.setProperty("MDSName", MDSName);
                    System.setProperty("MDSName", MDSName);
                    if (properties.getProperty("SRP.capability") == null) {
                        properties.setProperty("SRP.capability",
                                               Integer.toString(3));
                        properties.setProperty("SRP.SecureChannel.Password",
                                               defaultSecureChannelPassword);
                    }
                    arg++;
                }
            } else if (argv[arg].equalsIgnoreCase("-rimbes")) {
                // Same pattern as -rbes, with the imbes graph.
                serviceGraph = ServiceDefinition.create("imbes");

                //if they pass a shared BES name, use this as the platformName
                if (argv.length > arg + 1 && !argv[arg + 1].startsWith("-")) {
                    String MDSName = argv[arg + 1];
                    if (MDSName == null || MDSName.isEmpty()) {
                        InitializationLog.getInstance().log("invalid ImagePath -rimbes argument");
                        stop = true;
                        return;
                    }
                    properties.setProperty("MDSName", MDSName);
                    System.setProperty("MDSName", MDSName);
                    if (properties.getProperty("SRP.capability") == null) {
                        properties.setProperty("SRP.capability",
                                               Integer.toString(3));
                        properties.setProperty("SRP.SecureChannel.Password",
                                               defaultSecureChannelPassword);
                    }
                    arg++;
                }
            } else if (argv[arg].equalsIgnoreCase("-rbbsip")) {
                // Same pattern as -rbes, with the bbsip graph.
                serviceGraph = ServiceDefinition.create("bbsip");

                //if they pass a shared BES name, use this as the platformName
                if (argv.length > arg + 1 && !argv[arg + 1].startsWith("-")) {
                    String MDSName = argv[arg + 1];
                    if (MDSName == null || MDSName.isEmpty()) {
                        InitializationLog.getInstance().log("invalid ImagePath -rbbsip argument");
                        stop = true;
                        return;
                    }
                    properties.setProperty("MDSName", MDSName);
                    System.setProperty("MDSName", MDSName);
                    if (properties.getProperty("SRP.capability") == null) {
                        properties.setProperty("SRP.capability",
                                               Integer.toString(3));
                        properties.setProperty("SRP.SecureChannel.Password",
                                               defaultSecureChannelPassword);
                    }
                    arg++;
                }
            } else if (argv[arg].equalsIgnoreCase("-runite")) {
                // Same pattern as -rbes, with the hbes graph.
                serviceGraph = ServiceDefinition.create("hbes");

                //if they pass a shared BES name, use this as the platformName
                if (argv.length > arg + 1 && !argv[arg + 1].startsWith("-")) {
                    String MDSName = argv[arg + 1];
                    if (MDSName == null || MDSName.isEmpty()) {
                        InitializationLog.getInstance().log("invalid ImagePath -runite argument");
                        stop = true;
                        return;
                    }
                    properties.setProperty("MDSName", MDSName);
                    System.setProperty("MDSName", MDSName);
                    if (properties.getProperty("SRP.capability") == null) {
                        properties.setProperty("SRP.capability",
                                               Integer.toString(3));
                        properties.setProperty("SRP.SecureChannel.Password",
                                               defaultSecureChannelPassword);
                    }
                    arg++;
                }
            } else if (argv[arg].equalsIgnoreCase("-relay") || argv[arg].equalsIgnoreCase(
                    "-relayprv")) {
                // The relay options select the pmds graph; SRP.UidsInetAddrPort is built as
                // UID[address:port] with port 3101 by default, so UID S1 and address srphost give
                // S1[srphost:3101].
                serviceGraph = ServiceDefinition.create("pmds");

                //if they pass a relay name, use this as the platformName
                if (argv.length > arg + 1 && !argv[arg + 1].startsWith("-")) {
                    properties.setProperty("MDSName", argv[arg + 1]);
                    System.setProperty("MDSName", argv[arg + 1]);
                    arg++;
                }
                properties.setProperty("SRP.UidsInetAddrPort",
                                       properties.getProperty("SRP.UID") + "[" + properties.getProperty("SRP.InetAddress") + ":" + properties.getProperty(
                        "SRP.Port", String.valueOf(3101)) + "]");
            } else if (argv[arg].equalsIgnoreCase("-AuthenticationKey")) {
                //if they pass a key, use this as the AuthenticationString
                if (argv.length > arg + 1 && !argv[arg + 1].startsWith("-")) {
                    // The authentication key goes into a system property, not into the public
                    // properties.
                    System.setProperty("SRP.AuthenticationString",
                                       argv[arg + 1]);
                    arg++;
                }
            } else if (argv[arg].equalsIgnoreCase("-webconfig")) {
                String webconfig = null;
                try {
                    if (argv.length > arg + 1 && !argv[arg + 1].startsWith("-")) {
                        // -webconfig stores the next argument as the webconfig property.
                        webconfig = argv[arg + 1];
                        arg++;
                    }
                } catch (Exception ex) {
                    webconfig = "bes";
                }
                properties.setProperty("webconfig", webconfig);
            } else if (argv[arg].equalsIgnoreCase("-remotesrp")) {
                // Enable using remote srp server
                System.setProperty("RemoteSRP","1");
            } else if (argv[arg].equalsIgnoreCase("-feature")) {
                if (argv.length > arg + 1 && !argv[arg + 1].startsWith("-")) {
                    // -feature passes the next argument to Features.addFeatures; initialize later
                    // tests the result with hasFeature.
                    Features.addFeatures(argv[arg + 1]);
                    arg++;
                }
            }
            // Moves past the option itself; value-taking options have already moved past their
            // value.
            arg++;
        }

        // Reached only when no option returned early.
        serviceGraph.initialize();
    }

    private void setArgv(String[] argv) {
        this.argv = argv;
    }

    /**
     * Does nothing once stop is set. The connector and default job pool start only on the first
     * call, guarded by started, while the scheduling below runs on every call; any failure is
     * wrapped in ProxyServiceException.
     */
    @Override
    public void start() throws ProxyServiceException {
        try {
            if (stop) {
                return;
            }

            if (!started && !stop) {
                if (connector != null) {
                    connector.start();
                }

                JobPool.getDefault().start();
                started = true;
            }

            DelayedJobPool pool = DelayedJobPool.getDefault2();
            // On BES, run the pending task runner every minute.
            boolean isFileMonitoringEnabled = false;
            // In BES mode the pending task runner runs every minute, and file monitoring of the
            // admin command is enabled only by AdminCommand.file.monitor, default false.
            if (MDSMode.isBES()) {
                pool.scheduleWithFixedDelay(new PendingTaskRunner(),
                                            1/*minute*/, 1/*minute*/, TimeUnit.MINUTES);
                isFileMonitoringEnabled = publicProperties.getBooleanProperty(
                        "AdminCommand.file.monitor", false);
            }
            AdminCommand cmd = AdminCommand.getInstance();
            // In relay or simulator mode the admin command is also registered as a platform MBean,
            // and file monitoring defaults to on.
            if (MDSMode.isRELAY()||MDSMode.isSIMULATOR()) {
                ManagementFactory.getPlatformMBeanServer().
                        registerMBean(cmd, new ObjectName(
                                "net.rim.application.ipproxyservice:type=AdminCommand"));
                isFileMonitoringEnabled = true && publicProperties.
                        getBooleanProperty("AdminCommand.file.monitor", true);
            }
            // Exactly one of the watcher or the command is scheduled, first one minute after
            // start. The watcher then checks the command file once a minute; the command
            // reschedules itself.
            if (isFileMonitoringEnabled) {
                FileChangeWatcher watcher = new FileChangeWatcher();
                watcher.watch(cmd, new File(AdminCommand.DEFAULT_FILE_NAME));
                pool.scheduleWithFixedDelay(watcher, 1/*minute*/, 1/*minute*/, TimeUnit.MINUTES);
            } else {
                pool.scheduleDelayed(cmd, 1/*minute*/, TimeUnit.MINUTES);
            }
        } catch (Throwable t) {
            throw new ProxyServiceException("Initialize failed", t);
        }
    }

    /**
     * Sets stop first, so startup loops and later start calls see it. An active stop in BES mode
     * runs net stop with the last backslash-separated part of Native.ServiceName, so a\b\svc
     * becomes svc, and ignores IO errors; every other case runs the teardown on a separate thread
     * that this call joins.
     */
    @Override
    public void stop(boolean isActiveStop) {
        stop = true;
        if (isActiveStop && MDSMode.isBES()) {
            try {
                ProxyServiceLogger.log(LogService.LEVEL_INFO,
                                       ProxyServiceLogger.getResource("SHUTDOWN"));
                String serviceName = System.getProperty("Native.ServiceName");
                if (serviceName != null) {
                    int n = serviceName.lastIndexOf('\\');
                    serviceName = serviceName.substring(n + 1);
                    // The service stop runs as a separate process and is not waited for.
                    ProcessBuilder builder = new ProcessBuilder("net", "stop", serviceName);
                    builder.start();
                }
            } catch (IOException ex) {
            }
        } else {
            ProxyServiceLogger.log(LogService.LEVEL_INFO,
                                   ProxyServiceLogger.getResource("SHUTDOWN_NATIVE"));
            Thread destroyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Teardown runs only when started, in this order: connector, delayed and
                        // default job pools, MDS_STOP event, services, then TomcatThread. Any
                        // error ends it silently, and started becomes false only when the services
                        // stop without error.
                        if (started) {
                            if (connector != null) {
                                connector.stop();
                            }
                            DelayedJobPool.getDefault2().stop();
                            JobPool.getDefault().stop();
                            String[] eventParameters = {getMDSName()};
                            StatisticsLogger.logEvent("MDS_STOP",
                                                      eventParameters);
                            serviceBroker.stopServices();
                            started = false;
                            if (tomcatThread != null) {
                                tomcatThread.shutdownTomcat();
                            }
                        }
                    } catch (Throwable e0) {
                    }
                }
            });
            destroyThread.start();
            try {
                // An interrupted wait is logged and stop returns while the teardown may still be
                // running.
                destroyThread.join(); //wait for the shutdown to finish
            } catch (InterruptedException ex) {
                InitializationLog.getInstance().log(ex);
            }
        }
    }

    /**
     * Lazily fetches the default broker instance when initialize hasn't set one yet.
     */
    public static ServiceBroker getServiceBroker() {
        if (serviceBroker == null) {
            serviceBroker = IPProxyServiceBrokerImpl.getInstance();
        }
        return serviceBroker;
    }

    /**
     * Null until the public properties are loaded.
     */
    public static String getMDSName() {
        if (publicProperties != null) {
            return publicProperties.getProperty("MDSName");
        } else {
            return null;
        }
    }

    public static String getAdminURL() {
        int tomcat_port = 8080;
        if (publicProperties != null) {
            tomcat_port = publicProperties.getIntProperty("WebServer.listen.port",
                                                               8080);
        }
        StringBuilder urlBuffer = new StringBuilder(100);
        urlBuffer.append("http://");
        try {
            urlBuffer.append(InetAddress.getLocalHost().getCanonicalHostName());
        } catch (UnknownHostException uhe) {
            urlBuffer.append("localhost");
        }
        urlBuffer.append(":");
        urlBuffer.append(tomcat_port);

        return urlBuffer.toString();
    }

    public static ServiceDefinition getSgc() {
        return IPProxyServiceApplication.serviceGraph;
    }

    public static long getStartTime() {
        return startTime;
    }

    public boolean isStop() {
        return stop;
    }
    /**
     * Converts hex text to bytes two characters at a time, high digit first, in either letter
     * case: "1aF0" gives 0x1a and 0xf0, which are 26 and -16 as signed bytes. Returns null for
     * null, for an odd length or for any non-hex character.
     */
    private byte[] byteString(String string) {
        // Do nothing if length is not even, or if it's null:

        if (string == null || string.length() % 2 != 0) {
            return null;
        }

        // We will use this to look up the character in the string:

        int index = 0;

        // The length of the byte array will be half of the
        // length of the character string:

        int length = string.length();
        byte[] bytes = new byte[length / 2];

        // This will hold the conversion as we go:

        int k;

        // Loop until we reach end of string or fail:

        for (index = 0; index < string.length(); ++index) {
            // Get next digit:

            char nibble = string.charAt(index);

            // Convert digit to a number:

            if (nibble >= '0' && nibble <= '9') {
                k = nibble - '0';
            } else if (nibble >= 'a' && nibble <= 'f') {
                k = 10 + nibble - 'a';
            } else if (nibble >= 'A' && nibble <= 'F') {
                k = 10 + nibble - 'A';
            } else {
                return null;
            }

            // Shift left 4 bits if it is the first digit of a byte,
            // or 0 if it is the second digit:

            k <<= (index % 2 == 0) ? 4 : 0;

            // Add to the next byte in the string:

            bytes[index / 2] += k;
        }

        // Return the result:

        return bytes;
    }
}
