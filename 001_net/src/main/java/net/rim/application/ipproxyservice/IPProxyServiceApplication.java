/*
 * Starts the server process and keeps its process-wide state in static fields. main sets the JAAS
 * and Kerberos configuration paths and adds a GSS security provider, then constructs the
 * application, whose constructor runs initialize, and finally calls start. initialize decodes
 * hex-encoded system properties, loads the shared RimPublicProperties, registers the selectable
 * service-graph configurations and lets parseCommandLine choose one into serviceGraph. It then
 * derives database URLs from templates and starts the service broker in two phases around an
 * optional database-backed configuration load. stop either runs an operating-system service stop
 * or tears services down on a separate thread, and the stopRequested flag lets a stop issued
 * during initialize end startup early at its checkpoints.
 */
package net.rim.application.ipproxyservice;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.login.Configuration;

import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.threading.JobPoolManager;
import net.rim.ippp.util.HexUtil;
import net.rim.ippp.impl.core.gss.RimGssProvider;
import net.rim.ippp.mds.core.application.service.logging.ApplicationIdentity;
import net.rim.ippp.mds.core.application.service.logging.MessageLogger;
import net.rim.ippp.mds.core.application.service.exceptions.ServiceException;
import net.rim.ippp.mds.core.application.exceptions.ApplicationException;
import net.rim.ippp.mds.core.application.BaseApplication;
import net.rim.ippp.mds.core.management.push.PushCancelResult;
import net.rim.ippp.admin.AdminService;
import net.rim.ippp.translation.ServiceGraphRegistry;
import net.rim.ippp.translation.ServiceController;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.ServiceBroker;
import net.rim.web.utilities.base64.Base64;

/**
 * The Application class to start up MDS - it takes in command line arguments,
 * builds a Service Graph Configuration using the command line or
 * file-based parameters, and runs all the active MDS Services.
 */
public class IPProxyServiceApplication extends BaseApplication implements IPProxyServiceConstants {
    /**
     * Default secure channel password used by the relay modes.
     */
    private static final String DEFAULT_SECURE_CHANNEL_PASSWORD =
      "8PpRdR7Vqp85cKj7vS/Bu/TqLf7v7Iu92dBThOODBdk=";

    /**
     * Command-line arguments stored by the constructor, which initialize reads back through
     * getArgv and passes to parseCommandLine.
     */
    private String[] argv;
    private ServiceController serviceController;
    /**
     * Set by start once the controller and job-pool runners run, and by initialize just before it
     * calls stop on a host-name mismatch, so that the shutdown thread performs its teardown; that
     * thread clears it again.
     */
    private boolean isStarted;
    /**
     * Set only by the non-native branch of stop; initialize and
     * loadRimPublicPropertiesFromDatabase test it at checkpoints to abandon startup, and start
     * does nothing once it is set.
     */
    private boolean stopRequested = false;
    /**
     * The graph chosen by parseCommandLine: it starts as the one named gprs and is replaced by
     * each mode switch, so the last mode switch on the command line wins.
     */
    private static ServiceGraphRegistry serviceGraph = null;
    /**
     * Created and started by initialize unless the notomcat system property is set; it stays null
     * in that case, which stop checks before shutting it down.
     */
    private static TomcatThread tomcatThread;
    /**
     * Reassigned by initialize from getInstance(1) to getInstance(2) as startup moves to its
     * second phase; getServiceBroker falls back to getInstance() while it is still null.
     */
    private static ServiceBroker serviceBroker;
    /**
     * Shared configuration built from the properties singleton, system properties, the command
     * line and, when the db feature is enabled, the database or its cache.
     */
    public static RimPublicProperties rimPublicProperties;
    /**
     * Set by main and cast back by getApplication; it stays null if the constructor throws.
     */
    private static BaseApplication application;
    private static final String PROPERTIES_FILE_NAME = "rimpublic.property";
    /**
     * Empty until initialize sets it to the working directory followed by config and a trailing
     * separator.
     */
    private static String rootPath = "";
    private static int memoryPerThread = 1000;
    /**
     * Thread-pool size used when the selected graph has no ThreadPool.NumberOfThreads property.
     */
    private static int defaultThreadPoolSize = 50;
    /**
     * Wall-clock milliseconds recorded at the top of main, before any configuration is read.
     */
    private static long startTime;
    /**
     * Compiled by setDatabaseUrl before its setUrlFromTemplate calls, which depend on it being
     * non-null.
     */
    private static Pattern templateVariablePattern;

    /**
     * Runs all of initialize, so construction fails with a ServiceException if any startup step
     * throws; start is a separate call made by main.
     */
    public IPProxyServiceApplication(String[] args)
            throws Throwable {
        // argv must be stored before initialize, which reads it through getArgv.
        setArgv(args);
        initialize();
    }

    /**
     * Null until initialize starts the thread, and it stays null when -notomcat was given.
     */
    public static TomcatThread getTomcatThread() {
        return tomcatThread;
    }

