/*
 * Keeps a registry of configuration property names mapped to typed descriptor objects, so an admin
 * layer can fetch a descriptor for any setting by name. The string constants name each setting,
 * and a static initializer fills one shared name-to-descriptor map with boolean, integer, string
 * and choice descriptors. Choice lists for log level, layout, language and country come from
 * lazily filled static arrays. A first static block gathers one available locale per display
 * country, sorted by that name, and it must run before the registration block because the country
 * lists read it. Callers reach the registry only through getMDSProperty, which returns a copy of a
 * registered descriptor or a new string descriptor for unregistered names.
 */
package net.rim.shared.service.admin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import net.rim.ippp.admin.BooleanProperty;
import net.rim.ippp.admin.ChoiceProperty;
import net.rim.ippp.admin.IntegerOption;
import net.rim.ippp.admin.IntegerProperty;
import net.rim.ippp.admin.MDSProperty;
import net.rim.ippp.admin.StringLengthProperty;
import net.rim.shared.SharedLogger;

/**
 * Holds only static state and static members; all registration runs once during class
 * initialization, so the map is fully filled before any caller's first call to getMDSProperty can
 * return.
 */
public class MDSPropertyFactory
{
  /**
   * Registered below as a StringLengthProperty built from the name alone, unlike the other string
   * keys, which also pass a number.
   */
  public static final String MDS_PROPERTY_CURRENT_HOST_NAME = "CurrentHostName";
  /**
   * Registered as a StringLengthProperty with 128 as its second argument.
   */
  public static final String MDS_PROPERTY_SRP_AUTHENTICATION_STRING = "SRP.AuthenticationString";
  /**
   * Has no entry in the map, so getMDSProperty answers it with the string fallback built with
   * true.
   */
  public static final String MDS_PROPERTY_USE_PERSISTENCE_CONNECTIONS = "WebServer.persistentConnections";

  /**
   * Registered as a BooleanProperty.
   */
  public static final String MDS_PROPERTY_PUSH_USE_DB = "Push.Use.Database";
  /**
   * Not registered, so it gets the string fallback.
   */
  public static final String MDS_PROPERTY_PUSH_APPLICATION_RELIABLE_PORTS = "push.application.reliable.ports";
  /**
   * Registered as an IntegerProperty with 3 as its second argument, as is push.message.maxage
   * below.
   */
  public static final String MDS_PROPERTY_PUSH_TIMER_DELAY = "push.timer.delay";

  public static final String MDS_PROPERTY_PUSH_MESSAGE_MAX_AGE = "push.message.maxage";

  /**
   * Not registered, so it gets the string fallback.
   */
  public static final String MDS_PROPERTY_YAHOO_FLOW_CONTROL_TIMEOUT = "YHO.queue.flowcontrol.timeout";
  /**
   * Registered as an IntegerProperty with 3 as its second argument.
   */
  public static final String MDS_PROPERTY_IPPP_QUEUESIZE = "IPPP.Request.queuesize";

  /**
   * Not registered, so it gets the string fallback.
   */
  public static final String MDS_PROPERTY_FORCE_EXPIRY_AFTER = "application.cache.expiry.after.hours";

  /**
   * Registered as a BooleanProperty, as is the auto config flag below; the auto config URL is a
   * string with 128 and the script cache time an integer with no second argument.
   */
  public static final String MDS_PROPERTY_PROXY_ENABLED = "application.handler.http.proxyEnabled";

  /** Whether the proxy is set by an auto config script */
  public static final String MDS_PROPERTY_PROXY_AUTO_CONFIG_ENABLED = "application.handler.http.proxyAutoConfig";

  /** proxy auto config url */
  public static final String MDS_PROPERTY_PROXY_AUTO_CONFIG_URL = "application.handler.http.proxyAutoConfigURL";

  /** proxy auto config script cache time */
  public static final String MDS_PROPERTY_PROXY_AUTO_CONFIG_SCRIPT_CACHE_TIME = "application.handler.http.proxyAutoConfig.ScriptCacheTime";

  //http
  public static final String MDS_PROPERTY_AUTHENTICATION_SUPPORT = "application.handler.http.AuthenticationSupport";
  /**
   * Registered as an IntegerProperty with 4, the same argument used by both HTTP connection
   * timeouts and the IPPP flow control timeout.
   */
  public static final String MDS_PROPERTY_AUTHENTICATION_TIMEOUT = "application.handler.http.AuthenticationTimeout";
  /**
   * Registered as a BooleanProperty; CookieDebug below is not registered and gets the string
   * fallback.
   */
  public static final String MDS_PROPERTY_COOKIE_SUPPORT = "application.handler.http.CookieSupport";
  public static final String MDS_PROPERTY_COOKIE_DEBUG = "application.handler.http.CookieDebug";
  
  /**
   * Registered as an IntegerProperty with 2 as its second argument.
   */
  public static final String MDS_PROPERTY_COOKIE_DOMAIN_CACHE_TIME = "application.handler.http.CookieDomainCacheTime";
  
  /**
   * Registered as a BooleanProperty.
   */
  public static final String MDS_PROPERTY_COOKIE_CHECK_SPECIAL_DOMAIN = "application.handler.http.CookieCheckSpecialDomain";
  /**
   * Not registered, so it gets the string fallback.
   */
  public static final String MDS_PROPERTY_HTTP_OUTPUT_BUFFER_SIZE = "application.handler.http.outputbuffer.size";
  /**
   * Registered as a StringLengthProperty with 64, while the proxy user and password keys below
   * pass 32.
   */
  public static final String MDS_PROPERTY_HTTP_PROXY_HOST = "application.handler.http.proxyHost";
  public static final String MDS_PROPERTY_PROXY_USER = "application.handler.http.proxyUser";
  public static final String MDS_PROPERTY_PROXY_PASSWORD = "application.handler.http.proxyPass";
  /** device, server connection timeout */
  public static final String MDS_PROPERTY_HTTP_DEVICE_CONNECTION_TIMEOUT = "application.handler.http.device.connection.timeout";
  /**
   * Registered with the same IntegerProperty argument, 4, as the device connection timeout.
   */
  public static final String MDS_PROPERTY_HTTP_SERVER_CONNECTION_TIMEOUT = "application.handler.http.server.connection.timeout";
  /**
   * Not registered, so it gets the string fallback, as does application.handler.https.ports.
   */
  public static final String MDS_PROPERTY_HTTP_MDS_REDIRECT = "application.handler.http.handleRedirect";

  /** https */
  public static final String MDS_PROPERTY_HTTPS_ALLOW_UNTRUSTED_SERVER = "application.handler.https.allowUntrustedServer";
  /** Proxy port for https requests */
  public static final String MDS_PROPERTY_HTTPS_PROXY_PORT = "application.handler.https.proxyPort";
  public static final String MDS_PROPERTY_HTTPS_PORTS = "application.handler.https.ports";
  //ocsp
  public static final String MDS_PROPERTY_OCSP_USE_DEVICE_RESPONDERS = "application.handler.StatusProviders.OCSP.UseDeviceResponders";
  public static final String MDS_PROPERTY_OCSP_USE_CERT_RESPONDERS = "application.handler.StatusProviders.OCSP.UseCertResponders";
  //tls
  public static final String MDS_PROPERTY_TLS_ALLOW_UNTRUSTED_SERVERS = "application.handler.tls.allowUntrustedServer";

