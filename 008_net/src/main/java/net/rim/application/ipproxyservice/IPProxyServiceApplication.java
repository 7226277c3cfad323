/*
 * Boots and runs the proxy service process. main sets the Kerberos login and krb5 system
 * properties and adds a security provider, then builds the application, whose constructor runs
 * initialize, and finally calls start. initialize decodes hex-encoded system properties and loads
 * the shared RimPublicProperties. It parses command-line flags to pick the ServiceGraph and
 * derives database URLs from templates. It then starts the broker in two passes around the admin
 * configuration step, sizes the JobPool, launches Tomcat and builds the graph. Static fields hold
 * the properties, broker, graph and application for other code through the static getters; stop
 * sets stopping and shuts down on its own thread.
 */
package net.rim.application.ipproxyservice;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.login.Configuration;

import net.rim.application.logging.ApplicationLogger;
import net.rim.ippp.bridge.GraphBuilder;
import net.rim.ippp.bridge.ServiceGraph;
import net.rim.ippp.admin.AdminService;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.server.internal.security.JgssProvider;
import net.rim.ippp.scm.ServiceComponent;
import net.rim.ippp.server.internal.service.errors.ComponentException;
import net.rim.ippp.server.internal.service.framework.errors.ServiceException;
import net.rim.ippp.logging.AppLogger;
import net.rim.ippp.logging.LogConfig;
import net.rim.ippp.app.common.util.format.ByteFormat;
import net.rim.ippp.app.common.util.threads.JobPool;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.ServiceBroker;
import net.rim.web.utilities.base64.Base64;

/**
 * Service component whose lifecycle is constructor (setup), start (run) and stop (asynchronous
 * shutdown); setup state lives mostly in static fields shared with the rest of the program.
 */
public class IPProxyServiceApplication extends ServiceComponent implements IPProxyServiceConstants
{
  private String[] arguments;
  private GraphBuilder graphRunner;
  /**
   * Set true by start and cleared by the shutdown thread; the shutdown work in stop runs only
   * while it is true, which is why initialize sets it before calling stop on a host mismatch.
   */
  private boolean running;
  /**
   * Set by stop before its thread begins; initialize and the database retry loop check it between
   * steps so they return early once shutdown has been requested.
   */
  private boolean stopping = false;
  /**
   * Chosen in parseCommandLine: "gprs" by default, replaced by each graph-selecting flag so the
   * last one on the command line wins.
   */
  private static ServiceGraph serviceGraph = null;
  private static TomcatThread tomcatThread;
  private static ServiceBroker serviceBroker;
  public static RimPublicProperties rimPublicProperties;
  private static ServiceComponent application;
  private static final String PROPERTIES_FILE_NAME = "rimpublic.property";
  private static String rootPath = "";

  /**
   * Upper bound on JobPool threads when the heap limit is at least 300 MB; below that the bound is
   * half, 500.
   */
  private static int maxPoolSize = 1000;
  /**
   * Doubled in initialize to 200 when the heap limit is at least 300 MB; being static, the doubled
   * value persists across instances.
   */
  private static int defaultPoolSize = 100;
  private static long startTime;

  /**
   * Compiled in setDatabaseUrl, which must run before setUrlFromTemplate uses it.
   */
  private static Pattern variablePattern;


  public IPProxyServiceApplication(String[] argv) throws Throwable
  {
    setArgv(argv);
    initialize();
  }

  public static TomcatThread getTomcatThread() {
    return tomcatThread;
  }

  /**
   * Requires rimPublicProperties to be loaded. Reads Logging.file.location (default "logs"),
   * optionally appends an eight-digit year-month-day folder, and creates the whole path with
   * mkdirs, throwing IOException if creation fails.
   */
  public static void createMissingDirectories(boolean hasDateExtension) throws IOException
  {
    String path = rimPublicProperties.getProperty("Logging.file.location", "logs", true);

    if (hasDateExtension)
    {
      Calendar calendar = Calendar.getInstance();
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

      // A location that already ends in a backslash gets the date appended directly, so "logs\"
      // becomes "logs\" plus the date while "logs" becomes "logs" + separator + date.
      if (path.endsWith("\\"))
      {
        path = path + dateFormat.format(calendar.getTime());
      }
      else
      {
        path = path + File.separator + dateFormat.format(calendar.getTime());
      }
    }

    File logDirectory = new File(path);

    if (!logDirectory.exists())
    {
      if (!logDirectory.mkdirs())
      {
        StringBuffer message = new StringBuffer();
        message.append(File.separatorChar).append(path).append(" " + ApplicationLogger.getResource("MKDIR"));
        throw new IOException(message.toString());
      }
    }
  }