    /**
     * method that creates all missing directories in the path,
     * specified by "Logging.file.location" property.
     * @param usePerDay boolean indicating whenever subdirectories
     *                  for each day should be created.
     * @throws IOException if directory creation fails.
     */
    public static void createMissingDirectories(boolean usePerDay)
      throws IOException {
        // The location falls back to logs, a path relative to the working directory.
        String logDir = rimPublicProperties.getProperty("Logging.file.location", "logs", true);
        // With usePerDay, a folder named with the current four-digit year, two-digit month and
        // two-digit day is appended, so logs becomes logs, a separator and eight digits.
        if (usePerDay) {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
            // A location already ending in a backslash gets no extra separator; any other ending,
            // including a forward slash, gets File.separator first.
            if (logDir.endsWith("\\")) {
                logDir += dayFormat.format(cal.getTime());
            } else {
                logDir += File.separator + dayFormat.format(cal.getTime());
            }
        }
        File log = new File(logDir);
        // mkdirs creates every missing parent; the exception is thrown only when the directory is
        // absent and creation reports failure, so an existing directory is accepted as it is.
        if (!log.exists() && !log.mkdirs()) {
            StringBuilder err = new StringBuilder();
            err.append(File.separatorChar + logDir + " "
                       + ApplicationLogger.getResource("MKDIR"));
            throw new IOException(err.toString());
        }
    }

    private String[] getArgv() {
        return argv;
    }

    /**
     * Replaces a system property by the decoded value of its companion key.hex property, for
     * example Database.Password.hex becoming Database.Password, and removes the .hex entry. When
     * HexUtil.decodeHex returns null nothing changes and any existing plain value is kept.
     */
    private void convertSystemPropertyFromHex(String key) {
        String hexkey = key + ".hex";
        String val = System.getProperty(hexkey);
        String dec = HexUtil.decodeHex(val);
        if (dec != null) {
            System.setProperty(key, dec);
            System.getProperties().remove(hexkey);
        }
    }