  /** Bits of the application handler logging mask */
  public static final int LOGGING_APPLICATION_HANDLER_HTTP_BIT = (1<<0);
  /**
   * Equals 2; the seven bits run from 1 up to 64, one distinct bit each, so any combination fits
   * in the low seven bits with a maximum of 127.
   */
  public static final int LOGGING_APPLICATION_HANDLER_HTTP_VERBOSE_BIT = (1<<1);
  /**
   * Equals 4; with the HTTP bit, HTTP plus TLS gives 1 | 4 = 5.
   */
  public static final int LOGGING_APPLICATION_HANDLER_TLS_BIT = (1<<2);
  
  /**
   * Equals 8; HTTP, TLS and OCSP together give 1 + 4 + 8 = 13.
   */
  public static final int LOGGING_APPLICATION_HANDLER_OCSP_BIT = (1<<3);
  public static final int LOGGING_APPLICATION_HANDLER_LDAP_BIT = (1<<4);
  public static final int LOGGING_APPLICATION_HANDLER_CRL_BIT = (1<<5);
  /**
   * Equals 64, the highest bit defined here.
   */
  public static final int LOGGING_APPLICATION_HANDLER_PGP_BIT = (1<<6);

  //  logging
  public static final String MDS_PROPERTY_LOGGING_IPPP = "IPPP.logging";
  /**
   * These protocol logging keys are each registered as a BooleanProperty.
   */
  public static final String MDS_PROPERTY_LOGGING_UDP = "UDP.logging";
  public static final String MDS_PROPERTY_LOGGING_GME = "GME.logging";
  public static final String MDS_PROPERTY_LOGGING_SRP = "SRP.logging";
  public static final String MDS_PROPERTY_LOGGING_SMP = "SMP.logging";
  
  /**
   * Logging.access and Logging.access.pin are registered as booleans; Logging.access.xml has no
   * entry and gets the string fallback.
   */
  public static final String MDS_PROPERTY_LOGGING_ACCESS = "Logging.access";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_XML = "Logging.access.xml";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN = "Logging.access.pin";
  
  /**
   * Also the prefix of many other keys, but map lookups match whole strings, so this key is its
   * own entry, registered as an IntegerProperty with 2.
   */
  public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER = "application.handler";
  /**
   * The seven handler logging keys from here down are each registered as a BooleanProperty.
   */
  public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_HTTP = "application.handler.http.logging";
  public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_HTTP_VERBOSE = "application.handler.http.logging.verbose";
  public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_TLS = "application.handler.tls.logging";
  
  public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_OCSP = "application.handler.ocsp.logging";
  public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_LDAP = "application.handler.ldap.logging";
  public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_CRL = "application.handler.crl.logging";
  public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_PGP = "application.handler.pgp.logging";
  
  // BBIM related
  public static final String MDS_PROPERTY_IMPROXY_LOGGING_BBIM = "BBIM.logging";

  /**
   * Registered as a StringLengthProperty with 64; the three keys after it have no entry and get
   * the string fallback.
   */
  public static final String MDS_PROPERTY_IMPROXY_LCS_USER_DEFAULT_DOMAIN = "improxy.lcs.userdomain";
  public static final String MDS_PROPERTY_IMPROXY_LCS_ENCRYPTION_IV = "improxy.lcs.iv";
  public static final String MDS_PROPERTY_IMPROXY_LCS_ENCRYPTION_KEY = "improxy.lcs.key";
  public static final String MDS_PROPERTY_IMPROXY_LCS_MSMQ_SUFFIX = "improxy.lcs.msmq.suffix";

  /** SRP capability */
  public static final String MDS_PROPERTY_SRP_CAPABILITY = "SRP.capability";
  /** SRP port */
  public static final String MDS_PROPERTY_SRP_PORT = "SRP.Port";
  /** InetAddress for SRP */
  public static final String MDS_PROPERTY_SRP_INETADDRESS = "SRP.InetAddress";
  /** UID for SRP */
  public static final String MDS_PROPERTY_SRP_UID = "SRP.UID";
  /** GUID for SRP */
  public static final String MDS_PROPERTY_SRP_GUID = "SRP.GUID";
  /** password for the SRP secure channel */
  public static final String MDS_PROPERTY_SRP_SECURE_CHANNEL_PASSWORD = "SRP.SecureChannel.Password";

  //DB related
  public static final String MDS_PROPERTY_DB_CYCLETIMER = "Database.DBCycleTimer";
  /** local database properties */
  public static final String MDS_PROPERTY_DB_DBMS = "Database.DBMS";
  /** value SQL server */
  public static final String MDS_PROPERTY_DB_DBMS_VALUE_SQLSERVER = "SQLServer";
  /** value DB2 */
  public static final String MDS_PROPERTY_DB_DBMS_VALUE_DB2 = "DB2";
  /**
   * Database keys in this group are not registered and get the string fallback, except
   * Database.DBCycleTimer (integer with 3) and Database.pool (boolean).
   */
  public static final String MDS_PROPERTY_DB_URL = "Database.URL";
  public static final String MDS_PROPERTY_DB_SERVERNAME = "Database.ServerName";
  public static final String MDS_PROPERTY_DB_DATABASENAME = "Database.DatabaseName";
  public static final String MDS_PROPERTY_DB_DB2SCHEMA = "Database.DB2Schema";
  public static final String MDS_PROPERTY_DB_DB2PORT = "Database.DB2Port";
  public static final String MDS_PROPERTY_DB_URL_TEMPLATE = "Database.URL.Template";
  /** Names of the push database properties */
  public static final String MDS_PROPERTY_PUSH_DB_URL = "Push.Database.URL";
  /**
   * None of the push database keys are registered, so each gets the string fallback.
   */
  public static final String MDS_PROPERTY_PUSH_DB_SERVERNAME = "Push.Database.ServerName";
  public static final String MDS_PROPERTY_PUSH_DB_DATABASENAME = "Push.Database.DatabaseName";
  public static final String MDS_PROPERTY_PUSH_DB_URL_TEMPLATE = "Push.Database.URL.Template";
  public static final String MDS_PROPERTY_DB_DRIVER = "Database.Driver";
  public static final String MDS_PROPERTY_PUSH_DB_DRIVER = "Push.Database.Driver";
  public static final String MDS_PROPERTY_DB_USERID = "Database.UserID";
  public static final String MDS_PROPERTY_PUSH_DB_USERID = "Push.Database.UserID";
  public static final String MDS_PROPERTY_DB_PASSWORD = "Database.Password";
  public static final String MDS_PROPERTY_PUSH_DB_PASSWORD = "Push.Database.Password";
  public static final String MDS_PROPERTY_DB_CONNECTION_TEST_SQL = "Database.ConnectionTestSQL";
  public static final String MDS_PROPERTY_PUSH_DB_CONNECTION_TEST_SQL = "Push.Database.ConnectionTestSQL";
  public static final String MDS_PROPERTY_DB_POOL = "Database.pool";
  /**
   * Not registered, so it gets the string fallback even though its neighbour Database.pool is a
   * boolean.
   */
  public static final String MDS_PROPERTY_DB_POOL_SIZE = "Database.pool.size";
  public static final String MDS_PROPERTY_DB_LOGGING = "Database.logging";