  private String[] getArgv() {
    return arguments;
  }

  /**
   * Reads "<name>.hex", decodes it with ByteFormat.hexToString, and when the result is non-null
   * stores it under the plain name and drops the hex entry, so later System.getProperty(name)
   * calls see the decoded text.
   */
  private void convertSystemPropertyFromHex(String propertyName){
	String val = ByteFormat.hexToString(System.getProperty(propertyName+".hex"));
	if (val != null){
		System.setProperty(propertyName, val);
		System.getProperties().remove(propertyName+".hex");
	}

  }


  public void initialize() throws ComponentException
  {
    //  default log category
    LogConfig.category = "SCM";

    String[] argv = getArgv();

    try
    {
       // Runs before any of these names are read below, so the later System.getProperty calls for
       // the user ID, password, keystore password and log location get decoded values.
       convertSystemPropertyFromHex("Database.UserID");
       convertSystemPropertyFromHex("Database.Password");
       convertSystemPropertyFromHex("Logging.file.location");
       convertSystemPropertyFromHex("Keystore.Password");
       convertSystemPropertyFromHex("Database.ServerName");
       convertSystemPropertyFromHex("Database.DatabaseName");


      rimPublicProperties =  RimPublicProperties.getInstance();
      // Must follow the assignment above because the method reads rimPublicProperties; false means
      // no dated subfolder.
      createMissingDirectories(false);

      InitializationLog.delete();
      String tempVar = rimPublicProperties.getProperty("networkaddress.cache.ttl");

      if (tempVar != null)
      {
        tempVar = tempVar.trim();

        try
        {
          // The JVM DNS cache TTL accepts -1 (cache forever) or a non-negative number of seconds;
          // "30" is applied, while "-2" or "abc" is only written to the initialization log.
          if (Integer.parseInt(tempVar) >= -1)
          {
            Security.setProperty("networkaddress.cache.ttl", tempVar);
          }
          else
          {
            InitializationLog.getInstance().log(ApplicationLogger.getResource("INVALID_NETWORK_CACHE_TTL") + " " + tempVar);
          }
        }
        catch (NumberFormatException nfe)
        {
          InitializationLog.getInstance().log(ApplicationLogger.getResource("INVALID_NETWORK_CACHE_TTL") + " " + tempVar);
        }
      }


      // Startup aborts unless config/rimpublic.property exists relative to the working directory.
      if (!isMDSAtHome())
      {
        throw new ServiceException(ApplicationLogger.getResource("MDS_HOME"));
      }

      String tmp = System.getProperty("user.dir");
      // Working directory plus "config" and a trailing separator; returned by getRootPath.
      rootPath = tmp +  File.separator + "config" + File.separator;

      // Graph configurations are registered before parseCommandLine issues its ServiceGraph.create
      // calls.
      ServiceGraph.register(new GprsServiceGraphConfiguration(rimPublicProperties));
      ServiceGraph.register(new MobitexServiceGraphConfiguration(rimPublicProperties));
      ServiceGraph.register(new BesServiceGraphConfiguration(rimPublicProperties));
      ServiceGraph.register(new BesSimServiceGraphConfiguration(rimPublicProperties));
      ServiceGraph.register(new LoadTestServiceGraphConfiguration(rimPublicProperties));
      ServiceGraph.register(new RelayServiceGraphConfiguration(rimPublicProperties));
      ServiceGraph.register(new ProxyServiceGraphConfiguration(rimPublicProperties));
      ServiceGraph.register(new MonitorServiceGraphConfiguration(rimPublicProperties));
      ServiceGraph.register(new IMServiceGraphConfiguration(rimPublicProperties));
      String pID = System.getProperty("Native.PID");

      StringBuffer hmsg = new StringBuffer();
      // Builds a line such as "SCM <version> <build> <date> <PROCESS_ID text> <pid>" ending in
      // CRLF, used as both log header and footer; the process ID part appears only when Native.PID
      // is set.
      hmsg.append(LogConfig.category)
        .append(' ')
        .append(Version.getVersionString())
        .append(' ')
        .append(Version.getBuildNumber())
        .append(' ')
        .append(Version.getBuildDate());

      if (pID != null)
      {
        hmsg.append(' ')
          .append(ApplicationLogger.getResource("PROCESS_ID"))
          .append(' ')
          .append(pID);
      }
      hmsg.append("\r\n");

      String val = hmsg.toString();

      if (val != null)
      {
        rimPublicProperties.setProperty("Logging.header", val);
        rimPublicProperties.setProperty("Logging.footer", val);
      }

      // Sets serviceGraph and may add features, so it must precede every
      // serviceGraph.getProperties and Features.hasFeature call below.
      parseCommandLine(argv, rimPublicProperties);

      // The properties for the DERBY database in MDS.
      System.setProperty("derby.system.home", "db");
      //set the JDBC URL
      setDatabaseUrl();

      // Falls back to file log level 4 when neither the property file nor the -log flag supplied
      // one.
      if (rimPublicProperties.getProperty("Logging.file.log.level") == null)
      {
        rimPublicProperties.setProperty("Logging.file.log.level", "4");
      }

      {
        // UDP logging is enabled only when SnmpAgentUDPPort is set; with SRP.InetAddress unset and
        // port 9000 the location becomes "localhost:9000".
        String remoteHost = rimPublicProperties.getProperty("SRP.InetAddress", "localhost");
        String portStr = System.getProperty("SnmpAgentUDPPort");

        if (portStr != null)
        {
          rimPublicProperties.setProperty("Logging.UDP.location", remoteHost + ":" + portStr);
          rimPublicProperties.setProperty("Logging.UDP.log.level", "1");
          rimPublicProperties.setProperty("Logging.UDP.layout", "bes");
        }
      }
      rimPublicProperties.setProperty("Keystore.Password", System.getProperty("Keystore.Password", ""));

      String userId = System.getProperty("Database.UserID");
      if (userId != null)
        rimPublicProperties.setProperty("Database.UserID", userId);

      String password = System.getProperty("Database.Password");
      if (password != null)
        rimPublicProperties.setProperty("Database.Password", password);

      // The secure channel password from the system properties is stored Base64-encoded.
      String secureChannelPassword = System.getProperty("SRP.SecureChannel.Password");
      if (secureChannelPassword != null)
        rimPublicProperties.setProperty("SRP.SecureChannel.Password", Base64.encode(secureChannelPassword));

      // First broker pass, started before the database load so the Admin service can be acquired
      // there; the second pass runs after the admin configuration step.
      serviceBroker = IPProxyServiceBrokerImpl.getInstance(1);
      serviceBroker.startServices(rimPublicProperties);

      StringBuffer charsetList = new StringBuffer(200);
      charsetList.append("J2SE ");
      charsetList.append(System.getProperty("java.version"));
      charsetList.append(' ');
      charsetList.append(AppLogger.getResource("CHARSETS_SUPPORTED"));
      Iterator itor = Charset.availableCharsets().keySet().iterator();
      while (itor.hasNext())
      {
        charsetList.append(itor.next());
        charsetList.append(',');
      }

      // Drops the trailing comma left by the loop, turning "...,UTF-8," into "...,UTF-8".
      int length = charsetList.length();
      if (charsetList.charAt(length - 1) == ',')
      {
        charsetList.deleteCharAt(length - 1);
      }

      AppLogger.logMessage(3, charsetList.toString());

      // With the "db" feature this can block in the retry loop of
      // loadRimPublicPropertiesFromDatabase until the Admin service answers or attempts run out.
      if (Features.hasFeature("db"))
      {
        loadRimPublicPropertiesFromDatabase(rimPublicProperties);
      }

      String hostName = InetAddress.getLocalHost().getHostName();
      String defaultHostName = rimPublicProperties.getProperty("CurrentHostName", hostName);

      // If we are not running on the designated host machine, shut down.
      if (!(defaultHostName.equalsIgnoreCase(hostName)) && (!defaultHostName.equalsIgnoreCase(InetAddress.getLocalHost().getCanonicalHostName())))
      {
        running = true;
        stop();
        return;
      }


      // The UDP logging and keystore settings are applied again after the database load has run
      // against the same properties.
      String remoteHost = rimPublicProperties.getProperty("SRP.InetAddress", "localhost");
      String portStr = System.getProperty("SnmpAgentUDPPort");

      if (portStr != null)
      {
        rimPublicProperties.setProperty("Logging.UDP.location", remoteHost + ":" + portStr);
        rimPublicProperties.setProperty("Logging.UDP.log.level", "1");
        rimPublicProperties.setProperty("Logging.UDP.layout", "bes");
      }

      rimPublicProperties.setProperty("Keystore.Password", System.getProperty("Keystore.Password", ""));

      AdminService admin = (AdminService) serviceBroker.acquireService("Admin");

      // Only the first data value of the command result is written to the initialization log.
      CommandResult result = admin.addConfiguration(rimPublicProperties.getMDSConfiguration());
      if (result.hasAnyData())
      {
        Collection dataCollection = result.getDataMap().values();
        Iterator dataCollectionIterator = dataCollection.iterator();
        InitializationLog.getInstance().log(dataCollectionIterator.next().toString());
      }

      // stop may have been called while the database retry loop or admin step was running.
      if (stopping == true)
      {
        return;
      }

      admin.stopPolling();



      // With a 512 MB heap limit the default becomes 200 and a configured 1500 is capped to 1000;
      // with 256 MB the default stays 100 and a configured 800 is capped to 500. A non-numeric
      // setting makes parseInt throw, which ends startup through the catch below.
      long maxMem = Runtime.getRuntime().maxMemory();
      if (maxMem >= 300L * 1024L * 1024L) {
        defaultPoolSize = defaultPoolSize * 2;
      }
      int numberOfThreads = Integer.parseInt(
          serviceGraph.getProperties().getProperty("ThreadPool.NumberOfThreads", Integer.toString(defaultPoolSize)));
      if (maxMem >=  300L * 1024L * 1024L) {
        numberOfThreads = numberOfThreads > maxPoolSize ? maxPoolSize : numberOfThreads;
      } else {
        numberOfThreads = numberOfThreads > maxPoolSize / 2 ? maxPoolSize/2 : numberOfThreads;
      }
      JobPool.setPoolSize(numberOfThreads);
      AppLogger.logMessage(3, "maxMem: " +  maxMem +" maxPoolSize: " + JobPool.getPoolSize());


      // start tomcat thread
      if (System.getProperty("notomcat") == null) {
        tomcatThread = new TomcatThread(rimPublicProperties);
        tomcatThread.start();
      }


      serviceBroker = IPProxyServiceBrokerImpl.getInstance(2);
      serviceBroker.startServices(rimPublicProperties);

      // The graph is built only after the second broker pass has started its services.
      graphRunner = new GraphBuilder(serviceGraph);
      graphRunner.buildGraph();

      String loadTestEnabledStr = serviceGraph.getProperties().getProperty("LoadTest.enabled", "false");
      if (loadTestEnabledStr.equals("true"))
      {
        Class jClass = LoadTestResults.class;
      }

      if (stopping == true)
        return;

      if (admin != null)
      {
        admin.stopPolling();
      }

      //  Log an event to show a successful start.
      StatisticsLogger.logEvent("EV_MDS_START", new String[0]);

      // Loading the JAAS configuration reads the login file named in main; a SecurityException is
      // flattened to one line (CR and LF removed, tabs turned to spaces) and logged at level 1.
      if (Features.hasFeature("ippp"))
      {
        try
        {
          Configuration config = Configuration.getConfiguration();
        }
        catch (SecurityException ex)
        {
          String msg = ApplicationLogger.getResource("EV_MDS_LOGIN_CONF_SECURITY") + ": " + ex.getMessage().replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", " ");
          AppLogger.logMessage(1, msg);
        }
      }

      if (stopping == true)
      {
        return;
      }

      StatisticsLogger.setStatusVariable("DateMDSStarted", new Date().toString());

      StatisticsLogger.setStatusVariable("MDSName", getBESName());
      StatisticsLogger.setStatusVariable("MDSUrl ", getAdminURL());
    }
    catch (Throwable t)
    {
      // Any failure is recorded in the initialization log; errors from that logging are swallowed
      // so the original failure is still rethrown as a ServiceException carrying only its toString
      // text.
      try
      {
        InitializationLog.getInstance().log(t);
      }
      catch (Throwable e)
      {
        // Ignore
      }

      throw new ServiceException(t.toString());
    }
  }