    /**
     * Runs every startup step inside one try block; any Throwable is written to the initialization
     * log and rethrown as a ServiceException carrying only its text. Order matters: hex decoding
     * precedes the properties load, the log directory exists before logging, the graph is chosen
     * before the first broker phase, and stopRequested is polled several times so a concurrent
     * stop can end startup early.
     */
    public void initialize() throws ApplicationException {

        // Set first because the banner built below reads it.
        ApplicationIdentity.applicationName = "SCM";

        String[] argv = getArgv();
        try {
            // These run before the properties singleton is obtained, and the database credentials
            // among them are read back from system properties further down, already in plain form.
            convertSystemPropertyFromHex("Database.UserID");
            convertSystemPropertyFromHex("Database.Password");
            convertSystemPropertyFromHex("Logging.file.location");
            convertSystemPropertyFromHex("Keystore.Password");
            convertSystemPropertyFromHex("Database.ServerName");
            convertSystemPropertyFromHex("Database.DatabaseName");
            convertSystemPropertyFromHex("Database.DB2Schema");
            rimPublicProperties = RimPublicProperties.getInstance();

            // Creates the log directory without a per-day folder, so the initialization log and
            // later file logging have somewhere to write.
            createMissingDirectories(false);

            // Called before this run writes its first initialization-log entry.
            InitializationLog.delete();
            // The default time for the JVM to cache the hosts locally,
            // it depends on the JVM configuration, for example
            // Java2:sun:networkaddress.cache.ttl

            String NET_CACHE_TTL =
                rimPublicProperties.getProperty("networkaddress.cache.ttl");

            // Only values of -1 or more are applied to the JVM-wide networkaddress.cache.ttl
            // security property, where -1 caches lookups forever and 0 disables caching; anything
            // else, such as -5 or 30s, is only reported to the initialization log.
            if (NET_CACHE_TTL != null) {
                // Trimmed so a value written with surrounding spaces, such as " 30 ", still
                // parses.
                NET_CACHE_TTL = NET_CACHE_TTL.trim();
                try {
                    int cachettl = Integer.parseInt(NET_CACHE_TTL);
                    if (cachettl >= -1) {
                        Security.setProperty("networkaddress.cache.ttl",
                                             NET_CACHE_TTL);
                    } else {
                        InitializationLog.getInstance().log(ApplicationLogger.
                                getResource("INVALID_NETWORK_CACHE_TTL") + " " +
                                                            NET_CACHE_TTL);
                    }
                } catch (NumberFormatException nfe) {
                    InitializationLog.getInstance().log(ApplicationLogger.
                            getResource("INVALID_NETWORK_CACHE_TTL") + " " +
                                                        NET_CACHE_TTL);
                }
            }

            // Startup aborts unless config/rimpublic.property exists relative to the working
            // directory, the same directory rootPath is built from below.
            if (isMDSAtHome() == false) {
                throw new ServiceException(ApplicationLogger.getResource("MDS_HOME"));
            }

            String userdir = System.getProperty("user.dir");
            rootPath =
userdir + File.separator + "config" + File.separator;

            // Each configuration is registered with the registry so parseCommandLine can later
            // create one by name through ServiceGraphRegistry.create.
            ServiceGraphRegistry.register(new GprsServiceGraphConfiguration(rimPublicProperties));
            ServiceGraphRegistry.
                    register(new MobitexServiceGraphConfiguration(rimPublicProperties));
            ServiceGraphRegistry.register(new BesServiceGraphConfiguration(rimPublicProperties));
            ServiceGraphRegistry.register(new BesSimServiceGraphConfiguration(rimPublicProperties));
            ServiceGraphRegistry.
                    register(new LoadTestServiceGraphConfiguration(rimPublicProperties));
            ServiceGraphRegistry.
                    register(new RelayServiceGraphConfiguration(rimPublicProperties));
            ServiceGraphRegistry.
                    register(new ProxyServiceGraphConfiguration(rimPublicProperties));
            ServiceGraphRegistry.
                    register(new MonitorServiceGraphConfiguration(rimPublicProperties));
            ServiceGraphRegistry.register(new IMServiceGraphConfiguration(rimPublicProperties));
            ServiceGraphRegistry.register(new BBSIPServiceGraphConfiguration(rimPublicProperties));

            /*
             * Setup for logging service: here we preset the logging header
             * and footer properties.
             */
            
            StringBuilder banner = new StringBuilder();
            String serviceId = System.getProperty("Native.PID");
            // The banner holds the application name, version string, build number and build date
            // separated by spaces, plus the localized process-id label and Native.PID when that
            // property exists, ending in CRLF; the same text becomes both log header and footer.
            banner.append(ApplicationIdentity.applicationName)
                .append(' ')
                .append(Version.getVersionString())
                .append(' ')
                .append(Version.getBuildNumber())
                .append(' ')
                .append(Version.getBuildDate());
            if (serviceId != null) {
                banner.append(' ')
                    .append(ApplicationLogger.getResource("PROCESS_ID"))
                    .append(' ')
                    .append(serviceId);
            }
            banner.append("\r\n");
            String bannerString = banner.toString();
            if (bannerString != null) {
                rimPublicProperties.setProperty("Logging.header", bannerString);
                rimPublicProperties.setProperty("Logging.footer", bannerString);
            }            

            // Command-line switches are applied after the header is set and before the database
            // URL is derived, so properties written by switches are visible to every later step.
            parseCommandLine(argv, rimPublicProperties);
            // The embedded Derby home is the db directory relative to the working directory.
            System.setProperty("derby.system.home", "db");
            setDatabaseUrl();

            // Outside SIMULATOR mode a file log level of 4 is imposed when none was configured or
            // set by -log; simulator runs keep whatever they have.
            if (!"SIMULATOR".equals(System.getProperty("MDSMode")) &&
                rimPublicProperties.getProperty("Logging.file.log.level") == null) {
                rimPublicProperties.setProperty("Logging.file.log.level","4");
            }

            // When an SNMP agent UDP port is given as a system property, logging is also sent to
            // host:port at level 1 in the bes layout, the host coming from SRP.InetAddress or
            // localhost; port 5000 with no host gives localhost:5000.
            String srpLogAddr = rimPublicProperties.getProperty("SRP.InetAddress", "localhost");
            String udpPort = System.getProperty("SnmpAgentUDPPort");

            if (udpPort != null) {
                String udpLogAddr = srpLogAddr + ":" + udpPort;
                rimPublicProperties.setProperty("Logging.UDP.location", udpLogAddr);
                rimPublicProperties.setProperty("Logging.UDP.log.level", "1");
                rimPublicProperties.setProperty("Logging.UDP.layout", "bes");
            }

            // The keystore password always comes from system properties, overriding any file
            // value, and becomes empty when absent.
            rimPublicProperties.setProperty("Keystore.Password", System.getProperty("Keystore.Password", ""));            
            
            // Database credentials given as system properties override the values from the
            // properties file; absent ones leave the file values alone.
            String alter_user = System.getProperty("Database.UserID");
            if (alter_user != null) {
                rimPublicProperties.setProperty("Database.UserID", alter_user);
            }

            alter_user = System.getProperty("Database.Password");
            if (alter_user != null) {
                rimPublicProperties.setProperty("Database.Password", alter_user);
            }

            // A secure-channel password given as a system property is stored in its Base64-encoded
            // form and replaces any value a relay switch set during command-line parsing.
            alter_user = System.getProperty("SRP.SecureChannel.Password");
            if (alter_user != null) {
                rimPublicProperties.setProperty("SRP.SecureChannel.Password",
                              Base64.encode(alter_user));
            }            
            // First broker phase, started before the database-backed load and the host-name check;
            // the second phase starts after the thread pool and web server are set up.
            serviceBroker = IPProxyServiceBrokerImpl.getInstance(1);
            serviceBroker.startServices(rimPublicProperties);

            // Builds one informational line with the Java version and every available charset
            // name, comma-separated.
            StringBuilder s = new StringBuilder(1600);
            s.append("J2SE ");
            s.append(System.getProperty("java.version"));
            s.append(' ');
            s.append(MessageLogger.getResource("CHARSETS_SUPPORTED"));

            Iterator<?> it = Charset.availableCharsets().keySet().iterator();
            while (it.hasNext()) {
                s.append(it.next());
                s.append(',');
            }
            int len = s.length();
            // Removes the trailing comma left by the loop, so three charsets A, B and C end as
            // A,B,C; with no charsets the text ends in the label and is left alone.
            if (s.charAt(len - 1) == ',') {
                s.deleteCharAt(len - 1);
            }
            MessageLogger.log(3, s.toString());

            // Only with the db feature does startup wait for database-backed configuration;
            // features added by -feature during parsing count here.
            if (Features.hasFeature("db")) {
                loadRimPublicPropertiesFromDatabase(rimPublicProperties);
            }
            
            // The configured CurrentHostName must equal this machine's short or fully qualified
            // name, ignoring case; when it is absent the local short name is used, which always
            // matches.
            InetAddress addr = InetAddress.getLocalHost();
            String localHostName = addr.getHostName();
            String localHostFqn = addr.getCanonicalHostName();
            String currentHostName = rimPublicProperties.getProperty("CurrentHostName", localHostName);
            if (!currentHostName.equalsIgnoreCase(localHostName) 
                    && !currentHostName.equalsIgnoreCase(localHostFqn)) {
                MessageLogger.log(1, "MACHINENAME_MISMATCH");  
                // isStarted is forced true so that, on the non-native stop path, the shutdown
                // thread runs its teardown; initialize then returns normally without building the
                // controller.
                isStarted = true;
                stop(true);
                return;
            }
            
            // Repeats the UDP and keystore settings after the database-backed load, so those
            // values still come from system properties.
            srpLogAddr = rimPublicProperties.getProperty("SRP.InetAddress", "localhost");
            udpPort = System.getProperty("SnmpAgentUDPPort");

            if (udpPort != null) {
                String udpLogAddr = srpLogAddr + ":" + udpPort;
                rimPublicProperties.setProperty("Logging.UDP.location", udpLogAddr);
                rimPublicProperties.setProperty("Logging.UDP.log.level", "1");
                rimPublicProperties.setProperty("Logging.UDP.layout", "bes");
            }
            
            rimPublicProperties.setProperty("Keystore.Password", System.getProperty("Keystore.Password", ""));            
            
            // Validation errors are not fatal: only the first error in the result's error map goes
            // to the initialization log and startup continues.
            AdminService adminService =
                (AdminService)serviceBroker.acquireService(
                "Admin");
            PushCancelResult validate =
                adminService.validateConfiguration(rimPublicProperties.getMDSConfiguration());
            if (validate.hasErrors()) {
                
                InitializationLog.getInstance().log(validate.getErrors().values().iterator().next().toString());
            }
            // First stop checkpoint, reached after the database wait.
            if (stopRequested)
                return;
            long maxMem = Runtime.getRuntime().maxMemory();
            
            // Pool size comes from the selected graph's properties, default 50; a non-numeric
            // value makes parseInt throw, which fails initialize.
            String poolSize = serviceGraph.getProperties().
                                   getProperty("ThreadPool.NumberOfThreads", Integer.toString(defaultThreadPoolSize));

            int maxPoolSize =
                Integer.parseInt(poolSize);
            JobPoolManager pool =
                JobPoolManager.getDefault();
            pool.setPoolSize(maxPoolSize);
            
            MessageLogger.log(3, "maxMem: " +
                              maxMem +
                              " maxPoolSize: " +
                              JobPoolManager.getDefault().getPoolSize());

            // parseCommandLine sets this property for -notomcat, and the web server thread is then
            // skipped.
            if (System.getProperty("notomcat") == null) {
                tomcatThread = new TomcatThread(rimPublicProperties);
                tomcatThread.start();
            }
            
            // With the cmime feature and Email.mode unix, an external launcher class is started
            // reflectively on its own thread, so a missing class only logs a message instead of
            // failing startup.
            if (Features.hasFeature("cmime") &&
                rimPublicProperties.getProperty("Email.mode", "").equals("unix")) {
                Thread phnx = new Thread(Thread.currentThread().getThreadGroup(),
                                                            "PhoenixThread") {
                    public void run() {
                        try {
                            String [] ar = new String[0];
                            Object [] args = new Object[1];
                            // The empty String[] is wrapped in an Object[] so invoke passes it as
                            // main's single argument rather than spreading it as the argument
                            // list.
                            args[0] = ar;
                            Class<?> klass =
                                Class.forName("org.apache.avalon.phoenix.launcher.Main");
                            Method main = klass.getMethod("main", ar.getClass());
                            
                            System.setProperty("phoenix.home", ".");

                            // Invoke a class method
                            main.invoke(null, args);
                        } catch (ClassNotFoundException cnfe) {
                            MessageLogger.log(3, "Cannot launch phoenix subsystem");
                        } catch (Exception e) {
                            MessageLogger.log(e);
                        }
                    }
                };
                phnx.start();
            }
            
            // Second broker phase; the controller is then built over the graph chosen on the
            // command line and is started later by start.
            serviceBroker = IPProxyServiceBrokerImpl.getInstance(2);
            serviceBroker.startServices(rimPublicProperties);
            serviceController = new ServiceController(serviceGraph);
            serviceController.initialize();

            boolean isLoadTest =
                    serviceGraph.getProperties().
                                  getProperty("LoadTest.enabled",
                                              "false").
                                  equals("true");
            if (isLoadTest) {
                // Only references the load test results class
                Class<?> loadTestResultsClass = LoadTestResults.class;
            }
            // Second stop checkpoint, before the admin service is activated.
            if (stopRequested)
                return;
            // The admin service is activated only after both broker phases and the controller are
            // initialized.
            adminService.activate();
            StatisticsLogger.logEvent("EV_MDS_START", new String[0]);
            if ((Features.hasFeature("ippp")) ||
                Features.hasFeature("cwa")) {
                
                try {
                    // Loading the JAAS configuration here surfaces a SecurityException, for
                    // example from the login file set in main, as one log line with newlines and
                    // carriage returns removed and tabs turned into spaces; startup continues.
                    Configuration.getConfiguration();
                } catch (SecurityException ex) {
                    MessageLogger.log(1,
                                      ApplicationLogger.getResource(
                                      "EV_MDS_LOGIN_CONF_SECURITY") +
                                      ": " + ex.getMessage().replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", " ")
                                      );
                }
            }
            if (stopRequested)
                return;
            // Status variables are published only after the last stop checkpoint.
            StatisticsLogger.setStatusVariable("DateMDSStarted", (new Date()).toString());
            StatisticsLogger.setStatusVariable("MDSName", getMDSName());
            StatisticsLogger.setStatusVariable("MDSUrl ", getAdminURL());

        } catch (Throwable th) {
            // Logging is wrapped so a failure inside the log cannot replace the original
            // exception, whose text is rethrown.
            try {
                InitializationLog.getInstance().log(th);
            } catch (Throwable th1) {
            }
            throw new ServiceException(th.toString());
        }
    }