  /**
   * Registered as an IntegerProperty with no second argument, while BESName is a string with 256.
   */
  public static final String MDS_PROPERTY_BES_ID = "BesID";
  public static final String MDS_PROPERTY_BES_SERVER_NAME = "BESName";

  /**
   * Registered as an IntegerProperty with no second argument; push.onethread below is not
   * registered.
   */
  public static final String MDS_PROPERTY_THREAD_POOL_NUMBER = "ThreadPool.NumberOfThreads";
  public static final String MDS_PROPERTY_ONE_THREAD = "push.onethread";
  /**
   * Both listen port keys here are registered as IntegerProperty with 1, and the push server flag
   * as a BooleanProperty.
   */
  public static final String MDS_PROPERTY_WEBSERVER_LISTEN_PORT = "WebServer.listen.port";
  public static final String MDS_PROPERTY_WEBSERVER_SERVLET_PUSH_PORT = "IPPP.push.listen.tcp.port";
  public static final String MDS_PROPERTY_IS_PUSH_SERVER_ENABLED = "WebServer.PushServerEnabled";

  /**
   * The four numeric statistics keys are IntegerProperty with 3 each, and Statistics.Backfill is a
   * BooleanProperty.
   */
  public static final String MDS_PROPERTY_STATISITICS_HISTORY_DAYS = "Statistics.HistorySizeDays";
  public static final String MDS_PROPERTY_STATISITICS_INTERVAL_MINUTES = "Statistics.IntervalLengthMinutes";
  public static final String MDS_PROPERTY_STATISITICS_SAVE_MINUTES = "Statistics.SaveIntervalLengthMinutes";
  public static final String MDS_PROPERTY_STATISITICS_MEMORY_HOURS = "Statistics.MemorySizeHours";
  public static final String MDS_PROPERTY_STATISITICS_BACKFILL = "Statistics.Backfill";

  /**
   * Registered as an IntegerProperty with 1, matching the HTTPS proxy port.
   */
  public static final String MDS_PROPERTY_HTTP_PROXY_PORT = "application.handler.http.proxyPort";
  
  /** The max number of redirections used by connection to handle redirect */
  public static final String MDS_PROPERTY_HTTP_CONN_MAX_REDIRECT = "Http.conn.maxNumOfRedirect";

  /** Address ton */
  public static final String MDS_PROPERTY_SMP_ADDRESS_TON = "SMP.address.ton";
  /** Address npi */
  public static final String MDS_PROPERTY_SMP_ADDRESS_NPI = "SMP.address.npi";
  /** AuthenticationString for SMP */
  public static final String MDS_PROPERTY_SMP_AUTHENTICATION = "SMP.authentication";

  /**
   * Not registered, so it gets the string fallback.
   */
  public static final String MDS_PROPERTY_ACL_MASK = "ACL.Mask";

  /**
   * Registered as a StringLengthProperty with 16, the smallest number any string key passes here.
   */
  public static final String MDS_PROPERTY_SMP_SYSTEM_ID = "SMP.system.id";

  /** SMP port */
  public static final String MDS_PROPERTY_SMP_LISTEN_PORT = "SMP.listen.port";
  /**
   * Both SSL port keys are registered as IntegerProperty with 1.
   */
  public static final String MDS_PROPERTY_WEBSERVER_PROXY_LISTEN_SSL_PORT = "WebServerProxy.listen.sslport";
  public static final String MDS_PROPERTY_WEBSERVER_LISTEN_SSL_PORT = "WebServer.listen.sslport";

  /**
   * Registered as a StringLengthProperty with 64; the push host key below is not registered.
   */
  public static final String MDS_PROPERTY_WEBSERVER_LISTEN_HOST = "WebServer.listen.host";

  public static final String MDS_PROPERTY_WEBSERVER_SERVLET_PUSH_HOST = "WebServer.servlet.push.host";

  /**
   * Each log level key in this group becomes an IntegerOption and each layout key a
   * ChoiceProperty, all sharing the cached value and label arrays.
   */
  public static final String MDS_PROPERTY_LOGGING_FILE_LOG_LEVEL = "Logging.file.log.level";
  public static final String MDS_PROPERTY_LOGGING_FILE_LAYOUT = "Logging.file.layout";
  public static final String MDS_PROPERTY_LOGGING_FILE_LOCATION = "Logging.file.location";
  public static final String MDS_PROPERTY_LOGGING_FILE_NAME = "Logging.file.name";
  public static final String MDS_PROPERTY_LOGGING_FILE_SIZE = "Logging.file.size";
  public static final String MDS_PROPERTY_LOGGING_UDP_LOG_LEVEL = "Logging.UDP.log.level";
  public static final String MDS_PROPERTY_LOGGING_UDP_LAYOUT = "Logging.UDP.layout";
  public static final String MDS_PROPERTY_LOGGING_UDP_LOCATION = "Logging.UDP.location";
  public static final String MDS_PROPERTY_LOGGING_TCP_LOG_LEVEL = "Logging.TCP.log.level";
  public static final String MDS_PROPERTY_LOGGING_TCP_LAYOUT = "Logging.TCP.layout";
  public static final String MDS_PROPERTY_LOGGING_TCP_LOCATION = "Logging.TCP.location";
  public static final String MDS_PROPERTY_LOGGING_CONSOLE_LOG_LEVEL = "Logging.console.log.level";
  public static final String MDS_PROPERTY_LOGGING_NT_EVENT_LOG_LEVEL = "Logging.ntevent.log.level";
  /**
   * Language and country become ChoiceProperty entries; language uses a fixed two-entry list,
   * country the sorted locale list.
   */
  public static final String MDS_PROPERTY_LOGGING_LOCALE_LANGUAGE = "Logging.locale.language";
  public static final String MDS_PROPERTY_LOGGING_LOCALE_COUNTRY = "Logging.locale.country";
  /**
   * Registered as an IntegerProperty with 3; header and footer have no entry and get the string
   * fallback.
   */
  public static final String MDS_PROPERTY_LOGGING_TIMER = "Logging.timer";
  public static final String MDS_PROPERTY_LOGGING_HEADER = "Logging.header";
  public static final String MDS_PROPERTY_LOGGING_FOOTER = "Logging.footer";

  // tomcat connectors, and sb/admin apps setting.
  public static final String MDS_PROPERTY_TOMCAT_PUSH_PORT = "WebServer.servlet.push.port";
  /**
   * None of the servlet, image plugin, keystore or webconfig keys from here down are registered,
   * so each gets the string fallback.
   */
  public static final String MDS_PROPERTY_PUSH_SERVLET_URI = "push.servlet.uri";
  public static final String MDS_PROPERTY_TOMCAT_SB_AUTHENTICATION = "WebServer.servlet.sb.authentication";
  public static final String MDS_PROPERTY_TOMCAT_SB_SSL = "WebServer.servlet.sb.ssl";
  public static final String MDS_PROPERTY_TOMCAT_ADMIN_AUTHENTICATION = "WebServer.servlet.admin.authentication";
  public static final String MDS_PROPERTY_TOMCAT_ADMIN_SSL = "WebServer.servlet.admin.ssl";
  public static final String MDS_PROPERTY_TOMCAT_MONITORRPC_AUTHENTICATION = "WebServer.servlet.monitorRPC.authentication";
  public static final String MDS_PROPERTY_TOMCAT_MONITORRPC_SSL = "WebServer.servlet.monitorRPC.ssl";