  /**
   * Private helper method used to set the JDBC URL.
   */
  private void setDatabaseUrl()
  {
    // Guarantees the plain "Database" prefix has both values, so its URL is always built below.
    if (rimPublicProperties.getProperty("Database.ServerName") == null)
    {
      rimPublicProperties.setProperty("Database.ServerName", "localhost");
    }

    if (rimPublicProperties.getProperty("Database.DatabaseName") == null)
    {
      rimPublicProperties.setProperty("Database.DatabaseName", "BESMgmt");
    }

    // Templates use %Name% placeholders that setUrlFromTemplate replaces with property values; a
    // "<prefix>.URL.Template" property overrides these defaults.
    rimPublicProperties.setProperty("Database.URL.Template.Default", "jdbc:odbc:;Driver={SQL Server};Server=%Database.ServerName%;Database=%Database.DatabaseName%");
    rimPublicProperties.setProperty("Push.Database.URL.Template.Default", "jdbc:odbc:;Driver={SQL Server};Server=%Database.ServerName%;Database=%Database.DatabaseName%");
    rimPublicProperties.setProperty("Database_monitor.URL.Template.Default", "jdbc:odbc:;Driver={SQL Server};Server=%Database.ServerName%;Database=%Database.DatabaseName%");

    // Matches a percent-delimited run of word characters, dots and underscores, such as
    // "%Database.ServerName%".
    variablePattern = Pattern.compile("%[\\w\\._]+%");

    setUrlFromTemplate("Database");
    // These two prefixes get a URL only if their own .ServerName and .DatabaseName properties are
    // set.
    setUrlFromTemplate("Push.Database");
    setUrlFromTemplate("Database_monitor");
  }