    /**
     * Fills in database defaults, chooses URL templates by Database.DBMS, then expands them for
     * the Database, Push.Database and Database_monitor prefixes; templates hold %key% placeholders
     * that setUrlFromTemplate replaces with property values.
     */
    private void setDatabaseUrl () {
        
        // Defaults exist for the main database only; Push.Database and Database_monitor get URLs
        // only when both their server and database names are configured.
        if (rimPublicProperties.getProperty("Database.ServerName") == null) {
            rimPublicProperties.setProperty("Database.ServerName", "localhost");
        }
        if (rimPublicProperties.getProperty("Database.DatabaseName") == null) {
            rimPublicProperties.setProperty("Database.DatabaseName", "BESMgmt");
        }      
              
        if (rimPublicProperties.getProperty("Database.DBMS", "").equals("DB2")) {
            if (rimPublicProperties.getProperty("Database.Driver") == null) {
                rimPublicProperties.setProperty("Database.Driver", "com.ibm.db2.jcc.DB2Driver");
            }
            // A port of 0, whether missing or given as 0, is replaced by 446.
            int DB2PORT =
                rimPublicProperties.getIntProperty("Database.DB2Port", 0);
            if (DB2PORT == 0)
            {
                rimPublicProperties.setProperty("Database.DB2Port", "446");
            }        
            // Only the .Default templates are written; a prefix's own .URL.Template property, when
            // set, takes precedence in setUrlFromTemplate.
            rimPublicProperties.setProperty("Database.URL.Template.Default",
                          "jdbc:db2://%Database.ServerName%:%Database.DB2Port%/%Database.DatabaseName%");
            rimPublicProperties.setProperty("Push.Database.URL.Template.Default",
                          "jdbc:db2://%Push.Database.ServerName%:%Push.Database.DB2Port%/%Push.Database.DatabaseName%");
            rimPublicProperties.setProperty("Database_monitor.URL.Template.Default",
                          "jdbc:db2://%Database_monitor.ServerName%:%Database_monitor.DB2Port%/%Database_monitor.DatabaseName%");
        } else {
            // Any Database.DBMS other than DB2, including none, selects the ODBC templates.
            rimPublicProperties.setProperty("Database.URL.Template.Default",
                          "jdbc:odbc:;Driver={SQL Server};Server=%Database.ServerName%;Database=%Database.DatabaseName%");
            rimPublicProperties.setProperty("Push.Database.URL.Template.Default",
                          "jdbc:odbc:;Driver={SQL Server};Server=%Push.Database.ServerName%;Database=%Push.Database.DatabaseName%");
            rimPublicProperties.setProperty("Database_monitor.URL.Template.Default",
                          "jdbc:odbc:;Driver={SQL Server};Server=%Database_monitor.ServerName%;Database=%Database_monitor.DatabaseName%");
        }
       
        // A placeholder is a percent sign, one or more word characters, dots or underscores, and a
        // closing percent sign.
        templateVariablePattern = Pattern.compile("%[\\w\\._]+%");
        setUrlFromTemplate("Database");
        setUrlFromTemplate("Push.Database");
        setUrlFromTemplate("Database_monitor");
    }