  public static final String MDS_PROPERTY_IMAGIO_PLUGIN_READER = "imagioPlugin.reader";
  public static final String MDS_PROPERTY_IMAGIO_PLUGIN_WRITER = "imagioPlugin.writer";

  public static final String MDS_PROPERTY_KEYSTORE_PATH = "Keystore.Path";
  public static final String MDS_PROPERTY_KEYSTORE_PASSWORD = "Keystore.Password";

  public static final String MDS_PROPERTY_WEB_CONFIGURATION = "webconfig";

  /**
   * None of the monitor database keys are registered.
   */
  public static final String MDS_PROPERTY_MONITOR_DB_DRIVER = "Database_monitor.Driver";
  public static final String MDS_PROPERTY_MONITOR_DB_URL = "Database_monitor.URL";
  public static final String MDS_PROPERTY_MONITOR_DB_SERVERNAME = "Database_monitor.ServerName";
  public static final String MDS_PROPERTY_MONITOR_DB_DATABASENAME = "Database_monitor.DatabaseName";
  public static final String MDS_PROPERTY_MONITOR_DB_USERID = "Database_monitor.UserID";
  public static final String MDS_PROPERTY_MONITOR_DB_PASSWORD = "Database_monitor.Password";
  public static final String MDS_PROPERTY_MONITOR_DB_CONNECTION_TEST_SQL = "Database_monitor.ConnectionTestSQL";
  public static final String MDS_PROPERTY_MONITOR_DB_URL_TEMPLATE = "Database_monitor.URL.Template";
  /** The default LDAP server */
  public static final String MDS_PROPERTY_LDAP_DEFAULT_SERVER = "application.handler.ldap.DEFAULT_SERVER";
  /** The default LDAP query */
  public static final String MDS_PROPERTY_LDAP_DEFAULT_QUERY = "application.handler.ldap.DEFAULT_QUERY";
  /** The default LDAP port */
  public static final String MDS_PROPERTY_LDAP_DEFAULT_PORT = "application.handler.ldap.DEFAULT_PORT";
  /** The default LDAP search limit */
  public static final String MDS_PROPERTY_LDAP_DEFAULT_LIMIT = "application.handler.ldap.DEFAULT_LIMIT";
  /**
   * Registered as a BooleanProperty, while the LDAP port passes 1, the limit 2, the server 64 and
   * the query 1024.
   */
  public static final String MDS_PROPERTY_LDAP_COMPRESSION = "application.handler.ldap.COMPRESSION";

  /** OCSP Default responder */
  public static final String MDS_PROPERTY_STATUS_PROVIDERS_OCSP_RESPONDER_DEFAULT = "application.handler.StatusProviders.OCSP.Responder.Default";
  /** Default CRL */
  public static final String MDS_PROPERTY_CRL_DEFAULT_URL = "application.handler.crl.DEFAULT_URL";

  /**
   * Registered as a StringLengthProperty with 1024, the same as the CRL URL.
   */
  public static final String MDS_PROPERTY_PGP_DEFAULT_URL = "application.handler.pgp.DEFAULT_URL";

   /**
    * Registered as a StringLengthProperty with 128.
    */
   public static final String MDS_PROPERTY_ACL_AUTHORIZATION_DATASTORE = "ACL.Authorization.Datastore";

   /**
    * Max sessions, idle timeout and session timeout are IntegerProperty with 3, the mobile status
    * flag a boolean, and improxy.connectors is not registered.
    */
   public static final String MDS_PROPERTY_IMPROXY_MAXSESSIONS = "improxy.maxsessions";
   public static final String MDS_PROPERTY_IMPROXY_IDLETIMEOUT = "improxy.idletimeout";
   public static final String MDS_PROPERTY_IMPROXY_SHOW_MOBILE_STATUS = "improxy.mobile.status";
   public static final String MDS_PROPERTY_IMPROXY_INACTIVITY_TIMEOUT = "improxy.session.timeout";
   /**
    * Registered as an IntegerProperty with 3, unlike the other port keys, which pass 1.
    */
   public static final String MDS_PROPERTY_IMPROXY_PORT = "improxy.port";
   /**
    * The only key registered with two numeric arguments, 1 and 3.
    */
   public static final String MDS_PROPERTY_IMPROXY_TRANSPORT = "improxy.transport";
   public static final String MDS_PROPERTY_IMPROXY_CONNECTORS = "improxy.connectors";
   public static final String MDS_PROPERTY_IMPROXY_TYPE = "improxy.type";
   public static final String MDS_PROPERTY_IMPROXY_HOST = "improxy.host";

   /**
    * The host is a string with 256, both attachment ports are integers with 1, and the timeout is
    * an integer with 3.
    */
   public static final String MDS_PROPERTY_ATTACHMENT_SERVER = "Attachment.Server.host";
   public static final String MDS_PROPERTY_ATTACHMENT_SERVER_RQP = "Attachment.Server.port.rqp";
   public static final String MDS_PROPERTY_ATTACHMENT_SERVER_ASP = "Attachment.Server.port.asp";
   public static final String MDS_PROPERTY_ATTACHMENT_SERVER_TIMEOUT = "Attachment.Server.timeout";

   /**
    * Registered as a BooleanProperty.
    */
   public static final String MDS_PROPERTY_IPPP_USE_CHANNEL = "application.handler.defaulthandler.channel";

   /**
    * The enable flag is a boolean and both SecurID timeouts are integers with 3.
    */
   public static final String MDS_PROPERTY_SECURID_ENABLED = "SecurID.AuthenticationSupport";
   public static final String MDS_PROPERTY_SECURID_TIMEOUT = "SecurID.AuthenticationTimeout";
   public static final String MDS_PROPERTY_SECURID_INACTIVITY_TIMEOUT = "SecurID.InactivityTimeout";

  /** device cache */
  public static final String MDS_PROPERTY_DEVICE_CACHE_MAXSIZE = "application.devicestorage.cache.max";

  /**
   * Of the flow control keys from here down, only the IPPP byte limit (3), the IPPP timeout (4)
   * and the IPPP window size (no second argument) are registered; the rest get the string
   * fallback.
   */
  public static final String MDS_PROPERTY_SRPH_WINDOW_SIZE = "SRPH.queue.flowcontrol.window.size";
  public static final String MDS_PROPERTY_GME_WINDOW_SIZE = "GME.queue.flowcontrol.window.size";

  public static final String MDS_PROPERTY_GME_FLOW_CONTROL_TIMEOUT = "GME.queue.flowcontrol.timeout";

  public static final String MDS_PROPERTY_GME_FLOW_CONTROL_TIMEOUT_MIN = "GME.queue.flowcontrol.timeout.min";

  public static final String MDS_PROPERTY_GME_FLOW_CONTROL_TIMEOUT_MAX = "GME.queue.flowcontrol.timeout.max";

  public static final String MDS_PROPERTY_IPPP_MAX_KYBTES = "IPPP.connection.MaxNumberOfKBytesToSend";

  public static final String MDS_PROPERTY_IPPP_FLOW_CONTROL_TIMEOUT = "IPPP.queue.flowcontrol.timeout";

  public static final String MDS_PROPERTY_IPPP_FLOW_CONTROL_TIMEOUT_MIN = "IPPP.queue.flowcontrol.timeout.min";