  /**
   * Builds the JDBC URL for the given property prefix from its URL template.
   *
   * @param propertyFileName The property prefix.
   */
  private void setUrlFromTemplate(String propertyFileName)
  {
    // Does nothing unless both "<prefix>.ServerName" and "<prefix>.DatabaseName" exist.
    if (rimPublicProperties.getProperty(propertyFileName + ".ServerName") != null && rimPublicProperties.getProperty(propertyFileName + ".DatabaseName") != null)
    {
      String urlTemplate = rimPublicProperties.getProperty(propertyFileName + ".URL.Template", rimPublicProperties.getProperty(propertyFileName + ".URL.Template.Default"));
      Matcher matcher = variablePattern.matcher(urlTemplate);

      while (matcher.find())
      {
        String matcherPattern = matcher.group();
        // Strips the surrounding percent signs to get the property name to look up.
        String databaseVariable = matcherPattern.substring(1, matcherPattern.length() - 1);
        String propertyFromVariable = rimPublicProperties.getProperty(databaseVariable);

        // An unknown placeholder is replaced with nothing rather than left in the URL.
        if (propertyFromVariable == null)
          propertyFromVariable = "";

        // Replaces every occurrence of this placeholder in the template. quoteReplacement keeps
        // any $ or backslash in the value literal. With server "db1" and database "BESMgmt" the
        // default template becomes "jdbc:odbc:;Driver={SQL Server};Server=db1;Database=BESMgmt".
        urlTemplate = urlTemplate.replaceAll(matcherPattern, Matcher.quoteReplacement(propertyFromVariable));
      }

      rimPublicProperties.setProperty(propertyFileName + ".URL", urlTemplate);

      // The DBMS tag is derived from the URL prefix; URLs matching neither family leave
      // "<prefix>.DBMS" unset.
      if (urlTemplate.startsWith("jdbc:odbc:;Driver={SQL Server}") || urlTemplate.startsWith("jdbc:microsoft:sqlserver"))
      {
        rimPublicProperties.setProperty(propertyFileName + ".DBMS", "SQLServer");
      }
      else if (urlTemplate.startsWith("jdbc:odbc:;Driver={IBM DB2 ODBC DRIVER}") || urlTemplate.startsWith("jdbc:db2"))
      {
        rimPublicProperties.setProperty(propertyFileName + ".DBMS", "DB2");
      }
    }
  }