    /**
     * Builds prefix.URL by replacing every %key% in the template with the property named key, then
     * records prefix.DBMS from the URL's leading text. With Database.ServerName db1 and the
     * default database name, the ODBC default yields jdbc:odbc:;Driver={SQL
     * Server};Server=db1;Database=BESMgmt and Database.DBMS becomes SQLServer.
     */
    private void setUrlFromTemplate(String prefix) {
        // Returns without setting a URL when the server name or database name for this prefix is
        // missing.
        if (rimPublicProperties.getProperty(prefix + ".ServerName") == null || rimPublicProperties.getProperty(prefix + ".DatabaseName") == null) {
            return;
        }
        String template = rimPublicProperties.getProperty(prefix + ".URL.Template", rimPublicProperties.getProperty(prefix + ".URL.Template.Default"));
        
        Matcher matcher = templateVariablePattern.matcher(template);

        while (matcher.find()) {
            String var = matcher.group();
            String key = var.substring(1, var.length() - 1);
            String value = rimPublicProperties.getProperty(key);
            // Placeholders naming an unset property become empty.
            if (value == null) {
                value = "";
            }
            // Each backslash is doubled because the following replaceAll treats backslashes in its
            // replacement as escapes; a server name host\inst thus becomes host\\inst here and
            // ends up as host\inst in the URL.
            value = Pattern.compile("\\", Pattern.LITERAL).matcher(value).replaceAll("\\\\\\\\");
            template = template.replaceAll(var, value);
         }
        rimPublicProperties.setProperty(prefix + ".URL", template);
        
        // The DBMS label follows the resulting URL prefix; a URL starting with none of these
        // prefixes leaves prefix.DBMS unchanged.
        if (template.startsWith("jdbc:odbc:;Driver={SQL Server}") 
                || template.startsWith("jdbc:microsoft:sqlserver")) {
            rimPublicProperties.setProperty(prefix + ".DBMS", "SQLServer");
        } else if (template.startsWith("jdbc:odbc:;Driver={IBM DB2 ODBC DRIVER}")
                    || template.startsWith("jdbc:db2")) {
            rimPublicProperties.setProperty(prefix + ".DBMS", "DB2");
        }
    }
       
    public static String getRootPath() {
        return rootPath;
    }

    /**
     * Resolved against the working directory, so the process must be launched from the
     * installation home for this check to pass.
     */
    private boolean isMDSAtHome() {
        String url_file = "config" + File.separatorChar + PROPERTIES_FILE_NAME;
        return (new File(url_file)).exists();
    }