  public static final String MDS_PROPERTY_IPPP_FLOW_CONTROL_TIMEOUT_MAX = "IPPP.queue.flowcontrol.timeout.max";

  public static final String MDS_PROPERTY_IPPP_WINDOW_SIZE = "IPPP.queue.flowcontrol.window.size";

  public static final String MDS_PROPERTY_IPPP_QUEUE_SENDING_MAX_SIZE = "IPPP.queue.sending.max.size";

  public static final String MDS_PROPERTY_SMP_FLOW_CONTROL_TIMEOUT = "SMP.queue.flowcontrol.timeout";

  public static final String MDS_PROPERTY_SMP_FLOW_CONTROL_TIMEOUT_MIN = "SMP.queue.flowcontrol.timeout.min";

  public static final String MDS_PROPERTY_SMP_FLOW_CONTROL_TIMEOUT_MAX = "SMP.queue.flowcontrol.timeout.max";

  public static final String MDS_PROPERTY_SMP_WINDOW_SIZE = "SMP.queue.flowcontrol.window.size";

  /** SMP Logging message length */
  public static final String MDS_PROPERTY_SMP_LOG_MSGLEN = "SMP.logging.msglen";

  /**
   * These push limits have no entry and get the string fallback.
   */
  public static final String MDS_PROPERTY_PUSH_SUSPENDED_FETCH_SIZE = "push.suspended.fetchsize";
  public static final String MDS_PROPERTY_PUSH_MAX_CONNECTIONS = "push.max.connections";
  public static final String MDS_PROPERTY_PUSH_MAX_QUEUED_CONNECTIONS = "push.max.QueuedConnections";

  /**
   * The URL is registered as a string with 100, user ID and password with 75, and the history
   * length is not registered.
   */
  public static final String MDS_PROPERTY_CENTRALIZED_MONITOR_URL = "CentralizedMonitor.URL";

  public static final String MDS_PROPERTY_CENTRALIZED_MONITOR_USERID = "CentralizedMonitor.UserID";

  public static final String MDS_PROPERTY_CENTRALIZED_MONITOR_PASSWORD = "CentralizedMonitor.Password";

  public static final String MDS_PROPERTY_CENTRALIZED_HISTORY_LENGTH_MINUTES = "CentralizedMonitor.HistoryLengthMinutes";


  /** property types by property name */
  private static final HashMap  mdsPropertyTypeMap_ = new HashMap();

  /**
   * These caches start null and are filled on first use during registration; they must stay
   * declared above the static blocks, because an explicit null initializer runs in textual order
   * and, placed below, would wipe the arrays already built.
   */
  private static String[] logValues = null;
  private static String[] logLabels = null;
  private static String[] layoutValues = null;
  private static String[] layoutLabels = null;
  private static String[] countryValues = null;
  private static String[] countryLabels = null;
  private static String[] languageValues = null;
  private static String[] languageLabels = null;
  /**
   * Replaced in the first static block by a sorted array holding one locale per display country,
   * which the country getters then read.
   */
  private static Locale[] availableLocales = null;

  // initialize the listing for available locales for logging filed
  static
  {
    // Takes every locale the runtime offers, before filtering and sorting.
    availableLocales = Locale.getAvailableLocales();
    // Sorts by display country name in the default locale using plain String order, so an accented
    // name starting above Z in Unicode sorts after names starting with Z.
    SortedMap countryMap = new TreeMap();
    for (int i=0; i<availableLocales.length; i++)
    {
      // Skips language-only locales, such as a bare language with no country, since their display
      // country is empty.
      if (availableLocales[i].getDisplayCountry().length() > 0)
      {
        // When two locales share a display country, put replaces the earlier value, so only the
        // later locale in the runtime's array is kept for that name.
        countryMap.put(availableLocales[i].getDisplayCountry(), availableLocales[i]);
      }
    }

    // save sorted available locales
    availableLocales = new Locale[countryMap.size()];
    // The array was sized to countryMap.size(), so walking every entry fills it exactly, in
    // ascending display-name order.
    int index = 0;
    for (Iterator it = countryMap.entrySet().iterator(); it.hasNext(); )
    {
      Map.Entry entry = (Map.Entry) it.next();
      availableLocales[index++] = (Locale) entry.getValue();
    }
  }