  public static String getRootPath() {
     return rootPath;
  }

  /**
   * Checks whether the MDS properties file is present in the config directory.
   *
   * @return True if the properties file exists, false otherwise.
   */
  private boolean isMDSAtHome()
  {
    // Resolved relative to the process working directory.
    File MDSPropertyFile = new File("config" + File.separatorChar + PROPERTIES_FILE_NAME);

    return MDSPropertyFile.exists();
  }

  /**
   * Loads the configuration from the database, falling back to the cache.
   *
   * @param properties The properties to load into.
   */
  private void loadRimPublicPropertiesFromDatabase(RimPublicProperties properties)
  {
    // Without a cache file the loop retries without practical limit; with one it tries 5 times, 60
    // seconds apart, before falling back to the cache.
    int maxAttempts = Integer.MAX_VALUE;
    if (properties.cacheFileExists())
    {
      maxAttempts = 5;
    }
    boolean adminIsAvailable = false;

    AdminService admin = null;

    // The post-decrement tests the count before reducing it, so a limit of 5 allows exactly 5
    // passes; a stop request also ends the loop.
    while ((maxAttempts-- != 0) && (stopping == false))
    {
      try
      {
        // Acquisition failures are swallowed and count as an unavailable attempt.
        admin = (AdminService) serviceBroker.acquireService("Admin");
        if (admin != null)
        {
          adminIsAvailable = admin.isRunning() && admin.isAvailable();
        }
      }
      catch (Exception e)
      {
      }

      if (adminIsAvailable)
      {
        break;
      }
      else
      {
        try
        {
          // The wait between attempts is one minute; an interrupt only shortens the current wait.
          Thread.sleep(60000);
        }
        catch (InterruptedException ie)
        {
        }
      }
    }

    if (stopping == true)
    {
      return;
    }

    try
    {
      // Cached configuration is used only when every attempt failed; a cache read error is logged
      // and startup continues.
      if (!adminIsAvailable)
      {
        properties.loadFromCache();
        AppLogger.logMessage(2, ApplicationLogger.getResource("EV_JDBC_CONF_RETRIEVAL_USE_CACHE"));
      }
    }
    catch (IOException ioe)
    {
      AppLogger.logThrowable(ioe);
    }

    // Retries acquisition once if the loop never obtained the service, though defaults are applied
    // only when it was found available.
    if (admin == null)
    {
      try
      {
        admin = (AdminService) serviceBroker.acquireService("Admin");
      }
      catch (Exception e)
      {
      }
    }

    if (admin != null)
    {
      if (adminIsAvailable)
      {
        admin.setDefaults(properties);
      }
    }
  }