    /**
     * Polls the Admin service once a minute until it reports ready, configured and database-ready,
     * then loads configuration through it; if the wait ends first, the local cache is loaded
     * instead. With no cache file the wait is effectively unbounded, otherwise it ends after five
     * attempts, about five minutes.
     */
    private void loadRimPublicPropertiesFromDatabase(
            RimPublicProperties prop) {
        int cycles_count;
        if (!prop.cacheFileExists())
            cycles_count = Integer.MAX_VALUE;
        else
            cycles_count = 5;
        boolean databaseIsReady = false;
        AdminService adminService = null;
        // The post-decrement runs the loop exactly cycles_count times; a stop request ends it at
        // the next check, after the current one-minute sleep.
        while (!stopRequested && (cycles_count-- != 0)) {
            try {
                // An exception while acquiring or querying the service counts as not ready for
                // this attempt.
                adminService = (AdminService)serviceBroker.acquireService("Admin");
                if (adminService != null) {
                    databaseIsReady =
                            adminService.isReady() && adminService.isConfigured() &&
                            adminService.isDatabaseReady();
                }
            }
            catch (Exception e) {
            }
            if (databaseIsReady)
                break;
            try {
                Thread.sleep(60*1000);
            } catch (InterruptedException e) {
            }
        }
        // A stop request returns without loading anything, not even the cache.
        if (stopRequested)
            return;
        try {
        // An IOException while loading the cache is only logged and the method carries on.
        if (!databaseIsReady) {
            prop.loadFromCache();
            MessageLogger.log(2, ApplicationLogger.getResource("EV_JDBC_CONF_RETRIEVAL_USE_CACHE"));
        }
        } catch (IOException ioe) {
            MessageLogger.log(ioe);
        }
        if (adminService == null) {
            try {
                adminService = (AdminService)serviceBroker.acquireService("Admin");
            } catch (Exception ex) {
            }
        }
        // Database configuration is loaded only when the database was reported ready.
        if (adminService != null && databaseIsReady) {
            adminService.loadConfiguration(prop);
        }
    }
    /**
     * Records the start time, points JAAS and Kerberos at files under ./config, registers the GSS
     * provider, then constructs the application (which runs initialize) and starts it; any failure
     * is logged and the process exits with status 101.
     */
    public static void main(String[] args) {
        startTime = System.currentTimeMillis();
        // default loginconfig file
        System.setProperty("java.security.auth.login.config",
                           "./config/MdsLogin.conf");
        System.setProperty("java.security.krb5.conf",
                           "./config/krb5.conf");
        // Added before construction so the provider is registered before any startup step runs.
        Security.addProvider(new RimGssProvider());
        try {
            application = new IPProxyServiceApplication(args);
            application.start();
        } catch (Throwable th) {
            MessageLogger.log(th);
            System.exit(101);
        }
    }

    /**
     * Returns null before main assigns the application or when construction failed.
     */
    public static IPProxyServiceApplication getApplication() {
        return (IPProxyServiceApplication)application;
    }

    public boolean started() {
        return isStarted;
    }