  /**
   * Runs after the locale block because static blocks execute in textual order; moving it above
   * would make getCountryValues read availableLocales before it is sorted and filtered.
   */
  static
  {
    /* Boolean properties. */
    mdsPropertyTypeMap_.put(MDS_PROPERTY_AUTHENTICATION_SUPPORT, new BooleanProperty(MDS_PROPERTY_AUTHENTICATION_SUPPORT));
    /* Integer properties. */
    mdsPropertyTypeMap_.put(MDS_PROPERTY_THREAD_POOL_NUMBER, new IntegerProperty(MDS_PROPERTY_THREAD_POOL_NUMBER));
      /* Boolean properties. */
    mdsPropertyTypeMap_.put(MDS_PROPERTY_COOKIE_SUPPORT, new BooleanProperty(MDS_PROPERTY_COOKIE_SUPPORT));
    // Each entry is keyed by the same constant passed to its constructor; putting a key twice
    // would keep only the later descriptor, since HashMap.put replaces the earlier value.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LDAP_COMPRESSION, new BooleanProperty(MDS_PROPERTY_LDAP_COMPRESSION));
    /* Boolean properties. */
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTPS_ALLOW_UNTRUSTED_SERVER, new BooleanProperty(MDS_PROPERTY_HTTPS_ALLOW_UNTRUSTED_SERVER));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_OCSP_USE_DEVICE_RESPONDERS, new BooleanProperty(MDS_PROPERTY_OCSP_USE_DEVICE_RESPONDERS));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_OCSP_USE_CERT_RESPONDERS, new BooleanProperty(MDS_PROPERTY_OCSP_USE_CERT_RESPONDERS));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_TLS_ALLOW_UNTRUSTED_SERVERS, new BooleanProperty(MDS_PROPERTY_TLS_ALLOW_UNTRUSTED_SERVERS));

    /* Boolean property. */
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IS_PUSH_SERVER_ENABLED, new BooleanProperty(MDS_PROPERTY_IS_PUSH_SERVER_ENABLED));
    /* Boolean property. */
    mdsPropertyTypeMap_.put(MDS_PROPERTY_PROXY_ENABLED, new BooleanProperty(MDS_PROPERTY_PROXY_ENABLED));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_PROXY_AUTO_CONFIG_ENABLED,  new BooleanProperty(MDS_PROPERTY_PROXY_AUTO_CONFIG_ENABLED));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_STATISITICS_BACKFILL, new BooleanProperty(MDS_PROPERTY_STATISITICS_BACKFILL));

    // Logging.access.xml is absent from this list and so falls through to the string fallback.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_IPPP, new BooleanProperty(MDS_PROPERTY_LOGGING_IPPP));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_UDP, new BooleanProperty(MDS_PROPERTY_LOGGING_UDP));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_GME, new BooleanProperty(MDS_PROPERTY_LOGGING_GME));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_SRP, new BooleanProperty(MDS_PROPERTY_LOGGING_SRP));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_SMP, new BooleanProperty(MDS_PROPERTY_LOGGING_SMP));
    
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_ACCESS, new BooleanProperty(MDS_PROPERTY_LOGGING_ACCESS));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_ACCESS_PIN, new BooleanProperty(MDS_PROPERTY_LOGGING_ACCESS_PIN));
    
    // One boolean per handler logging key, seven in all, the same count as the handler logging bit
    // constants.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_HTTP, new BooleanProperty(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_HTTP));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_HTTP_VERBOSE, new BooleanProperty(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_HTTP_VERBOSE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_TLS, new BooleanProperty(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_TLS));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_OCSP, new BooleanProperty(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_OCSP));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_LDAP, new BooleanProperty(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_LDAP));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_CRL, new BooleanProperty(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_CRL));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_PGP, new BooleanProperty(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_PGP));

    /* Boolean properties. */
    mdsPropertyTypeMap_.put(MDS_PROPERTY_DB_POOL, new BooleanProperty(MDS_PROPERTY_DB_POOL));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_PUSH_USE_DB, new BooleanProperty(MDS_PROPERTY_PUSH_USE_DB));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SECURID_ENABLED, new BooleanProperty(MDS_PROPERTY_SECURID_ENABLED));
    /* boolean for useChannel*/
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IPPP_USE_CHANNEL, new BooleanProperty(MDS_PROPERTY_IPPP_USE_CHANNEL));
    // Ends the boolean group; every key put before here, apart from the thread pool number, is a
    // BooleanProperty.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_COOKIE_CHECK_SPECIAL_DOMAIN, new BooleanProperty(MDS_PROPERTY_COOKIE_CHECK_SPECIAL_DOMAIN));

    // Integer descriptors take an optional second argument; across this block the values 1, 2, 3
    // and 4 are used, and its meaning lies in IntegerProperty.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IPPP_QUEUESIZE, new IntegerProperty(MDS_PROPERTY_IPPP_QUEUESIZE, 3));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_AUTHENTICATION_TIMEOUT, new IntegerProperty(MDS_PROPERTY_AUTHENTICATION_TIMEOUT, 4));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTP_PROXY_PORT, new IntegerProperty(MDS_PROPERTY_HTTP_PROXY_PORT, 1));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTPS_PROXY_PORT, new IntegerProperty(MDS_PROPERTY_HTTPS_PROXY_PORT, 1));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTP_DEVICE_CONNECTION_TIMEOUT, new IntegerProperty(MDS_PROPERTY_HTTP_DEVICE_CONNECTION_TIMEOUT, 4));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTP_SERVER_CONNECTION_TIMEOUT, new IntegerProperty(MDS_PROPERTY_HTTP_SERVER_CONNECTION_TIMEOUT, 4));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTP_CONN_MAX_REDIRECT, new IntegerProperty(MDS_PROPERTY_HTTP_CONN_MAX_REDIRECT, 2));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IPPP_MAX_KYBTES, new IntegerProperty(MDS_PROPERTY_IPPP_MAX_KYBTES, 3));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IPPP_FLOW_CONTROL_TIMEOUT, new IntegerProperty(MDS_PROPERTY_IPPP_FLOW_CONTROL_TIMEOUT, 4));
    // Built without a second argument, as are the thread pool number, BesID and the proxy script
    // cache time.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IPPP_WINDOW_SIZE, new IntegerProperty(MDS_PROPERTY_IPPP_WINDOW_SIZE));

    // Every key named as a port here passes 1, except improxy.port, which passes 3.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SRP_PORT, new IntegerProperty(MDS_PROPERTY_SRP_PORT, 1));

    mdsPropertyTypeMap_.put(MDS_PROPERTY_WEBSERVER_LISTEN_PORT, new IntegerProperty(MDS_PROPERTY_WEBSERVER_LISTEN_PORT, 1));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LDAP_DEFAULT_PORT, new IntegerProperty(MDS_PROPERTY_LDAP_DEFAULT_PORT, 1));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LDAP_DEFAULT_LIMIT, new IntegerProperty(MDS_PROPERTY_LDAP_DEFAULT_LIMIT, 2));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_WEBSERVER_LISTEN_SSL_PORT, new IntegerProperty(MDS_PROPERTY_WEBSERVER_LISTEN_SSL_PORT, 1));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_WEBSERVER_PROXY_LISTEN_SSL_PORT, new IntegerProperty(MDS_PROPERTY_WEBSERVER_PROXY_LISTEN_SSL_PORT, 1));

    // The cycle timer and statistics durations all pass 3.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_DB_CYCLETIMER, new IntegerProperty(MDS_PROPERTY_DB_CYCLETIMER, 3));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_STATISITICS_HISTORY_DAYS, new IntegerProperty(MDS_PROPERTY_STATISITICS_HISTORY_DAYS, 3));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_STATISITICS_INTERVAL_MINUTES, new IntegerProperty(MDS_PROPERTY_STATISITICS_INTERVAL_MINUTES, 3));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_STATISITICS_SAVE_MINUTES, new IntegerProperty(MDS_PROPERTY_STATISITICS_SAVE_MINUTES, 3));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_STATISITICS_MEMORY_HOURS, new IntegerProperty(MDS_PROPERTY_STATISITICS_MEMORY_HOURS, 3));
    // Numeric descriptor for the ID, while the matching server name is a string descriptor with
    // 256.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_BES_ID, new IntegerProperty(MDS_PROPERTY_BES_ID));

    /* current host name is a string property. */
    mdsPropertyTypeMap_.put(MDS_PROPERTY_CURRENT_HOST_NAME, new StringLengthProperty(MDS_PROPERTY_CURRENT_HOST_NAME));

    mdsPropertyTypeMap_.put(MDS_PROPERTY_WEBSERVER_SERVLET_PUSH_PORT, new IntegerProperty(MDS_PROPERTY_WEBSERVER_SERVLET_PUSH_PORT, 1));

    /* SMP properties */
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SMP_LISTEN_PORT, new IntegerProperty(MDS_PROPERTY_SMP_LISTEN_PORT,1));
    // TON and NPI both pass 2.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SMP_ADDRESS_TON, new IntegerProperty(MDS_PROPERTY_SMP_ADDRESS_TON,2));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SMP_ADDRESS_NPI, new IntegerProperty(MDS_PROPERTY_SMP_ADDRESS_NPI,2));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_TIMER, new IntegerProperty(MDS_PROPERTY_LOGGING_TIMER, 3));

    // The handler logging mask key is registered as an integer with 2, separate from the seven
    // per-handler boolean flags.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER, new IntegerProperty(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER, 2));

    mdsPropertyTypeMap_.put(MDS_PROPERTY_PUSH_TIMER_DELAY, new IntegerProperty(MDS_PROPERTY_PUSH_TIMER_DELAY, 3));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_PUSH_MESSAGE_MAX_AGE, new IntegerProperty(MDS_PROPERTY_PUSH_MESSAGE_MAX_AGE, 3));

    /* SRP capability */
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SRP_CAPABILITY, new IntegerProperty(MDS_PROPERTY_SRP_CAPABILITY, 2));

    // Built without a second argument, unlike the other proxy integers.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_PROXY_AUTO_CONFIG_SCRIPT_CACHE_TIME, new IntegerProperty(MDS_PROPERTY_PROXY_AUTO_CONFIG_SCRIPT_CACHE_TIME));

    // The log file size is an integer with 3.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_FILE_SIZE, new IntegerProperty(MDS_PROPERTY_LOGGING_FILE_SIZE,3));

    /* for SecurID properties*/
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SECURID_TIMEOUT, new IntegerProperty(MDS_PROPERTY_SECURID_TIMEOUT, 3));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SECURID_INACTIVITY_TIMEOUT, new IntegerProperty(MDS_PROPERTY_SECURID_INACTIVITY_TIMEOUT, 3));


    // Both attachment port keys pass 1, like the other port keys.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_ATTACHMENT_SERVER_RQP, new IntegerProperty(MDS_PROPERTY_ATTACHMENT_SERVER_RQP,1));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_ATTACHMENT_SERVER_ASP, new IntegerProperty(MDS_PROPERTY_ATTACHMENT_SERVER_ASP,1));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_ATTACHMENT_SERVER_TIMEOUT, new IntegerProperty(MDS_PROPERTY_ATTACHMENT_SERVER_TIMEOUT,3));


    mdsPropertyTypeMap_.put(MDS_PROPERTY_COOKIE_DOMAIN_CACHE_TIME, new IntegerProperty(MDS_PROPERTY_COOKIE_DOMAIN_CACHE_TIME,2));


    // String descriptors from here pass a second number ranging from 16 to 1024 across the block.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_WEBSERVER_LISTEN_HOST, new StringLengthProperty(MDS_PROPERTY_WEBSERVER_LISTEN_HOST, 64));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTP_PROXY_HOST, new StringLengthProperty(MDS_PROPERTY_HTTP_PROXY_HOST, 64));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_PROXY_AUTO_CONFIG_URL, new StringLengthProperty(MDS_PROPERTY_PROXY_AUTO_CONFIG_URL, 128));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SRP_AUTHENTICATION_STRING, new StringLengthProperty(MDS_PROPERTY_SRP_AUTHENTICATION_STRING, 128));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SRP_INETADDRESS, new StringLengthProperty(MDS_PROPERTY_SRP_INETADDRESS, 64));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_STATUS_PROVIDERS_OCSP_RESPONDER_DEFAULT, new StringLengthProperty(MDS_PROPERTY_STATUS_PROVIDERS_OCSP_RESPONDER_DEFAULT, 128));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LDAP_DEFAULT_SERVER, new StringLengthProperty(MDS_PROPERTY_LDAP_DEFAULT_SERVER, 64));
    // Registered with 1024, the largest string number used, shared with the CRL and PGP URLs.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LDAP_DEFAULT_QUERY, new StringLengthProperty(MDS_PROPERTY_LDAP_DEFAULT_QUERY, 1024));
    /* ACL Properties */
    mdsPropertyTypeMap_.put(MDS_PROPERTY_ACL_AUTHORIZATION_DATASTORE, new StringLengthProperty(MDS_PROPERTY_ACL_AUTHORIZATION_DATASTORE, 128));

    // User and password both pass 32.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_PROXY_USER, new StringLengthProperty(MDS_PROPERTY_PROXY_USER, 32));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_PROXY_PASSWORD, new StringLengthProperty(MDS_PROPERTY_PROXY_PASSWORD, 32));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_BES_SERVER_NAME, new StringLengthProperty(MDS_PROPERTY_BES_SERVER_NAME, 256));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SRP_UID, new StringLengthProperty(MDS_PROPERTY_SRP_UID, 64));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SMP_AUTHENTICATION, new StringLengthProperty(MDS_PROPERTY_SMP_AUTHENTICATION, 75));
    // Passes 16, the smallest string number in the map.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SMP_SYSTEM_ID, new StringLengthProperty(MDS_PROPERTY_SMP_SYSTEM_ID, 16));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_CENTRALIZED_MONITOR_URL, new StringLengthProperty(MDS_PROPERTY_CENTRALIZED_MONITOR_URL, 100));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_CENTRALIZED_MONITOR_USERID, new StringLengthProperty(MDS_PROPERTY_CENTRALIZED_MONITOR_USERID, 75));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_CENTRALIZED_MONITOR_PASSWORD, new StringLengthProperty(MDS_PROPERTY_CENTRALIZED_MONITOR_PASSWORD, 75));
    /* Lenghth 1024 string */
    mdsPropertyTypeMap_.put(MDS_PROPERTY_CRL_DEFAULT_URL, new StringLengthProperty(MDS_PROPERTY_CRL_DEFAULT_URL, 1024));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_PGP_DEFAULT_URL, new StringLengthProperty(MDS_PROPERTY_PGP_DEFAULT_URL, 1024));
    /* File length string*/
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_FILE_LOCATION, new StringLengthProperty(MDS_PROPERTY_LOGGING_FILE_LOCATION, 75));
    // All four log file and log location strings pass 75.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_FILE_NAME, new StringLengthProperty(MDS_PROPERTY_LOGGING_FILE_NAME, 75));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_UDP_LOCATION, new StringLengthProperty(MDS_PROPERTY_LOGGING_UDP_LOCATION, 75));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_TCP_LOCATION, new StringLengthProperty(MDS_PROPERTY_LOGGING_TCP_LOCATION, 75));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_ATTACHMENT_SERVER, new StringLengthProperty(MDS_PROPERTY_ATTACHMENT_SERVER, 256));
    // Each call after the first gets the cached arrays, so all four log level options share one
    // value array and one label array; index i of values pairs with index i of labels.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_FILE_LOG_LEVEL, new IntegerOption(MDS_PROPERTY_LOGGING_FILE_LOG_LEVEL, getLogLevelValues(), getLogLevelLabels(), false));
    // The three layout choices share the same cached four-entry arrays.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_FILE_LAYOUT, new ChoiceProperty(MDS_PROPERTY_LOGGING_FILE_LAYOUT, getLayoutValues(), getLayoutLabels(), false));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_UDP_LOG_LEVEL, new IntegerOption(MDS_PROPERTY_LOGGING_UDP_LOG_LEVEL, getLogLevelValues(), getLogLevelLabels(), false));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_UDP_LAYOUT, new ChoiceProperty(MDS_PROPERTY_LOGGING_UDP_LAYOUT, getLayoutValues(), getLayoutLabels(), false));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_TCP_LOG_LEVEL, new IntegerOption(MDS_PROPERTY_LOGGING_TCP_LOG_LEVEL, getLogLevelValues(), getLogLevelLabels(), false));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_TCP_LAYOUT, new ChoiceProperty(MDS_PROPERTY_LOGGING_TCP_LAYOUT, getLayoutValues(), getLayoutLabels(), false));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_CONSOLE_LOG_LEVEL, new IntegerOption(MDS_PROPERTY_LOGGING_CONSOLE_LOG_LEVEL, getLogLevelValues(), getLogLevelLabels(), false));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_NT_EVENT_LOG_LEVEL, new IntegerOption(MDS_PROPERTY_LOGGING_NT_EVENT_LOG_LEVEL, getLogLevelValues(), getLogLevelLabels(), false));
    // Uses the fixed two-language lists, not the locale data gathered above.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_LOCALE_LANGUAGE, new ChoiceProperty(MDS_PROPERTY_LOGGING_LOCALE_LANGUAGE, getLanguageValues(), getLanguageLabels(), false));
    // Reads availableLocales, so the locale block must already have run; values and labels line up
    // because both getters walk the same sorted array.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_LOCALE_COUNTRY, new ChoiceProperty(MDS_PROPERTY_LOGGING_LOCALE_COUNTRY, getCountryValues(), getCountryLabels(), false));


    // BBIM
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_HOST, new StringLengthProperty(MDS_PROPERTY_IMPROXY_HOST, 64));
    // Passes 3 rather than the 1 used by the other port keys.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_PORT, new IntegerProperty(MDS_PROPERTY_IMPROXY_PORT, 3));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_LOGGING_BBIM, new BooleanProperty(MDS_PROPERTY_IMPROXY_LOGGING_BBIM));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_SHOW_MOBILE_STATUS, new BooleanProperty(MDS_PROPERTY_IMPROXY_SHOW_MOBILE_STATUS));
    // The only registration with two numeric arguments.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_TRANSPORT, new IntegerProperty(MDS_PROPERTY_IMPROXY_TRANSPORT, 1, 3));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_TYPE, new StringLengthProperty(MDS_PROPERTY_IMPROXY_TYPE, 32));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_LCS_USER_DEFAULT_DOMAIN, new StringLengthProperty(MDS_PROPERTY_IMPROXY_LCS_USER_DEFAULT_DOMAIN, 64));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_INACTIVITY_TIMEOUT, new IntegerProperty(MDS_PROPERTY_IMPROXY_INACTIVITY_TIMEOUT, 3));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_MAXSESSIONS, new IntegerProperty(MDS_PROPERTY_IMPROXY_MAXSESSIONS, 3));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_IDLETIMEOUT, new IntegerProperty(MDS_PROPERTY_IMPROXY_IDLETIMEOUT, 3));
  }

  /**
   * Builds the seven log level codes on first call and returns the same cached array afterward; it
   * runs only while this class initializes, so no other thread can race the null check.
   */
  private static String[] getLogLevelValues()
  {
    if(logValues == null)
    {
      logValues = new String[7];
      // The code -1 sits at index 0 and pairs with the NONE label, and 5 sits at index 6 and pairs
      // with the developer debug label.
      logValues[0] = "-1";
      logValues[1] = "0";
      logValues[2] = "1";
      logValues[3] = "2";
      logValues[4] = "3";
      logValues[5] = "4";
      logValues[6] = "5";
    }
    return logValues;
  }

  /**
   * Resolves labels through SharedLogger.getResource on first call only, so their text is fixed at
   * class-load time and later changes to that lookup are not reflected.
   */
  private static String[] getLogLevelLabels()
  {
    if(logLabels == null)
    {
      logLabels = new String[7];
      // Index order must match getLogLevelValues, since the options pair values and labels by
      // position.
      logLabels[0] = SharedLogger.getResource("NONE_LOG_LEVEL_LABEL");
      logLabels[1] = SharedLogger.getResource("EVENT_LOG_LEVEL_LABEL");
      logLabels[2] = SharedLogger.getResource("ERROR_LOG_LEVEL_LABEL");
      logLabels[3] = SharedLogger.getResource("WARNING_LOG_LEVEL_LABEL");
      logLabels[4] = SharedLogger.getResource("INFO_LOG_LEVEL_LABEL");
      logLabels[5] = SharedLogger.getResource("DEBUG_LOG_LEVEL_LABEL");
      logLabels[6] = SharedLogger.getResource("DEVELOPER_DEBUG_LOG_LEVEL_LABEL");
    }
    return logLabels;
  }

  /**
   * Stores the four layout codes exactly as written, lowercase for the first two and uppercase for
   * the last two.
   */
  private static String[] getLayoutValues()
  {
    if(layoutValues == null)
    {
      layoutValues = new String[4];
      layoutValues[0] = "mds";
      layoutValues[1] = "bes";
      layoutValues[2] = "HTML";
      layoutValues[3] = "XML";
    }
    return layoutValues;
  }

  /**
   * Labels come from the shared resource lookup in the same index order as getLayoutValues.
   */
  private static String[] getLayoutLabels()
  {
    if(layoutLabels == null)
    {
      layoutLabels = new String[4];
      layoutLabels[0] = SharedLogger.getResource("DEFAULT_LAYOUT_LABEL");
      layoutLabels[1] = SharedLogger.getResource("BES_LAYOUT_LABEL");
      layoutLabels[2] = SharedLogger.getResource("HTML_LAYOUT_LABEL");
      layoutLabels[3] = SharedLogger.getResource("XML_LAYOUT_LABEL");
    }
    return layoutLabels;
  }

  /**
   * Fixed to two language codes, independent of the locales the runtime offers.
   */
  private static String[] getLanguageValues()
  {
    if(languageValues == null)
    {
      languageValues = new String[2];
      languageValues[0] = "en";
      languageValues[1] = "fr";
    }
    return languageValues;
  }

  /**
   * The second label contains a non-ASCII character, so the source must be compiled with the
   * encoding it was saved in.
   */
  private static String[] getLanguageLabels()
  {
    if(languageLabels == null)
    {
      languageLabels = new String[2];
      languageLabels[0] = "English";
      languageLabels[1] = "Français";
    }
    return languageLabels;
  }

  /**
   * Builds a leading empty entry followed by each sorted locale's country code; with two sorted
   * locales for Austria and Belgium this gives "", "AT", "BE".
   */
  private static String[] getCountryValues()
  {
    if(countryValues == null)
    {
      Vector temp = new Vector();
      // The empty first value lines up with the default-country label at index 0 of
      // getCountryLabels.
      temp.add("");
      for (int i=0; i<availableLocales.length; i++)
      {
        // Uses the same order as getCountryLabels, so position k + 1 in both arrays describes
        // availableLocales[k].
        temp.add(availableLocales[i].getCountry());
      }
      countryValues = new String[temp.size()];
      // A pre-sized target array is filled in place, so countryValues holds every collected code.
      temp.toArray(countryValues);
    }
    return countryValues;
  }

  /**
   * Mirrors getCountryValues; for the Austria and Belgium example the result is the default label,
   * "Austria", "Belgium".
   */
  private static String[] getCountryLabels()
  {
    if(countryLabels == null)
    {
      Vector temp = new Vector();
      // A resource string stands at index 0 to pair with the empty country value.
      temp.add(SharedLogger.getResource("DEFAULT_LOCALE_COUNTRY"));
      for (int i=0; i<availableLocales.length; i++)
      {
        // Uses the same default-locale display name that sorted the locales, so labels appear in
        // alphabetical order.
        temp.add(availableLocales[i].getDisplayCountry());
      }
      countryLabels = new String[temp.size()];
      temp.toArray(countryLabels);
    }
    return countryLabels;
  }

  /**
   * Get the most basic object that represents an the properties of the specified key.
   * Keys without a registered type get a plain string property.
   * @param key the property name
   * @return a properly typed MDS property object
   */
  public static MDSProperty getMDSProperty(String key)
  {
    // Exact-string lookup, so a name differing only in case finds no entry.
    MDSProperty property = (MDSProperty)mdsPropertyTypeMap_.get(key);
    // An unregistered name, or a null key, finds nothing and takes this branch.
    if(property == null)
    {
      // Built fresh on each call for a name with no registered type.
      return new StringLengthProperty(key, true);
    }
    else
    {
      // Hands back the result of copy() rather than the map entry itself, so callers do not
      // receive the shared instance created at class initialization.
      return property.copy();
    }
  }

}