  /**
   * Main method used to start the application.
   *
   * @param argv Array of strings that add functionality to the application.
   */
  public static void main(String[] argv)
  {
    // Recorded before anything else and returned by getStartTime.
    startTime = System.currentTimeMillis();
    //Use the login file in the config directory to initialise Kerberos
    System.setProperty("java.security.auth.login.config", "./config/MdsLogin.conf");
    System.setProperty("java.security.krb5.conf","./config/krb5.conf");
    //Add the security provider to the JRE
    Security.addProvider(new JgssProvider());

    try
    {
      // The constructor runs initialize; any failure there or in start is logged and the process
      // exits with code 101.
      application = new IPProxyServiceApplication(argv);
      application.start();
    }
    catch (Throwable t)
    {
      AppLogger.logThrowable(t);
      System.exit(101);
    }
  }

  /**
   * Get the application object.
   *
   * @return The application object.
   */
  public static IPProxyServiceApplication getApplication()
  {
    // Null until main has assigned the application.
    return (IPProxyServiceApplication) application;
  }

  /**
   * Determines whether the MDS server is running.
   *
   * @return True if the MDS is running.  Otherwise, returns false.
   */
  public boolean started()
  {
    return running;
  }

  /**
   * Parse the command line arguments to get the major configuration parameters
   *
   * @param argv - command line arguments
   * @param properties - properties object to contain the command line arguments.
   *
   * @throws Throwable passed exception
   */
  private void parseCommandLine(String[] argv, Properties properties) throws Throwable
  {
    String defaultLevel = Integer.toString(4);

    // Default graph and BESName are set first so flags later in the array can override them.
    serviceGraph = ServiceGraph.create("gprs");
    System.setProperty("MDSType", "MDS");
    if (System.getProperty("BESName") == null)
      System.setProperty("BESName", "MDS");
    if (properties.getProperty("BESName") == null)
      properties.setProperty("BESName", "MDS");
    // Value-taking flags consume the next argument only if it does not start with "-", advancing i
    // past it; for "-proxy P1 -log" BESName becomes "P1" and "-log" is still processed.
    for (int i = 0; i < argv.length; i++)
    {
      if (argv[i].toLowerCase().startsWith("-simulator"))
      {
        // For "-simulator:mobitex" the graph is "mobitex"; without a colon indexOf gives -1 and
        // the whole lowercased argument is used as the name.
        int index = argv[i].indexOf(':');
        serviceGraph = ServiceGraph.create(argv[i].substring(index + 1, argv[i].length()).toLowerCase());
      }
      else if (argv[i].equalsIgnoreCase("-debug"))
      {
        File dir = new File("debug");

        // The debug system property is set only when the "debug" directory exists or can be
        // created.
        if (dir.exists() || dir.mkdir())
        {
          Properties props = System.getProperties();

          props.put("JORDAN.DEBUG", "0");
        }
      }
      else if (argv[i].equalsIgnoreCase("-log.console"))
      {
        // Both console flags set the console level to 4 only when none was configured.
        if (properties.getProperty("Logging.console.log.level") == null)
        {
          properties.setProperty("Logging.console.log.level", defaultLevel);
        }
      }
      else if (argv[i].equalsIgnoreCase("-log.console.dump"))
      {
        if (properties.getProperty("Logging.console.log.level") == null)
        {
          properties.setProperty("Logging.console.log.level", defaultLevel);
        }
      }
      else if (argv[i].equalsIgnoreCase("-log"))
      {
        // Sets file name "debug" and level 4 only if no file log level was configured.
        if (properties.getProperty("Logging.file.log.level") == null)
        {
          properties.setProperty("Logging.file.name", "debug");
          properties.setProperty("Logging.file.log.level", defaultLevel);
        }
      }
      else if (argv[i].equalsIgnoreCase("-notomcat"))
      {
        System.setProperty("notomcat", "1");
      }
      else if (argv[i].equalsIgnoreCase("-proxy"))
      {
        // Without a following name the proxy graph gets BESName "PROXY", and -monitorrpc below
        // gets "MONITOR".
        serviceGraph = ServiceGraph.create("proxy");
        if ((argv.length > i + 1) && ((argv[i + 1].startsWith("-")) == false))
        {
          properties.setProperty("BESName", argv[i + 1]);
          System.setProperty("BESName", argv[i + 1]);
          i++;
        } else {
          properties.setProperty("BESName", "PROXY");
          System.setProperty("BESName", "PROXY");
        }
      }
      else if (argv[i].equalsIgnoreCase("-monitorrpc"))
      {
        serviceGraph = ServiceGraph.create("monitorrpc");
        if ((argv.length > i + 1) && ((argv[i + 1].startsWith("-")) == false))
        {
          properties.setProperty("BESName", argv[i + 1]);
          System.setProperty("BESName", argv[i + 1]);
          i++;
        }
        else {
          properties.setProperty("BESName", "MONITOR");
          System.setProperty("BESName", "MONITOR");
        }
      }
      else if (argv[i].equalsIgnoreCase("-rbes"))
      {
        // The name and the SRP capability defaults (capability 3 with its channel password) are
        // applied only when a name follows and no capability is configured; without a name BESName
        // stays "MDS".
        serviceGraph = ServiceGraph.create("bes");
        if ((argv.length > i + 1) && ((argv[i + 1].startsWith("-")) == false))
        {
          properties.setProperty("BESName", argv[i + 1]);
          System.setProperty("BESName", argv[i + 1]);
          //  set necessary properties here for BES
          if (properties.getProperty("SRP.capability") == null)
          {
            properties.setProperty("SRP.capability", Integer.toString(3));
            properties.setProperty("SRP.SecureChannel.Password", "8PbEtU3Zay24kIt2dS/Sv/PkHd5e0Nz93mUOhIUTCpe=");
          }
          i++;
        }
      }
      else if (argv[i].equalsIgnoreCase("-rbessim"))
      {
        serviceGraph = ServiceGraph.create("bessim");
        if ((argv.length > i + 1) && ((argv[i + 1].startsWith("-")) == false))
        {
          properties.setProperty("BESName", argv[i + 1]);
          System.setProperty("BESName", argv[i + 1]);
          //  set necessary properties here for BES
          if (properties.getProperty("SRP.capability") == null)
          {
            properties.setProperty("SRP.capability", Integer.toString(3));
            properties.setProperty("SRP.SecureChannel.Password", "8PbEtU3Zay24kIt2dS/Sv/PkHd5e0Nz93mUOhIUTCpe=");
          }
          i++;
        }
      }
      else if (argv[i].equalsIgnoreCase("-rimbes"))
      {
        serviceGraph = ServiceGraph.create("imbes");
        if ((argv.length > i + 1) && ((argv[i + 1].startsWith("-")) == false))
        {
          properties.setProperty("BESName", argv[i + 1]);
          System.setProperty("BESName", argv[i + 1]);
          //  set necessary properties here for BES
          if (properties.getProperty("SRP.capability") == null)
          {
            properties.setProperty("SRP.capability", Integer.toString(3));
            properties.setProperty("SRP.SecureChannel.Password", "8PbEtU3Zay24kIt2dS/Sv/PkHd5e0Nz93mUOhIUTCpe=");
          }
          i++;
        }
      }
      else if (argv[i].equalsIgnoreCase("-relay") || argv[i].equalsIgnoreCase("-relayprv"))
      {
        // Both relay flags select the "pmds" graph.
        serviceGraph = ServiceGraph.create("pmds");
        if ((argv.length > i + 1) && ((argv[i + 1].startsWith("-")) == false))
        {
          properties.setProperty("BESName", argv[i + 1]);
          System.setProperty("BESName", argv[i + 1]);
          i++;
        }
      }
      else if (argv[i].equalsIgnoreCase("-relayhost"))
      {
        // This flag and the next two set system properties only, not entries in the properties
        // object.
        if ((argv.length > i + 1) && ((argv[i + 1].startsWith("-")) == false))
        {
          System.setProperty("SRP.InetAddress", argv[i + 1]);
          i++;
        }
      }
      else if (argv[i].equalsIgnoreCase("-UID"))
      {
        if ((argv.length > i + 1) && ((argv[i + 1].startsWith("-")) == false))
        {
          System.setProperty("SRP.UID", argv[i + 1]);
          i++;
        }
      }
      else if (argv[i].equalsIgnoreCase("-AuthenticationKey"))
      {
        if ((argv.length > i + 1) && ((argv[i + 1].startsWith("-")) == false))
        {
          System.setProperty("SRP.AuthenticationString", argv[i + 1]);
          i++;
        }
      }
      else if (argv[i].equalsIgnoreCase("-webconfig"))
      {
        // Holds the value following -webconfig, which is then stored under the "webconfig"
        // property.
        String filename = null;
        try
        {
          if ((argv.length > i + 1) && ((argv[i + 1].startsWith("-")) == false))
          {
            filename = argv[i + 1];
            i++;
          }
        }
        catch (Exception e)
        {
          filename = "bes";
        }
        properties.setProperty("webconfig", filename);
      }
      else if (argv[i].equalsIgnoreCase("-remotesrp"))
      {
        System.setProperty("RemoteSRP", "1");
      }
      else if (argv[i].equalsIgnoreCase("-feature"))
      {
        // check to see whether a feature needs to be added
        if ((argv.length > i + 1) && ((argv[i + 1].startsWith("-")) == false))
        {
          // Added features are what Features.hasFeature sees later in initialize, for example "db"
          // and "ippp".
          Features.addFeatures(argv[i + 1]);
          i++;
        }
      }
    }
    // The graph chosen by the last selecting flag is initialized once after all flags are read.
    serviceGraph.initialize();
  }