    /**
     * Applies command-line switches to p and to system properties and chooses the service graph.
     * Matching ignores case; -simulator matches as a prefix, the other switches as whole
     * arguments, and unknown arguments are ignored. A switch taking a value consumes the next
     * argument only when it exists and does not start with a dash.
     */
    private void parseCommandLine(String[] argv,
                                  Properties p) throws Throwable {

        // gprs is the graph used when no mode switch appears.
        serviceGraph = ServiceGraphRegistry.create("gprs");
        String logLevel = Integer.toString(4);
        // MDSType is always forced to MDS-CS, while MDSName defaults to MDS-CS in both places only
        // when not already set.
        System.setProperty("MDSType", "MDS-CS");

        if (System.getProperty("MDSName") == null) {
            System.setProperty("MDSName", "MDS-CS");
        }
        if (p.getProperty("MDSName") == null) {
            p.setProperty("MDSName", "MDS-CS");
        }

        for (int i = 0; i < argv.length; i++) {
            if (argv[i].toLowerCase().startsWith("-simulator")) {
                // The graph name is the text after the first colon, lowercased, so -simulator:BES
                // selects bes; with no colon indexOf returns -1 and the whole lowercased argument
                // is used as the name.
                int cindex = argv[i].indexOf(':');
                serviceGraph =
ServiceGraphRegistry.
                        create(argv[i].substring(cindex + 1,
                                                 argv[i].length()).toLowerCase());
            }

            else if (argv[i].equalsIgnoreCase("-debug")) {
                File debug = new File("debug");
                // DEV.DEBUG is set only when a debug directory exists or can be created in the
                // working directory.
                if (debug.exists() || debug.mkdir()) {
                    System.getProperties().put("DEV.DEBUG",
                                               "0");
                }
            }

            else if (argv[i].equalsIgnoreCase("-log.console")) {
                // -log.console and -log.console.dump both set the console level to 4 unless one is
                // already configured.
                if (p.getProperty("Logging.console.log.level") == null) {
                    p.
                            setProperty("Logging.console.log.level",
                                        logLevel);
                }
            }

            else if (argv[i].equalsIgnoreCase("-log.console.dump")) {
                if (p.getProperty("Logging.console.log.level") == null) {
                    p.
                            setProperty("Logging.console.log.level",
                                        logLevel);
                }
            }

            else if (argv[i].equalsIgnoreCase("-log")) {
                // -log switches file logging to a file named debug at level 4 only when no file
                // level was set; otherwise both settings stay as configured.
                if (p.getProperty("Logging.file.log.level") == null) {
                    p.setProperty("Logging.file.name", "debug");
                    p.setProperty("Logging.file.log.level",
                                  logLevel);
                }
            }

            else if (argv[i].equalsIgnoreCase("-notomcat")) {
                System.setProperty("notomcat", "1");
            }

            else if (argv[i].equalsIgnoreCase("-proxy")) {
                // An optional following name becomes MDSName in both p and system properties;
                // without one the name is PROXY.
                serviceGraph = ServiceGraphRegistry.create("proxy");
                if (argv.length > i + 1 && !argv[i + 1].startsWith("-")) {
                    p.setProperty("MDSName", argv[i + 1]);
                    System.setProperty("MDSName", argv[i + 1]);
                    ++i;
                } else {
                    p.setProperty("MDSName", "PROXY");
                    System.setProperty("MDSName", "PROXY");
                }
            }
            else if (argv[i].
                    equalsIgnoreCase("-monitorrpc")) {
                // Same handling as -proxy, with MONITOR as the name used when none follows.
                serviceGraph = ServiceGraphRegistry.create("monitorrpc");
                if (argv.length > i + 1 && !argv[i + 1].startsWith("-")) {
                    p.setProperty("MDSName", argv[i + 1]);
                    System.setProperty("MDSName", argv[i + 1]);
                    ++i;
                } else {
                    p.setProperty("MDSName", "MONITOR");
                    System.setProperty("MDSName", "MONITOR");
                }

            }
            else if (argv[i].equalsIgnoreCase("-rbes")) {
                // A following name sets MDSName and, when SRP.capability is unset, also sets
                // capability 3 and the default secure-channel password; without a name only the
                // graph changes.
                serviceGraph = ServiceGraphRegistry.create("bes");
                if (argv.length > i + 1) {
                    if (!argv[i + 1].startsWith("-")) {
                        p.setProperty("MDSName", argv[i + 1]);
                        System.setProperty("MDSName", argv[i + 1]);
                        if (p.getProperty("SRP.capability") == null) {
                            p.setProperty("SRP.capability",
                                          Integer.toString(3));
                            p.setProperty("SRP.SecureChannel.Password",
                                          DEFAULT_SECURE_CHANNEL_PASSWORD);
                        }
                        ++i;
                    }
                }
            }
            else if (argv[i].equalsIgnoreCase("-rbessim")) {
                // Same handling as -rbes, selecting the bessim graph.
                serviceGraph = ServiceGraphRegistry.create("bessim");
                if (argv.length > i + 1) {
                    if (!argv[i + 1].startsWith("-")) {
                        p.setProperty("MDSName", argv[i + 1]);
                        System.setProperty("MDSName", argv[i + 1]);
                        if (p.getProperty("SRP.capability") == null) {
                            p.setProperty("SRP.capability",
                                          Integer.toString(3));
                            p.setProperty("SRP.SecureChannel.Password",
                                          DEFAULT_SECURE_CHANNEL_PASSWORD);
                        }
                        ++i;
                    }
                }
            }

            else if (argv[i].equalsIgnoreCase("-rimbes")) {
                // Same handling as -rbes, selecting the imbes graph.
                serviceGraph = ServiceGraphRegistry.create("imbes");
                if (argv.length > i + 1) {
                    if (!argv[i + 1].startsWith("-")) {
                        p.setProperty("MDSName", argv[i + 1]);
                        System.setProperty("MDSName", argv[i + 1]);
                        if (p.getProperty("SRP.capability") == null) {
                            p.setProperty("SRP.capability",
                                          Integer.toString(3));
                            p.setProperty("SRP.SecureChannel.Password",
                                          DEFAULT_SECURE_CHANNEL_PASSWORD);
                        }
                        ++i;
                    }
                }
            }
            else if (argv[i].equalsIgnoreCase("-rbbsip")) {
                // Same handling as -rbes, selecting the bbsip graph.
                serviceGraph = ServiceGraphRegistry.create("bbsip");
                if (argv.length > i + 1) {
                    if (!argv[i + 1].startsWith("-")) {
                        p.setProperty("MDSName", argv[i + 1]);
                        System.setProperty("MDSName", argv[i + 1]);
                        if (p.getProperty("SRP.capability") == null) {
                            p.setProperty("SRP.capability",
                                          Integer.toString(3));
                            p.setProperty("SRP.SecureChannel.Password",
                                          DEFAULT_SECURE_CHANNEL_PASSWORD);
                        }
                        ++i;
                    }
                }
            } else if (argv[i].equalsIgnoreCase("-relay") ||
                       argv[i].equalsIgnoreCase("-relayprv")) {
                // -relay and -relayprv both select pmds and take an optional name, but set no
                // capability or password.
                serviceGraph = ServiceGraphRegistry.create("pmds");
                if (argv.length > i + 1) {
                    if (!argv[i + 1].startsWith("-")) {
                        p.setProperty("MDSName", argv[i + 1]);
                        System.setProperty("MDSName", argv[i + 1]);
                        ++i;
                    }
                }
            }

            else if (argv[i].equalsIgnoreCase("-relayhost")) {
                if (argv.length > i + 1) {
                    if (!argv[i + 1].startsWith("-")) {
                        // -relayhost, -UID and -AuthenticationKey write their values only into
                        // system properties, not into p.
                        System.setProperty("SRP.InetAddress", argv[i + 1]);
                        ++i;
                    }
                }
            }

            else if (argv[i].equalsIgnoreCase("-UID")) {
                if (argv.length > i + 1) {
                    if (!argv[i + 1].startsWith("-")) {
                        System.setProperty("SRP.UID", argv[i + 1]);
                        ++i;
                    }
                }
            } else if (argv[i].equalsIgnoreCase("-AuthenticationKey")) {
                if (argv.length > i + 1) {
                    if (!argv[i + 1].startsWith("-")) {
                        System.setProperty("SRP.AuthenticationString",
                                           argv[i + 1]);
                        ++i;
                    }
                }
            }

            else if (argv[i].equalsIgnoreCase("-webconfig")) {
                String configType = null;
                try {
                    if (argv.length > i + 1)
                        if (!argv[i + 1].startsWith("-")) {
                            // The value following -webconfig is stored as the webconfig property.
                            configType = argv[i + 1];
                            ++i;
                        }
                } catch (Exception ex) {
                    configType = "bes";
                }
                p.setProperty("webconfig", configType);
            } else if (argv[i].equalsIgnoreCase("-remotesrp")) {
                System.setProperty("RemoteSRP", "1");
            }

            else if (argv[i].equalsIgnoreCase("-feature")) {
                if (argv.length > i + 1) {
                    if (!argv[i + 1].startsWith("-")) {
                        // Features added here are visible to the Features.hasFeature checks made
                        // later in initialize.
                        Features.addFeatures(argv[i + 1]);
                        ++i;
                    }
                }
            }
        }

        // Only the final selection is initialized; graphs replaced by later switches are created
        // but never initialized.
        serviceGraph.initialize();
    }