  private void setArgv(String[] argv) {
    arguments = argv;
  }

  /**
   * Start the application.
   *
   * @throws ComponentException If the application fails to start.
   */
  @Override
  public void start() throws ComponentException
  {
    try
    {
      // Repeated calls do nothing once running; after a host mismatch in initialize stopping is
      // already true, so start leaves the instance idle.
      if (running) return;

      if (!(stopping))
      {
        if (graphRunner != null)
          graphRunner.pauseAll();

        JobPool.startRunners();

        running = true;
      }
    }
    catch (Throwable t)
    {
      throw new ServiceException(t.toString());
    }
  }

  /**
   * Stop the application.
   *
   * @throws ComponentException If the application fails to stop.
   */
  @Override
  public void stop() throws ComponentException
  {
    // Set synchronously so initialize and the database loop see the request at once; the shutdown
    // itself runs on a new thread so the caller does not wait.
    stopping = true;
    new Thread(new Runnable()
      {
        public void run()
        {
          try
          {
            // Order matters: graph runners are resumed, job runners stopped, the stop event
            // logged, services stopped, then running cleared before Tomcat is shut down; any
            // Throwable ends the sequence silently.
            if (running)
            {
              if (graphRunner != null)
                graphRunner.resumeAll();

              JobPool.stopRunners();

              // Log an event to show a successful stop.
              StatisticsLogger.logEvent("EV_MDS_STOPPED", new String[0]);

              serviceBroker.stopServices();

              running = false;
              if (tomcatThread != null)
                tomcatThread.shutdownTomcat();
            }
          }
          catch (Throwable t)
          {
          }
        }
      }
    ).start();
  }

  /**
   * Retrieves the service broker.
   *
   * @return The services broker.
   */
  public static ServiceBroker getServiceBroker()
  {
    // Falls back to the no-argument broker instance when initialize has not yet assigned one.
    if (serviceBroker == null)
    {
      serviceBroker = IPProxyServiceBrokerImpl.getInstance();
    }
    return serviceBroker;
  }

  /**
   * Retrieves the BES name.
   *
   * @return The BES name.
   */
  public static String getBESName()
  {
    // Null until initialize has loaded the properties.
    if (rimPublicProperties != null)
    {
      return rimPublicProperties.getProperty("BESName");
    }

    return null;
  }

  /**
   * Gets the URL of the administration web server.
   *
   * @return The URL used to access the services.
   */
  public static String getAdminURL()
  {
    int tomcatPort = 8080;
    if (rimPublicProperties != null)
      tomcatPort = rimPublicProperties.getIntProperty("WebServer.listen.port", 8080);
    StringBuffer sb = new StringBuffer(100);
    sb.append("http://");
    try
    {
      sb.append(InetAddress.getLocalHost().getCanonicalHostName());
    }
    catch (UnknownHostException uhe)
    {
      // Fall back to localhost
      sb.append("localhost");
    }
    sb.append(":");
    sb.append(tomcatPort);
    return sb.toString();
  }

  /**
   * Returns the graph selected in parseCommandLine, or null before that has run.
   */
  public static ServiceGraph getSgc() {
    return serviceGraph;
  }

  public static long getStartTime()
  {
    return startTime;
  }
}