    private void setArgv(String[] p) {
        argv = p;
    }

    /**
     * Starts the controller built in initialize and then the job-pool runners; does nothing when
     * already started or when a stop was requested, which also covers the host-name mismatch case
     * because initialize has already set isStarted.
     */
    public void start() throws ApplicationException {

        try {
            if (!isStarted && !stopRequested) {
                if (serviceController != null) {
                    serviceController.start();
                }
                JobPoolManager.getDefault().startRunners();
                isStarted = true;
            }
        } catch (Throwable e) {
            throw new ServiceException(e.toString());
        }
    }

    /**
     * With isNativeShutdown in BES mode, runs net stop for the service named by Native.ServiceName
     * and leaves in-process teardown to that external stop. Otherwise it sets stopRequested and,
     * on a new thread and only if start had completed, stops the controller, the job-pool runners
     * and the broker services, logs the stop event and shuts down the web server thread.
     */
    public void stop(boolean isNativeShutdown) {

        String mdsMode = System.getProperty("MDSMode");
        if (isNativeShutdown && "BES".equals(mdsMode)) {
            try {
                MessageLogger.log(3, 
                    MessageLogger.getResource("SHUTDOWN_NATIVE"));
                String serviceName = System.getProperty("Native.ServiceName");
            
                if (serviceName != null) {
                    // Keeps only the part after the last backslash, so A\B becomes B; a name
                    // without a backslash is used unchanged.
                    int pos = serviceName.lastIndexOf('\\');
                    if (pos != -1) serviceName = serviceName.substring(pos + 1);
                    ProcessBuilder pb = new ProcessBuilder(new String[] {"net", "stop", serviceName});
                    // The command is launched without waiting for it to finish.
                    pb.start();
                }
            } catch (IOException ioe) {}
        }else {
            // Set before the thread starts, so initialize's checkpoints and the database wait see
            // it at once.
            this.stopRequested = true;
            new Thread(new Runnable() {
            public void run() {
                try {
                    // isStarted gates the teardown, so a stop before start only sets the flag.
                    if (isStarted) {
                        if (serviceController != null) {
                            serviceController.stop();
                        }
                        JobPoolManager.getDefault().stopRunners();
                        StatisticsLogger.logEvent("EV_MDS_STOPPED", new String[0]);
                        serviceBroker.stopServices();
                        isStarted = false;
                        if (tomcatThread != null)
                            tomcatThread.shutdownTomcat();
                    }
                } catch (Throwable e) {
                }
            }
        }).start();
        }
    }

    /**
     * Returns the broker from whichever phase initialize last assigned; before that it falls back
     * to the no-argument instance and keeps it.
     */
    public static ServiceBroker getServiceBroker() {
        if (serviceBroker == null) {
            serviceBroker = IPProxyServiceBrokerImpl.getInstance();
        }
        return serviceBroker;
    }

    /**
     * Null until initialize has loaded the properties.
     */
    public static String getMDSName() {
        if (rimPublicProperties != null) {
            return rimPublicProperties.getProperty("MDSName");
        }
        return null;
    }
    
    public static String getAdminURL() {
        int port = 8080;
        if (rimPublicProperties != null) {
            port = rimPublicProperties.getIntProperty("WebServer.listen.port", 8080);
        }
        StringBuilder url = new StringBuilder(100);
        url.append("http://");
        try {
            InetAddress addr = InetAddress.getLocalHost();
            String localHostFqn = addr.getCanonicalHostName();
            url.append(localHostFqn);
        } catch (UnknownHostException e) {
            url.append("localhost");
        }
        url.append(":");
        url.append(port);
        return url.toString();
    }

    /**
     * The graph last chosen by parseCommandLine, or null before it runs.
     */
    public static ServiceGraphRegistry getSgc() {
        return serviceGraph;
    }

    public static long getStartTime() {
        return startTime;
    }
    
    /**
     * True once the non-native stop branch has run; the native branch leaves it false.
     */
    public boolean isStop() {
        return stopRequested;
    }
}
