package net.rim.shared.service.admin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import net.rim.ippp.admin.BaseOption;
import net.rim.ippp.admin.BooleanOption;
import net.rim.ippp.admin.IntOption;
import net.rim.ippp.admin.IntRangeOption;
import net.rim.ippp.admin.LengthOption;
import net.rim.ippp.admin.MdsProperty;
import net.rim.shared.SharedLogger;

/**
 * This class provides a number of static constants defining various
 * types of MDS Properties, format and limits. It also has a factory
 * style function for getting a named property.
 */
public class MDSPropertyFactory
{ 
    /**
     * Property to enable/disable AuthenticationSupport 
     */
    public static final String MDS_PROPERTY_AUTHENTICATION_SUPPORT = "application.handler.http.AuthenticationSupport";
    /**
     * Property to enable/disable CookieSupport
     */
    public static final String MDS_PROPERTY_COOKIE_SUPPORT = "application.handler.http.CookieSupport";
    /**
     * Property for enabling logging of Cookies received and sent out.
     */
    public static final String MDS_PROPERTY_COOKIE_DEBUG ="application.handler.http.CookieDebug";
    /**
     * Property to set the time of saving special domain in cache
     */
    public static final String MDS_PROPERTY_COOKIE_DOMAIN_CACHE_TIME = "application.handler.http.CookieDomainCacheTime";
    /**
     * Property to enable/disable the cookie checker of Special Domain 
     */
    public static final String MDS_PROPERTY_COOKIE_CHECK_SPECIAL_DOMAIN = "application.handler.http.CookieCheckSpecialDomain";
    /**
     * Property to enable/disable AllowUntrustedServer
     */
    public static final String MDS_PROPERTY_HTTPS_ALLOW_UNTRUSTED_SERVER = "application.handler.https.allowUntrustedServer";
    /**
     * Property to enable/disable UseDeviceResponders
     */
    public static final String MDS_PROPERTY_OCSP_USE_DEVICE_RESPONDERS = "application.handler.StatusProviders.OCSP.UseDeviceResponders";
    /**
     * Property to enable/disable UseCertResponders
     */
    public static final String MDS_PROPERTY_OCSP_USE_CERT_RESPONDERS = "application.handler.StatusProviders.OCSP.UseCertResponders";
    /**
     * Property to enable/disable AllowUntrustedServer
     */
    public static final String MDS_PROPERTY_TLS_ALLOW_UNTRUSTED_SERVERS = "application.handler.tls.allowUntrustedServer";
    /**
     * Property to enable/disable WebServer PushServer
     */
    public static final String MDS_PROPERTY_IS_PUSH_SERVER_ENABLED = "WebServer.PushServerEnabled";
    /**
     * Property to set the thread pool size
     */
    public static final String MDS_PROPERTY_THREAD_POOL_NUMBER = "ThreadPool.NumberOfThreads";
    /**
     * Property to set the size of the packet queue
     */
    public static final String MDS_PROPERTY_IPPP_QUEUESIZE = "IPPP.Request.queuesize";
    /**
     * Property to set the expiry date of DevCache entries of Attention Equalization
     */
    public static final String MDS_PROPERTY_FORCE_EXPIRY_AFTER = "application.cache.expiry.after.hours";
    /**
     * Property to enable/disable Proxy
     */
    public static final String MDS_PROPERTY_PROXY_ENABLED = "application.handler.http.proxyEnabled";
    /**
     * Property to enable/disable Proxy Auto Config Script 
     */
    public static final String MDS_PROPERTY_PROXY_AUTO_CONFIG_ENABLED = "application.handler.http.proxyAutoConfig";
    /**
     * Property to set the URL for the PAC script
     */
    public static final String MDS_PROPERTY_PROXY_AUTO_CONFIG_URL = "application.handler.http.proxyAutoConfigURL";
    /**
     * Property to set the time for retaining the script in cache
     */
    public static final String MDS_PROPERTY_PROXY_AUTO_CONFIG_SCRIPT_CACHE_TIME = "application.handler.http.proxyAutoConfig.ScriptCacheTime";
    /**
     * Property which tells us whether we should use the SUN JRE to support PAC
     * URLs on non TS JRE JVMs
     */
    public static final String MDS_PROPERTY_PROXY_AUTO_CONFIG_USE_SUN_JRE = "application.handler.http.proxyAutoConfig.useSunJRE";
    /**
     * Property to set the time delay for BasicAuthentication
     */
    public static final String MDS_PROPERTY_AUTHENTICATION_TIMEOUT = "application.handler.http.AuthenticationTimeout";
    /**
     * Property to set the PROXY PORT port number
     */
    public static final String MDS_PROPERTY_HTTP_PROXY_PORT = "application.handler.http.proxyPort";
    /**
     * Property to set the PROXY PORT port number
     */
    public static final String MDS_PROPERTY_HTTPS_PROXY_PORT = "application.handler.https.proxyPort";
    /**
     * Property to set the list of HTTPS Ports for TLS
     */
    public static final String MDS_PROPERTY_HTTPS_PORTS = "application.handler.https.ports";
    /**
     * Property to set the time delay for the device side
     */
    public static final String MDS_PROPERTY_HTTP_DEVICE_CONNECTION_TIMEOUT = "application.handler.http.device.connection.timeout";
    /**
     * Property to set the time delay for the server side
     */
    public static final String MDS_PROPERTY_HTTP_SERVER_CONNECTION_TIMEOUT = "application.handler.http.server.connection.timeout";
    
    /**
     * Property to set the output buffer size
     */
    public static final String MDS_PROPERTY_HTTP_OUTPUT_BUFFER_SIZE = "application.handler.http.outputbuffer.size";
    /**
     * Property to enable/disable Redirect
     */
    public static final String MDS_PROPERTY_HTTP_MDS_REDIRECT = "application.handler.http.handleRedirect";
    /**
     * Property to set the maximum number of KBytes for IPPP chunking
     */
    public static final String MDS_PROPERTY_IPPP_MAX_KYBTES = "IPPP.connection.MaxNumberOfKBytesToSend";
    /**
     * Property for flow control.
     */
    public static final String MDS_PROPERTY_YAHOO_FLOW_CONTROL_TIMEOUT = "YHO.queue.flowcontrol.timeout";
    /**
     * Property for flow control.
     */
    public static final String MDS_PROPERTY_IPPP_FLOW_CONTROL_TIMEOUT = "IPPP.queue.flowcontrol.timeout";
    /**
     * Property for minimum flow control.
     */
    public static final String MDS_PROPERTY_IPPP_FLOW_CONTROL_TIMEOUT_MIN = "IPPP.queue.flowcontrol.timeout.min";
    /**
     * Property for maximum flow control.
     */
    public static final String MDS_PROPERTY_IPPP_FLOW_CONTROL_TIMEOUT_MAX = "IPPP.queue.flowcontrol.timeout.max";
    /**
     * Property to determine the maximum send queue size before the connection is terminated.
     */
    public static final String MDS_PROPERTY_IPPP_QUEUE_SENDING_MAX_SIZE = "IPPP.queue.sending.max.size";
    /**
     * Property for window size.
     */
    public static final String MDS_PROPERTY_IPPP_WINDOW_SIZE = "IPPP.queue.flowcontrol.window.size";
    /**
     * Property to set the port for SRP
     */
    public static final String MDS_PROPERTY_SRP_PORT = "SRP.Port";
    /**
     * Property to set the asynchronous Request-Response
     */
    public static final String MDS_PROPERTY_WEBSERVER_LISTEN_PORT = "WebServer.listen.port";
    /**
     * The port MDS should listen to for SSL
     */
    public static final String MDS_PROPERTY_WEBSERVER_LISTEN_SSL_PORT = "WebServer.listen.sslport";
    /**
     * The port used by the HTTP Proxy File Server to support SSL
     */
    public static final String MDS_PROPERTY_WEBSERVER_PROXY_LISTEN_SSL_PORT = "WebServerProxy.listen.sslport";
    /**
     * Property to set the database cycle time
     */
    public static final String MDS_PROPERTY_DB_CYCLETIMER = "Database.DBCycleTimer";
    /**
     * The property to use to set the database type used.
     */
    public static final String MDS_PROPERTY_DB_DBMS = "Database.DBMS";
    /**
     * The value used to set the database to SQL Server (for the Database.DBMS property)
     */
    public static final String MDS_PROPERTY_DB_DBMS_VALUE_SQLSERVER = "SQLServer";
    /**
     * The value used to set the database to DB2 (for the Database.DBMS property)
     */
    public static final String MDS_PROPERTY_DB_DBMS_VALUE_DB2 = "DB2";
    /**
     * The property to use in defining database url
     */
    public static final String MDS_PROPERTY_DB_URL = "Database.URL";
    /**
     * The property to use in defining the database server name
     */
    public static final String MDS_PROPERTY_DB_SERVERNAME = "Database.ServerName";
    /**
     * The property to use in defining the database name
     */
    public static final String MDS_PROPERTY_DB_DATABASENAME = "Database.DatabaseName";
    /**
     * The property to use in defining the DB2 Schema (DB2 only)
     */
    public static final String MDS_PROPERTY_DB_DB2SCHEMA = "Database.DB2Schema";
    /**
     * The property to use in defining the DB2 Port (DB2 only)
     */
    public static final String MDS_PROPERTY_DB_DB2PORT = "Database.DB2Port";
    /**
     * Property storing database URL Template
     */
    public static final String MDS_PROPERTY_DB_URL_TEMPLATE = "Database.URL.Template";
    /**
     * Property pointing DB for server push
     */
    public static final String MDS_PROPERTY_PUSH_USE_DB = "Push.Use.Database";
    /**
     * Property containing complete connection url.
     */
    public static final String MDS_PROPERTY_PUSH_DB_URL = "Push.Database.URL";
    /**
     * Property to use in defining database server name.
     */
    public static final String MDS_PROPERTY_PUSH_DB_SERVERNAME = "Push.Database.ServerName";
    /**
     * Property to use in defining database name.
     */
    public static final String MDS_PROPERTY_PUSH_DB_DATABASENAME = "Push.Database.DatabaseName";
    /**
     * Property storing database URL Template.
     */
    public static final String MDS_PROPERTY_PUSH_DB_URL_TEMPLATE = "Push.Database.URL.Template";
    /**
     * Property containing init SSL switch.
     */
    public static final String MDS_PROPERTY_PUSH_INIT_SSL = "Push.InitSSL";
    /**
     * Property storing database driver
     */
    public static final String MDS_PROPERTY_DB_DRIVER = "Database.Driver";
    /**
     * Property storing push database driver
     */
    public static final String MDS_PROPERTY_PUSH_DB_DRIVER = "Push.Database.Driver";
    /**
     * Property storing database user name
     */
    public static final String MDS_PROPERTY_DB_USERID = "Database.UserID";
    /**
     * Property storing database user name
     */
    public static final String MDS_PROPERTY_PUSH_DB_USERID = "Push.Database.UserID";
    /**
     * Property storing database password
     */
    public static final String MDS_PROPERTY_DB_PASSWORD = "Database.Password";
    /**
     * Property storing push database password
     */
    public static final String MDS_PROPERTY_PUSH_DB_PASSWORD = "Push.Database.Password";
    /**
     * Property storing database test sql
     */
    public static final String MDS_PROPERTY_DB_CONNECTION_TEST_SQL = "Database.ConnectionTestSQL";
    /**
     * Property storing push database test sql
     */
    public static final String MDS_PROPERTY_PUSH_DB_CONNECTION_TEST_SQL = "Push.Database.ConnectionTestSQL";
    /**
     * Database pool
     */
    public static final String MDS_PROPERTY_DB_POOL = "Database.pool";
    /**
     * Database pool size
     */
    public static final String MDS_PROPERTY_DB_POOL_SIZE = "Database.pool.size";
    /**
     * Database logging property.  True means if the database logging
     * should be switched on to capture the number of connections, statements
     * & resultset objects which are not closed.
     */
    public static final String MDS_PROPERTY_DB_LOGGING = "Database.logging";
    /**
     * System Property to indicate the IDs of the BES that handles a specific user
     */
    public static final String MDS_PROPERTY_BES_ID = "BesID";
    /**
     * System Property to indicate the IDs of the MDS currently running
     */
    public static final String MDS_PROPERTY_MDS_ID = "MdsID";
    /**
     * Variable which is the host name on which an installer is running
     */
    public static final String MDS_PROPERTY_CURRENT_HOST_NAME = "CurrentHostName";
    /**
     * The max number of threads associated with push socket
     */
    public static final String MDS_PROPERTY_ONE_THREAD = "push.onethread";
    /**
     * The tcp port on which the web services are
     */
    public static final String MDS_PROPERTY_WEBSERVER_SERVLET_PUSH_PORT = "IPPP.push.listen.tcp.port";
    /**
     * size of the statistics history 
     */
    public static final String MDS_PROPERTY_STATISITICS_HISTORY_DAYS ="Statistics.HistorySizeDays";
    /**
     * Statistics Interval Length
     */
    public static final String MDS_PROPERTY_STATISITICS_INTERVAL_MINUTES ="Statistics.IntervalLengthMinutes";
    /**
     * Statistics Save Interval Length
     */
    public static final String MDS_PROPERTY_STATISITICS_SAVE_MINUTES ="Statistics.SaveIntervalLengthMinutes";
    /**
     * statistics memory size
     */
    public static final String MDS_PROPERTY_STATISITICS_MEMORY_HOURS ="Statistics.MemorySizeHours";
    /**
     * determines whether we will save the statistics for time periods when
     * the MDS is not running.
     */
    public static final String MDS_PROPERTY_STATISITICS_BACKFILL ="Statistics.Backfill";
    /**
     * The property to set the maximum number of redirect in HTTP connection
     */
    public static final String MDS_PROPERTY_HTTP_CONN_MAX_REDIRECT = "Http.conn.maxNumOfRedirect";
    /**
     * The access control mask - used to define how the application server handles access control.
     */
    public static final String MDS_PROPERTY_ACL_MASK = "ACL.Mask";
    /**
     * The host on which the web server should be started
     */
    public static final String MDS_PROPERTY_WEBSERVER_LISTEN_HOST = "WebServer.listen.host";
    /**
     * The host on which the internal web server should be started
     */
    public static final String MDS_PROPERTY_WEBSERVER_SERVLET_PUSH_HOST = "WebServer.servlet.push.host";
    /**
     * Property to set the HOST name we connect to
     */
    public static final String MDS_PROPERTY_HTTP_PROXY_HOST = "application.handler.http.proxyHost";
    /**
     * Property to set the Authentication String
     */
    public static final String MDS_PROPERTY_SRP_AUTHENTICATION_STRING = "SRP.AuthenticationString";
    /**
     * Property to set the adapted inet address
     */
    public static final String MDS_PROPERTY_SRP_INETADDRESS = "SRP.InetAddress";
    /**
     * Property of OCSP Responder Default URL.
     */
    public static final String MDS_PROPERTY_STATUS_PROVIDERS_OCSP_RESPONDER_DEFAULT = "application.handler.StatusProviders.OCSP.Responder.Default";
    /**
     * Property for LDAP default server.
     */
    public static final String MDS_PROPERTY_LDAP_DEFAULT_SERVER =
        "application.handler.ldap.DEFAULT_SERVER";
    /**
     * Property for LDAP default query.
     */
    public static final String MDS_PROPERTY_LDAP_DEFAULT_QUERY =
        "application.handler.ldap.DEFAULT_QUERY";
    /**
     * Property for LDAP Compression
     */
    public static final String MDS_PROPERTY_LDAP_COMPRESSION =
        "application.handler.ldap.COMPRESSION";

    /**
     * Property for LDAP default authentication username.
     */
    public static final String MDS_PROPERTY_LDAP_DEFAULT_AUTH_USERNAME =
        "application.handler.ldap.DEFAULT_AUTH_USERNAME";
    /**
     * Property for LDAP default authentication password.
     */
    public static final String MDS_PROPERTY_LDAP_DEFAULT_AUTH_PASSWORD =
        "application.handler.ldap.DEFAULT_AUTH_PASSWORD";
    /**
     * Property for LDAP Default Port
     */
    public static final String MDS_PROPERTY_LDAP_DEFAULT_PORT =
            "application.handler.ldap.DEFAULT_PORT";
    /**
     * Property for LDAP Default Limit
     */
    public static final String MDS_PROPERTY_LDAP_DEFAULT_LIMIT =
            "application.handler.ldap.DEFAULT_LIMIT";
    /**
     * Property for LDAP Use SSL/TSL
     */
    public static final String MDS_PROPERTY_LDAP_DEFAULT_USE_SSL_TLS =
        "application.handler.ldap.DEFAULT_USE_SSL_TLS";

    /**
     * Property used to determine the name of the datastore against which
     * authentication requests will be issued.
     */
    public static final String MDS_PROPERTY_ACL_AUTHORIZATION_DATASTORE = "ACL.Authorization.Datastore";
    /**
     * Property to set the user for the proxy
     */
    public static final String MDS_PROPERTY_PROXY_USER = "application.handler.http.proxyUser";
    /**
     * Property to set the password for the proxy
     */
    public static final String MDS_PROPERTY_PROXY_PASSWORD = "application.handler.http.proxyPass";
    /**
     * System property storing the name of the bes.
     */
    public static final String MDS_PROPERTY_BES_SERVER_NAME = "BESName";
    /**
     * System property storing the name of the mds.
     */
    public static final String MDS_PROPERTY_MDS_SERVER_NAME = "MDSName";    
    /**
     * Property to set the SRP UID
     */
    public static final String MDS_PROPERTY_SRP_UID = "SRP.UID";
    /**
     * Property to set the SRP GUID
     */
    public static final String MDS_PROPERTY_SRP_GUID = "SRP.GUID";
    /**
     * Property to control SRP
     */
    public static final String MDS_PROPERTY_SRP_CONTROL = "SRP.control";
    /**
     * Will SRP logout connections on connection failure
     */
    public static final String MDS_PROPERTY_SRP_CONNECTION_FAILURE_LOGOUT = "SRP.connection.logout";
    /**
     * MDS_PROPERTY_SRP_SECURE_CHANNEL_PASSWORD - This defines the SRP password that must be used in order
     * for communications to be encrypted.
     */
    public static final String MDS_PROPERTY_SRP_SECURE_CHANNEL_PASSWORD = "SRP.SecureChannel.Password";
    /**
     * Property to set the minimum level to log.
     */
    public static final String MDS_PROPERTY_LOGGING_FILE_LOG_LEVEL = "Logging.file.log.level";
    /**
     * Property to set the layout for the logs
     */
    public static final String MDS_PROPERTY_LOGGING_FILE_LAYOUT = "Logging.file.layout";
    /**
     * Property to set directory in which the new log file is created.
     */
    public static final String MDS_PROPERTY_LOGGING_FILE_LOCATION = "Logging.file.location";
    /**
     * Property to set the name of the log file.
     */
    public static final String MDS_PROPERTY_LOGGING_FILE_NAME = "Logging.file.name";
    /**
     * Property to set the maximum size of the log file.
     */
    public static final String MDS_PROPERTY_LOGGING_FILE_SIZE = "Logging.file.size";
    /**
     * Property to set the level of the log to be udp.
     */
    public static final String MDS_PROPERTY_LOGGING_UDP_LOG_LEVEL = "Logging.UDP.log.level";
    /**
     * Property to set the layout of the log to be udp.
     */
    public static final String MDS_PROPERTY_LOGGING_UDP_LAYOUT = "Logging.UDP.layout";
    /**
     * Property to set the location of the log to be udp.
     */
    public static final String MDS_PROPERTY_LOGGING_UDP_LOCATION = "Logging.UDP.location";
    /**
     * Property to set the level of the log to be tcp.
     */
    public static final String MDS_PROPERTY_LOGGING_TCP_LOG_LEVEL = "Logging.TCP.log.level";
    /**
     * Property to set the layout of the log to be tcp.
     */
    public static final String MDS_PROPERTY_LOGGING_TCP_LAYOUT = "Logging.TCP.layout";
    /**
     * Property to set the location of the log to be tcp.
     */
    public static final String MDS_PROPERTY_LOGGING_TCP_LOCATION = "Logging.TCP.location";
    /**
     * Property to set the level of the log to be the console.
     */
    public static final String MDS_PROPERTY_LOGGING_CONSOLE_LOG_LEVEL = "Logging.console.log.level";
    /**
     * Property to set the level of the log to be nt events.
     */
    public static final String MDS_PROPERTY_LOGGING_NT_EVENT_LOG_LEVEL = "Logging.ntevent.log.level";
    /**
     * Property to set the language for the console messages.
     */
    public static final String MDS_PROPERTY_LOGGING_LOCALE_LANGUAGE = "Logging.locale.language";
    /**
     * Property to set the country for the console messages.
     */
    public static final String MDS_PROPERTY_LOGGING_LOCALE_COUNTRY = "Logging.locale.country";
    /**
     * Property to set the logging timer.
     */
    public static final String MDS_PROPERTY_LOGGING_TIMER = "Logging.timer";
    /**
     * Property to allow IPPP logging
     */
    public static final String MDS_PROPERTY_LOGGING_IPPP = "IPPP.logging";
    /**
     * Property to allow UDP logging
     */
    public static final String MDS_PROPERTY_LOGGING_UDP = "UDP.logging";
    /**
     * Property to allow GME logging
     */
    public static final String MDS_PROPERTY_LOGGING_GME = "GME.logging";
    /**
     * Property to allow SRP logging
     */
    public static final String MDS_PROPERTY_LOGGING_SRP = "SRP.logging";
    /**
     * Property to allow SMP logging
     */
    public static final String MDS_PROPERTY_LOGGING_SMP = "SMP.logging";
    /**
     * Property to allow Http Access Log
     */
    public static final String MDS_PROPERTY_LOGGING_ACCESS = "Logging.access";
    /**
     * Property to allow Http Access Log
     */
    public static final String MDS_PROPERTY_LOGGING_ACCESS_XML = "Logging.access.xml";
    /**
     * Property to allow Http Access Log
     */
    public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN = "Logging.access.pin";
    /**
     * Property to allow Application Handler Logging.
     */
    public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER = "application.handler";
    /**
     * Property to allow Application Handler Logging.
     */
    public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_HTTP = "application.handler.http.logging";
    /**
     * Property to allow Http Application Handler Logging.
     */
    public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_HTTP_VERBOSE = "application.handler.http.logging.verbose";
    /**
     * Property to allow Application Handler Logging.
     */
    public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_TLS = "application.handler.tls.logging";
    /**
     * Property to allow Application Handler Logging.
     */
    public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_OCSP = "application.handler.ocsp.logging";
    /**
     * Property to allow Application Handler Logging.
     */
    public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_LDAP = "application.handler.ldap.logging";

    /**
     * Property to allow Application Handler Logging.
     */
    public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_CRL = "application.handler.crl.logging";
    /**
     * Property to allow PGP application handler logging.
     */
    public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_PGP = "application.handler.pgp.logging";

    /**
     * Property for the log header
     */
    public static final String MDS_PROPERTY_LOGGING_HEADER = "Logging.header";
    /**
     * Property for the log footer
     */
    public static final String MDS_PROPERTY_LOGGING_FOOTER = "Logging.footer";
    /**
     * Property to set the port used for the tomcat web server.
     */
    public static final String MDS_PROPERTY_TOMCAT_PUSH_PORT = "WebServer.servlet.push.port";
    /**
     * Property to set if Service Book servlet has authentication enabled.
     */
    public static final String MDS_PROPERTY_TOMCAT_SB_AUTHENTICATION = "WebServer.servlet.sb.authentication";
    /**
     * Property to set if Service Book servlet is SSL provided
     */
    public static final String MDS_PROPERTY_TOMCAT_SB_SSL = "WebServer.servlet.sb.ssl";
    /**
     * Property to set if the administration servlet has authentication enabled.
     */
    public static final String MDS_PROPERTY_TOMCAT_ADMIN_AUTHENTICATION = "WebServer.servlet.admin.authentication";
    /**
     * Property to set if administration servlet is SSL provided
     */
    public static final String MDS_PROPERTY_TOMCAT_ADMIN_SSL = "WebServer.servlet.admin.ssl";
    
    /**
     * Property to set if the MonitorRPC servlet has authentication enabled.
     */
    public static final String MDS_PROPERTY_TOMCAT_MONITORRPC_AUTHENTICATION = "WebServer.servlet.monitorRPC.authentication";
    /**
     * Property to set if MonitorRPC servlet is SSL provided
     */
    public static final String MDS_PROPERTY_TOMCAT_MONITORRPC_SSL = "WebServer.servlet.monitorRPC.ssl";

    /**
     * Property to set for PNG format
     */
    public static final String MDS_PROPERTY_IMAGIO_PLUGIN_READER = "imagioPlugin.reader";
    
    /**
     * Property to set for PNG format
     */
    public static final String MDS_PROPERTY_IMAGIO_PLUGIN_WRITER = "imagioPlugin.writer";
    
    /*
     * Slipstream Properties
     */
	public static final String MDS_PROPERTY_IMAGE_VALIDATION = "application.handler.http.image.validation";
	/**
	 * These keys are registered in the static block. The two pixel bounds are IntRangeOption, and
	 * the rest are BooleanOption switches.
	 */
	public static final String MDS_PROPERTY_SLIPSTREAM_CLIENTLESS = "application.handler.rim.slipstream.clientless";
	public static final String MDS_PROPERTY_SLIPSTREAM_CLIENTFUL = "application.handler.rim.slipstream.clientful";
	public static final String MDS_PROPERTY_SLIPSTREAM_PROGRESSIVE = "application.handler.rim.slipstream.progressive"; 
	public static final String MDS_PROPERTY_SLIPSTREAM_PROGRESSIVE_MINPIXELS = "application.handler.rim.slipstream.progressive.minpixels";
	public static final String MDS_PROPERTY_SLIPSTREAM_PROGRESSIVE_MAXPIXELS = "application.handler.rim.slipstream.progressive.maxpixels";
	public static final String MDS_PROPERTY_SLIPSTREAM_YK_COMPRESS = "application.handler.rim.slipstream.yk.compress";
    
    /**
     * Property to set if the Admin Server should use persistent connections.
     */
    public static final String MDS_PROPERTY_USE_PERSISTENCE_CONNECTIONS = "WebServer.persistentConnections";
    /**
     * Property to set the path to the Keystore file
     */
    public static final String MDS_PROPERTY_KEYSTORE_PATH = "Keystore.Path";
	/**
	 * Property to set the password to the Keystore file
	 */
    public static final String MDS_PROPERTY_KEYSTORE_PASSWORD = "Keystore.Password";
    /**
     * Property to set the short term timeout in seconds
     */
    public static final String MDS_PROPERTY_KEYNEGO_ST_TIMEOUT = "KeyNego.shortterm.timeout";
    /**
     * Property to set the path to the KeyNego Keystore file
     */
    public static final String MDS_PROPERTY_KEYNEGO_KEYSTORE_PATH = "KeyNego.Keystore.Path";
    /**
     * Property to set the password to the KeyNego Keystore file
     */
    public static final String MDS_PROPERTY_KEYNEGO_KEYSTORE_PASSWORD = "KeyNego.Keystore.Password";
    /**
     * Property to set the keyAlias name used in KeyNego Keystore
     */
    public static final String MDS_PROPERTY_KEYNEGO_KEYSTORE_KEYALIAS = "KeyNego.Keystore.KeyAlias";
    /**
     * Property to set weather to allow device key change
     */
    public static final String MDS_PROPERTY_KEYNEGO_KEYSTORE_ALLOWKEYCHANGE = "KeyNego.Keystore.AllowDeviceKeyChange";
    /**
     * KeyNego upgrade url
     */
    public static final String MDS_PROPERTY_KEYNEGO_UPGRADE_URL = "KeyNego.Upgrade.URL";
    /**
     * KeyNego upgrade is recommended?
     */
    public static final String MDS_PROPERTY_KEYNEGO_UPGRADE_RECOMMEND = "KeyNego.Upgrade.Recommend";
    /**
     * KeyNego upgrade is required?
     */
    public static final String MDS_PROPERTY_KEYNEGO_UPGRADE_REQUIRE = "KeyNego.Upgrade.Require";

    /**
     * HSM Sign URL
     */
    public static final String MDS_PROPERTY_KEYNEGO_HSMSIGN_URL = "KeyNego.HSM.Sign.URL";
    /**
     * HSM Sign Communication timeout
     */
    public static final String MDS_PROPERTY_KEYNEGO_HSMSIGN_TIMEOUT = "KeyNego.HSM.Sign.timeout";
    /**
     * HSM wait time before try to access HSM again after communication issues
     */
    public static final String MDS_PROPERTY_KEYNEGO_HSMFAIL_TIMEOUT = "KeyNego.HSM.Fail.timeout";
    /**
     * keystore path to HSM trust certificates
     */
    public static final String MDS_PROPERTY_KEYNEGO_HSMTRUST_KEYSTORE_PATH = "KeyNego.HsmTrust.Keystore.Path";
    /**
     * keystore password to HSM trust certificates
     */
    public static final String MDS_PROPERTY_KEYNEGO_HSMTRUST_KEYSTORE_PASSWORD = "KeyNego.HsmTrust.Keystore.Password";
    /**
     * keystore path to Client Key trust certificates
     */
    public static final String MDS_PROPERTY_KEYNEGO_CLTTRUST_KEYSTORE_PATH = "KeyNego.CltTrust.Keystore.Path";
    /**
     * keystore password to Client Key trust certificates
     */
    public static final String MDS_PROPERTY_KEYNEGO_CLTTRUST_KEYSTORE_PASSWORD = "KeyNego.CltTrust.Keystore.Password";

    
    /** Mapping to WEB.XML */
    public static final String MDS_PROPERTY_WEB_CONFIGURATION = "webconfig";
    /** Push Servlet URI - defines where the push service resides in the host */
    public static final String MDS_PROPERTY_PUSH_SERVLET_URI = "push.servlet.uri";
    
    /*
     * SMP Property names
     */
    /**
     * Property to set the port for SMP
     */
    public static final String MDS_PROPERTY_SMP_LISTEN_PORT = "SMP.listen.port";
    /**
     * Property to set the system_id and password for password
     */
    public static final String MDS_PROPERTY_SMP_AUTHENTICATION = "SMP.authentication";
    /**
     * Property to set the system_id for SMPP authentication
     */
    public static final String MDS_PROPERTY_SMP_SYSTEM_ID = "SMP.system.id";
    /**
     * Property to set the TON
     */
    public static final String MDS_PROPERTY_SMP_ADDRESS_TON = "SMP.address.ton";
    /**
     * Property to set the NPI 
     */
    public static final String MDS_PROPERTY_SMP_ADDRESS_NPI = "SMP.address.npi";
    /**
     * Property for flow control timeout.
     */
    public static final String MDS_PROPERTY_SMP_FLOW_CONTROL_TIMEOUT = "SMP.queue.flowcontrol.timeout";
    /**
     * Property for minimum flow control.
     */
    public static final String MDS_PROPERTY_SMP_FLOW_CONTROL_TIMEOUT_MIN = "SMP.queue.flowcontrol.timeout.min";
    /**
     * Property for maximum flow control.
     */
    public static final String MDS_PROPERTY_SMP_FLOW_CONTROL_TIMEOUT_MAX = "SMP.queue.flowcontrol.timeout.max";
    /**
     * Property for window size.
     */
    public static final String MDS_PROPERTY_SMP_WINDOW_SIZE = "SMP.queue.flowcontrol.window.size";
    /**
     * Property for the logged SMP message length.
     */
    public static final String MDS_PROPERTY_SMP_LOG_MSGLEN = "SMP.logging.msglen";

    /** Application reliable port ranges - defines which port range is reliable */
    public static final String MDS_PROPERTY_PUSH_APPLICATION_RELIABLE_PORTS = "push.application.reliable.ports";
    /** The delay before reattempting to deliver a message */
    public static final String MDS_PROPERTY_PUSH_TIMER_DELAY = "push.timer.delay";
    /** The maximum age for a message that is still valid */
    public static final String MDS_PROPERTY_PUSH_MESSAGE_MAX_AGE = "push.message.maxage";
    /** The maximum number of active connections to the Push Server */
    public static final String MDS_PROPERTY_PUSH_MAX_CONNECTIONS = "push.max.connections";
    /** The number of messages fetched in the db for suspended connections */
    public static final String MDS_PROPERTY_PUSH_SUSPENDED_FETCH_SIZE = "push.suspended.fetchsize";
    /** The number of connections that can be queued up waiting to get in */
    public static final String MDS_PROPERTY_PUSH_MAX_QUEUED_CONNECTIONS = "push.max.QueuedConnections";
    
    /**
     * None of the Database_monitor keys is registered in the type map, so getMDSProperty returns
     * the generic LengthOption fallback for each of them, including the URL and password keys.
     */
    public static final String MDS_PROPERTY_MONITOR_DB_DRIVER = "Database_monitor.Driver";
    public static final String MDS_PROPERTY_MONITOR_DB_URL = "Database_monitor.URL";
    public static final String MDS_PROPERTY_MONITOR_DB_SERVERNAME = "Database_monitor.ServerName";
    public static final String MDS_PROPERTY_MONITOR_DB_DATABASENAME = "Database_monitor.DatabaseName";
    public static final String MDS_PROPERTY_MONITOR_DB_USERID = "Database_monitor.UserID";
    public static final String MDS_PROPERTY_MONITOR_DB_PASSWORD = "Database_monitor.Password";
    public static final String MDS_PROPERTY_MONITOR_DB_CONNECTION_TEST_SQL = "Database_monitor.ConnectionTestSQL";
    public static final String MDS_PROPERTY_MONITOR_DB_URL_TEMPLATE = "Database_monitor.URL.Template";
    
    /**
     * URL that MDS will deliver its status to.
     */
    public static final String MDS_PROPERTY_CENTRALIZED_MONITOR_URL = "CentralizedMonitor.URL";
    /**
     * User ID to authenticate the status update to the URL.
     */
    public static final String  MDS_PROPERTY_CENTRALIZED_MONITOR_USERID = "CentralizedMonitor.UserID";
    /**
     * Password to authenticate the status update to the URL.
     */
    public static final String MDS_PROPERTY_CENTRALIZED_MONITOR_PASSWORD = "CentralizedMonitor.Password";
    /**
     * Centralized Monitor history length.
     */
    public static final String MDS_PROPERTY_CENTRALIZED_HISTORY_LENGTH_MINUTES = "CentralizedMonitor.HistoryLengthMinutes";
    
    ///////////////////////////////////////////////////////////////////::
    //
    // Cache Properties
    //
    ///////////////////////////////////////////////////////////////////::
    /** 
     * Maximum size of the device storage cache
     */
    public static final String MDS_PROPERTY_DEVICE_CACHE_MAXSIZE = "application.devicestorage.cache.max";
    
    ////////////////////////////////////////////////////////////////////
    //
    //SRPH stuff
    //
    ///////////////////////////////////////////////////////////////////
    /**
     * Property for window size.
     */
    public static final String MDS_PROPERTY_SRPH_WINDOW_SIZE = "SRPH.queue.flowcontrol.window.size";
   
    
    ////////////////////////////////////////////////////////////////////////
    //
    //GME stuff
    //
    ////////////////////////////////////////////////////////////////////////
    /**
     * Property for window size.
     */
    public static final String MDS_PROPERTY_GME_WINDOW_SIZE = "GME.queue.flowcontrol.window.size";
    /**
     * Property for flow control.
     */
    public static final String MDS_PROPERTY_GME_FLOW_CONTROL_TIMEOUT = "GME.queue.flowcontrol.timeout";
    /**
     * Property for minimum flow control.
     */
    public static final String MDS_PROPERTY_GME_FLOW_CONTROL_TIMEOUT_MIN = "GME.queue.flowcontrol.timeout.min";
    /**
     * Property for maximum flow control.
     */
    public static final String MDS_PROPERTY_GME_FLOW_CONTROL_TIMEOUT_MAX = "GME.queue.flowcontrol.timeout.max";
    /**
     * Property for channel is used default or IPPP
     */
    public static final String MDS_PROPERTY_IPPP_USE_CHANNEL = "application.handler.defaulthandler.channel";
    ////////////////////////////////////////////////////////////////////////
    //
    //SecurID
    //
    ////////////////////////////////////////////////////////////////////////
    /**
     * Property to enable/disable SecurID Authentication 
     */
    public static final String MDS_PROPERTY_SECURID_ENABLED = "SecurID.AuthenticationSupport";
    /**
     * Property for SecurID Authentication Timeout
     */
    public static final String MDS_PROPERTY_SECURID_TIMEOUT = "SecurID.AuthenticationTimeout";
    /**
     * Property for SecurID Inactivity Timeout
     */
    public static final String MDS_PROPERTY_SECURID_INACTIVITY_TIMEOUT = "SecurID.InactivityTimeout";
    /**
     * Property for the attachment server
     */
    public static final String MDS_PROPERTY_ATTACHMENT_SERVER = "Attachment.Server.host";
    /**
     * Property for the rqp port
     */
    public static final String MDS_PROPERTY_ATTACHMENT_SERVER_RQP = "Attachment.Server.port.rqp";
    /**
     * Property for the asp port
     */
    public static final String MDS_PROPERTY_ATTACHMENT_SERVER_ASP = "Attachment.Server.port.asp";
    /**
     * Property for the attachment server timeout value
     */
    public static final String MDS_PROPERTY_ATTACHMENT_SERVER_TIMEOUT = "Attachment.Server.timeout";
    /**
     * Property for channel loop timeout
     */
    public static final String MDS_PROPERTY_CHANNEL_LOOP_TIMEOUT = "channel.loop.timeout";
    /**
     * Property for channel loop attempt
     */
    public static final String MDS_PROPERTY_CHANNEL_LOOP_ATTEMPTS = "channel.loop.attempts";
    /**
     * Preferred unaccept headers
     */
    public static final String MDS_PROPERTY_UNACCEPT_HEADER = "application.handler.http.unacceptHeader";
    /**
     * Property to keep the accept header
     */
    public static final String MDS_PROPERTY_KEEP_ACCEPT_HEADER = "application.handler.http.keepAcceptHeader";
    /**
     * Preferred accept all
     */
    public static final String MDS_PROPERTY_ACCEPT_ALL = "application.handler.http.acceptAll";
    /**
     * Windows character set
     */
    public static final String MDS_PROPERTY_EXTRA_CHARSET = "windows.charset";
    
    /**
     * This key is not registered in the type map and is served through the LengthOption fallback.
     */
    public static final String MDS_PROPERTY_RE_USERAGENT = "RE.userAgent";
    /**
     * Property to determine if flow control is enabled (true) or not (false) for the Service Book Push.
     */
    public static final String MDS_PROPERTY_SERVICEBOOKPUSH_FLOW_CONTROL = "servicebookpush.flowcontrol";
    /**
     * Property for maximum content length.
     */
    public static final String MDS_PROPERTY_HTTP_MAX_CONTENT_LENGTH =
        "application.handler.http.maxContentLength";

    /**
     * Property for Keep Content-Location header
     */
        public static final String MDS_PROPERTY_HTTP_KEEP_CONTENT_LOCATION_HEADER =
        "application.handler.http.keepContentLocationHeader";

        /**
         * Property for IM Proxy host
         */
        public static final String MDS_PROPERTY_IMPROXY_HOST = "improxy.host";
    
        /**
         * Property for IM Proxy port
         */
        public static final String MDS_PROPERTY_IMPROXY_PORT = "improxy.port";
        
        /**
         * Property for IM Proxy config ID
         */
        public static final String MDS_PROPERTY_IMPROXY_CONFIGID = "improxy.id";
        
        /**
         * Property for transport used by the proxy
         */
        public static final String MDS_PROPERTY_IMPROXY_TRANSPORT = "improxy.transport";
        
        /**
         * Property for show mobile state
         */
        
        public static final String MDS_PROPERTY_IMPROXY_SHOW_MOBILE_STATUS = "improxy.mobile.status";
                        
        /**
         * Property for enable/disable GW to send using Java RTF feature
         */
        public static final String MDS_PROPERTY_IMPROXY_GW_USE_JAVARTF = "improxy.gw.use.javartf";
        
        /**
         * Property for session inactivity timeout 
         */
        public static final String MDS_PROPERTY_IMPROXY_INACTIVITY_TIMEOUT = "improxy.session.timeout";

        /**
         * Property for session inactivity polling factor
         */
        public static final String MDS_PROPERTY_IMPROXY_INACTIVITY_POLLING_INTERVAL = "improxy.session.timeout.poll";
        /**
         * Property for IM proxy connectors
         */
        public static final String MDS_PROPERTY_IMPROXY_CONNECTORS = "improxy.connectors";
        
        /**
         * Property for IM user default domain for logins
         */
        public static final String MDS_PROPERTY_IMPROXY_USER_DEFAULT_DOMAIN = "improxy.userdomain";
        /**
         * Property for IM Proxy suffix for MSMQ queues
         */
        public static final String MDS_PROPERTY_IMPROXY_LCS_MSMQ_SUFFIX = "improxy.lcs.msmq.suffix";
        /**
         * Property for IM Proxy host name to find queues
         */
        public static final String MDS_PROPERTY_IMPROXY_LCS_MSMQ_HOST = "improxy.lcs.msmq.host";
        /**
         * Property for IM Proxy general key
         */
        public static final String MDS_PROPERTY_IMPROXY_LCS_ENCRYPTION_KEY = "improxy.lcs.key";
        /**
         * Property for IM Proxy IV 
         */
        public static final String MDS_PROPERTY_IMPROXY_LCS_ENCRYPTION_IV = "improxy.lcs.iv";
        /**
         * Property for IM Proxy messaging type
         */
        public static final String MDS_PROPERTY_IMPROXY_TYPE = "improxy.type";
        /**
         * Property for IM Proxy supporting loopback to the device
         */
        public static final String MDS_PROPERTY_IMPROXY_SENDDIRECT = "improxy.senddirect";
        /**
         * Property for IM Proxy logging  
         */
        public static final String MDS_PROPERTY_IMPROXY_LOGGING_BBIM = "BBIM.logging";
        /**
         * Property for verbose IM Proxy logging 
         */
        public static final String MDS_PROPERTY_IMPROXY_LOGGING_VERBOSE_BBIM = "BBIM.logging.verbose";
        /**
         * Property for maximum number of IM sessions
         */
        public static final String MDS_PROPERTY_IMPROXY_MAXSESSIONS = "improxy.maxsessions";
        /**
         * Property for maximum amount of time before a session is considered idle (minutes)
         */
        public static final String MDS_PROPERTY_IMPROXY_IDLETIMEOUT = "improxy.idletimeout";
        
        /**
         * Property for maximum message size
         */
        public static final String MDS_PROPERTY_IMPROXY_MAX_MESSAGE_SIZE = "improxy.maxmessagesize";
                
        /**
         * Property for maximum buddy count
         */
        public static final String MDS_PROPERTY_IMPROXY_MAX_BUDDY_COUNT = "improxy.maxbuddycount";

        /**
         * Property for maximum message character
         */
        public static final String MDS_PROPERTY_IMPROXY_MAX_MESSAGE_CHARACTER = "improxy.maxmessagecharacter";
        
        /**
         * Property for number of IMProxy login threads
         */
        public static final String MDS_PROPERTY_IMPROXY_THREAD_POOL_LOGIN = "improxy.ThreadPool.NumberOfThreads.Login";
        
        /**
         * Property for GoogleTalk host
         */
        public static final String MDS_PROPERTY_IMPROXY_HOST_GOOGLE = "improxy.host.google";

        /**
         * The Jabber and MINA keys from here down to the MINA thread pool timeout are not
         * registered. getMDSProperty answers each of them with the LengthOption fallback,
         * including the ones that hold a timeout or a pool size.
         */
        public static final String MDS_PROPERTY_IMPROXY_JABBER_SEND_UNSUBSCRIBED = "improxy.jabber.sendunsubscribed";

        public static final String MDS_PROPERTY_IMPROXY_JABBER_USE_MINA = "improxy.jabber.usemina";
        
        public static final String MDS_PROPERTY_IMPROXY_JABBER_USE_MINA_IDLE_TIMEOUT = "improxy.jabber.usemina.idletimeout";
        
        public static final String MDS_PROPERTY_IMPROXY_JABBER_SERVER_PING = "improxy.jabber.pingserver";
        
        /**
         * This key is registered as an IntRangeOption, built with the name only, alongside the
         * login, in-order and scheduled pool sizes.
         */
        public static final String MDS_PROPERTY_IMPROXY_THREAD_POOL_MESSAGE = "improxy.ThreadPool.NumberOfThreads.Message";
        
        public static final String MDS_PROPERTY_IMPROXY_MINA_WORKER_TIMEOUT = "improxy.mina.worker.timeout";
        
        public static final String MDS_PROPERTY_IMPROXY_MINA_THREAD_POOL_SIZE = "improxy.mina.threadpool.size";
        
        public static final String MDS_PROPERTY_IMPROXY_MINA_THREAD_POOL_TIMEOUT = "improxy.mina.threadpool.timeout";
                                
        public static final String MDS_PROPERTY_IMPROXY_THREAD_POOL_INORDER = "improxy.ThreadPool.InOrder";
        
        public static final String MDS_PROPERTY_IMPROXY_THREAD_POOL_SCHEDULED = "improxy.ThreadPool.Scheduled";
        
        /**
         * Property for sending Etag header
         */
        public static final String MDS_PROPERTY_IMPROXY_SEND_ETAG = "improxy.sendetag";
        /**
         * Property for IM Proxy public group
         */
        public static final String MDS_PROPERTY_IMPROXY_PUBLIC_GROUP = "improxy.publicgroup";
        
        /**
         * Property for saving the IM relogin information
         */
        public static final String MDS_PROPERTY_IMPROXY_RELOGIN = "improxy.relogin";
        /**
         * Property for filtering the forbbiden domain name
         */
        public static final String MDS_PROPERTY_IMPROXY_FILTERFORBIDDENDOMAINS = "improxy.filterforbiddendomains";
        /**
         * Property for the forbidden domain name, get from MDS_PROPERTY_IMPROXY_FILTERFORBIDDENDOMAINS
         */
        public static final String MDS_PROPERTY_IMPROXY_FORBIDDENDOMAINS = "improxy.forbiddendomains";
        
        /**
         * None of the keys from here to the cache key below is registered, except the IM Proxy
         * proxy port. Each of the others gets the LengthOption fallback in getMDSProperty.
         */
        public static final String MDS_PROPERTY_IMPROXY_MSP_SESSION_URL = "improxy.msp.session.url";
        
        public static final String MDS_PROPERTY_IMPROXY_MSP_SESSION_USERNAME = "improxy.msp.session.username";
        
        public static final String MDS_PROPERTY_IMPROXY_MSP_SESSION_PASSWORD = "improxy.msp.session.password";
        
        public static final String MDS_PROPERTY_IMPROXY_SCHEMA_VALIDATION = "improxy.schema.validation";

        public static final String MDS_PROPERTY_IMPROXY_MSP_REGISTRATION_EXPIRED_THRESHOLD = "improxy.msp.registration.expired.threshold";
        
        public static final String MDS_PROPERTY_IMPROXY_MSP_POLL_CONTACT_DELAY_1 = "improxy.msp.poll.delay1";
        
        public static final String MDS_PROPERTY_IMPROXY_MSP_POLL_CONTACT_DELAY_2 = "improxy.msp.poll.delay2";

        public static final String MDS_PROPERTY_IMPROXY_MSP_POLL_CONTACT_RATE = "improxy.msp.poll.rate";

        public static final String MDS_PROPERTY_IMPROXY_MSP_UASTRING_TEMPLATE = "improxy.msp.UAString.template";

        public static final String MDS_PROPERTY_IMPROXY_MSP_DUMPDATA = "improxy.msp.dumpdata";

        public static final String MDS_PROPERTY_IMPROXY_MSP_MAX_PENDING_MESSAGES_TO_SEND = "improxy.msp.maxpendingmessage";
        
        public static final String MDS_PROPERTY_IMPROXY_ENABLE_DORMANT_MODE = "improxy.dormant";
        
        public static final String MDS_PROPERTY_IMPROXY_CLIENT_PING_INTERVAL = "improxy.clientping";

        public static final String MDS_PROPERTY_IMPROXY_SOCKET_TIMEOUT = "improxy.socket.timeout";
        
        public static final String MDS_PROPERTY_IMPROXY_HTTPCLIENT_MAX_CONNECTIONS = "improxy.httpclient.maxconnections";

    	public static final String MDS_PROPERTY_IMPROXY_PROXY_TYPE = "improxy.proxy.type";
    	
    	public static final String MDS_PROPERTY_IMPROXY_PROXY_HOST = "improxy.proxy.host";
    	
    	/**
    	 * Unlike the proxy keys around it, this one is registered, as an IntRangeOption built with
    	 * the name only.
    	 */
    	public static final String MDS_PROPERTY_IMPROXY_PROXY_PORT = "improxy.proxy.port";
    	
    	public static final String MDS_PROPERTY_IMPROXY_PROXY_USER = "improxy.proxy.user";
    	
    	public static final String MDS_PROPERTY_IMPROXY_PROXY_PASSWORD = "improxy.proxy.password";

    	public static final String MDS_PROPERTY_IMPROXY_SENDMULTI = "improxy.sendmulti";
    	
    	public static final String MDS_PROPERTY_IMPROXY_PROTOCOL_VERSION = "improxy.protocol.version";
    	
    	public static final String MDS_PROPERTY_IMPROXY_CWA_FORMBASED_ONLY_FOR_HTTPS  = "improxy.cwa.formbasedonly.https";

    	public static final String MDS_PROPERTY_IMPROXY_CWA_BACKSLASH_WORKAROUND = "improxy.cwa.backslash.workaround";
    	
    	public static final String MDS_PROPERTY_IMPROXY_CWA_PERCENT_WORKAROUND = "improxy.cwa.percent.workaround";
    	
    	/**
    	 * This key uses the "application.handler." prefix rather than "improxy." and has no entry
    	 * in the type map.
    	 */
    	public static final String MDS_PROPERTY_BSM_EXPIRE_MINUTES = "application.handler.bsm.expire.minutes";
    	
    	public static final String MDS_PROPERTY_IMPROXY_CACHE_BL_DISABLED = "improxy.cache.bl.disabled";
    	
            /////////////////////////////////////////////////////////////////////////@
        //
        // BBSIP Connector Properties
        //    
        /////////////////////////////////////////////////////////////////////////
        public static final String MDS_PROPERTY_BBSIP_PRIM_SIPSERVER_NAME = "bbsip.primsipservername";
        /**
         * No BBSIP key is registered in the type map, so getMDSProperty answers all of them, ports
         * and timeouts included, with the LengthOption fallback. Lookup is by exact string, so the
         * key text has to be kept as written.
         */
        public static final String MDS_PROPERTY_BBSIP_PRIM_SIPSERVER_PORT = "bbsip.primsipserverport";
        public static final String MDS_PROPERTY_BBSIP_PRIM_SIPSERVER_TRANSPORT = "bbsip.primsipservertranspot";
        public static final String MDS_PROPERTY_BBSIP_SECOND_SIPSERVER_NAME = "bbsip.secondsipservername";
        public static final String MDS_PROPERTY_BBSIP_SECOND_SIPSERVER_PORT = "bbsip.secondsipserverport"; 
        public static final String MDS_PROPERTY_BBSIP_LISTEN_PORT = "bbsip.listenport";
        public static final String MDS_PROPERTY_BBSIP_PING_INTERVAL = "bbsip.pinginterval";
        public static final String MDS_PROPERTY_BBSIP_PING_TIMEOUT = "bbsip.pingtimeout";
        public static final String MDS_PROPERTY_BBSIP_DATAGRAM_BUFFER_SIZE = "bbsip.datagrambuffersize";
        public static final String MDS_PROPERTY_BBSIP_MAX_HEALTH_SCORES = "bbsip.datagramMaxHealthScores";
        public static final String MDS_PROPERTY_BBSIP_HOST_NAME = "bbsip.HostName";
        public static final String MDS_PROPERTY_BBSIP_MACHINE_NAME = "bbsip.MachineName";
        public static final String MDS_PROPERTY_BBSIP_DISPLAY_NAME = "bbsip.DisplayName";
        public static final String MDS_PROPERTY_BBSIP_CONNECTOR_ID = "bbsip.Id";
        public static final String MDS_PROPERTY_BBSIP_VERSION = "bbsip.Version";
        public static final String MDS_PROPERTY_BBSIP_DEBUGMODE = "bbsip.DebugMode";
        public static final String MDS_PROPERTY_BBSIP_PROVISION_TIMEOUT = "bbsip.provisioning.timeout";
        
        
        /**
         * These per-user keys share the exact, case-sensitive prefix "bbsip.vSipUSerServer.". Like
         * the other BBSIP keys they have no entry in the type map.
         */
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_ID = "bbsip.vSipUSerServer.Id";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_BESUSERID = "bbsip.vSipUSerServer.UserConfigId" ;
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_SIPUSERGROUPID = "bbsip.vSipUSerServer.SIPUserGroupId";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_EXTENSION = "bbsip.vSipUSerServer.Extension";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_PASSWORD = "bbsip.vSipUSerServer.Password";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_SIPAUTHUSERID = "bbsip.vSipUSerServer.SIPAuthenticationUserID";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_DISPLAYNAME = "bbsip.vSipUSerServer.DisplayName";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_PSTN = "bbsip.vSipUSerServer.PSTN";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_SIPSERVERTYPE = "bbsip.vSipUSerServer.SIPServerType";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_EMERGNUMBER = "bbsip.vSipUSerServer.EmergencyNumber";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_LOCALRTPPORT = "bbsip.vSipUSerServer.LocalRTPMediaPort";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_LOCALSIPSIGNPORT = "bbsip.vSipUSerServer.LocalSIPSignallyPort";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_VMAILADDRESS = "bbsip.vSipUSerServer.VoiceMailAddress";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_VMAILUSERID = "bbsip.vSipUSerServer.VoiceMailUserID";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_VMAILPASSWORD = "bbsip.vSipUSerServer.VoiceMailPassword";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_VOIPALLOWED = "bbsip.vSipUSerServer.VoIPAllowed";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_ENTAPPVESSID = "bbsip.vSipUSerServer.EntApprovedVoIPenabledESSID";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_USERAPPVESSID = "bbsip.vSipUSerServer.UserApprovedVoIPEnabledESSID";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_PRIMSIPSRVHOSTNAME = "bbsip.vSipUSerServer.PrimarySIPServerHostName";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_PRIMSIPSRVIPADDRESS = "bbsip.vSipUSerServer.PrimarySIPServerIPAddress";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_PRIMSIPSRVPORT = "bbsip.vSipUSerServer.PrimarySIPServerPort";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_PRIMSIPSRVTRANSPORT = "bbsip.vSipUSerServer.PrimarySIPServerTransport";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_PRIMSIPSRVREGISTIMEOUT = "bbsip.vSipUSerServer.PrimarySIPRegistrationTimeout";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_PRIMSIPREALM = "bbsip.vSipUSerServer.PrimarySIPRealm";
        public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_PRIMSIPDOMAINNAME = "bbsip.vSipUSerServer.PrimarySIPDomainName";
    	
        ////////////////////////////////////////////////////////////////////////////
        //
        // CRL Client Properties.
        //
        ////////////////////////////////////////////////////////////////////////////
        /**
         * CRL Default URL
         */
        public static final String MDS_PROPERTY_CRL_DEFAULT_URL = "application.handler.crl.DEFAULT_URL";
        /**
         * CRL Force Use of Device Responders
         */
        public static final String MDS_PROPERTY_CRL_USE_DEVICE_RESPONDERS = "application.handler.crl.USE_DEVICE_RESPONDERS";
        
        //////////////////////////////////////////////////////////////////////////////
        //
        // SRP
        //
        //////////////////////////////////////////////////////////////////////////////
        /**
         * SRP Capability
         */
        public static final String MDS_PROPERTY_SRP_CAPABILITY = "SRP.capability";
        
        ////////////////////////////////////////////////////////////////////////////
        //
        // PGP Client Properties.
        //
        ////////////////////////////////////////////////////////////////////////////
        /**
         * PGP Default URL
         */
        public static final String MDS_PROPERTY_PGP_DEFAULT_URL = "application.handler.pgp.DEFAULT_URL";

        //////////////////////////////////////////////////////////////////////////////
        //                                                                          //
        //Constants to be used to turn on/off logging for Application Handler       //
        //////////////////////////////////////////////////////////////////////////////
        /**
         * Constant to be used to turn on/off logging for Http App Handler
         */
        public static final int LOGGING_APPLICATION_HANDLER_HTTP_BIT = 0x00000001;
        /**
         * Constant to be used to turn on/off verbose logging for Http App Handler
         */
        public static final int LOGGING_APPLICATION_HANDLER_HTTP_VERBOSE_BIT = 0x00000002;
        /**
         * Constant to be used to turn on/off logging for TLS App Handler
         */
        public static final int LOGGING_APPLICATION_HANDLER_TLS_BIT = 0x00000004;
        /**
         * Constant to be used to turn on/off logging for OCSP App Handler
         */
        public static final int LOGGING_APPLICATION_HANDLER_OCSP_BIT = 0x00000008;
        /**
         * Constant to be used to turn on/off logging for LDAP App Handler
         */
        public static final int LOGGING_APPLICATION_HANDLER_LDAP_BIT = 0x00000010;

        /**
         * Constant to be used to turn on/off logging for CRL App Handler
         */
        public static final int LOGGING_APPLICATION_HANDLER_CRL_BIT = 0x00000020;
        /**
         * Constant to be used to turn on/off logging for the PGP App Handler.
         */
        public static final int LOGGING_APPLICATION_HANDLER_PGP_BIT = 0x00000040;


    //////////////////////////////////////////////////////////////////////////
    //
    // Map for holding the MDS Properties indexed by property name
    //
    //////////////////////////////////////////////////////////////////////////
    /**
     * The map of MDS properties keyed by property name
     */
    private static final HashMap<String, MdsProperty> mdsPropertyTypeMap_ = new HashMap<>();
    /**
     * A null value in these fields means "not built yet" for the lazy helpers below. Once set, a
     * field is never cleared.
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
     * After class initialization this field holds one locale per distinct display country, sorted
     * by that name. It is not the full list from Locale.getAvailableLocales.
     */
    private static Locale[] availableLocales = null;
    
    
    /**
     * Static initializer - define the list of configuration properties
     */
    static
    {
   

        // This step has to come before every map entry below. The country option at the end of
        // this block reads availableLocales through getCountryValues and getCountryLabels, and it
        // expects the filtered, sorted array built here rather than the raw JVM list. The block
        // must also stay below the static field declarations. Their "= null" initializers run in
        // textual order together with this block, so if the block moved above them they would
        // reset these fields to null after the block had filled them.
        availableLocales = Locale.getAvailableLocales();
        // A TreeMap keyed by display country does two jobs in one pass. Entries come out in
        // ascending order of the country name, and locales that share a display country collapse
        // into a single entry. Take two locales for the same country in different languages: only
        // the one met last in getAvailableLocales survives, because put replaces the earlier value
        // for an equal key.
        SortedMap<String, Locale> available = new TreeMap<>();
        for (int i=0; i<availableLocales.length; i++)
        {
            // skip locales without a display country
            if (availableLocales[i].getDisplayCountry().length() > 0)
            {
                // getDisplayCountry renders the name in the JVM default locale as it stands when
                // this class is initialized. The sort order and the country labels shown later are
                // therefore fixed at that moment and do not follow a later change of the default
                // locale.
                available.put(availableLocales[i].getDisplayCountry(), availableLocales[i]);
            }
        }
        // The array is resized to the number of distinct display countries, not to the original
        // locale count. For example, 160 locales that reduce to 100 distinct country names give an
        // array of 100, ordered by name.
        availableLocales = new Locale[ available.size() ];
        int mapint = 0;
        // Iterating a TreeMap's entrySet yields keys in ascending order. That order becomes the
        // index order that getCountryValues and getCountryLabels both walk, which keeps their two
        // arrays aligned.
        for ( Map.Entry<String, Locale> entry : available.entrySet() )
        {
             // mapint runs from 0 to size minus 1, so every slot of the resized array is filled
             // exactly once and none stays null.
             availableLocales[mapint++] = entry.getValue();
        }
        // The map is written only in this static block, one put per key. A second put for the same
        // key would silently replace the first, so each constant should be registered at most
        // once. The option type chosen here is the type getMDSProperty returns for that key.
        mdsPropertyTypeMap_.put(MDS_PROPERTY_IPPP_WINDOW_SIZE, new IntRangeOption(MDS_PROPERTY_IPPP_WINDOW_SIZE));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_IPPP_USE_CHANNEL, new BooleanOption(MDS_PROPERTY_IPPP_USE_CHANNEL));
        // IM Proxy Properties
        mdsPropertyTypeMap_.put( MDS_PROPERTY_IMPROXY_PROXY_PORT, new IntRangeOption( MDS_PROPERTY_IMPROXY_PROXY_PORT));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_IMPROXY_HOST, new LengthOption( MDS_PROPERTY_IMPROXY_HOST, 64));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_IMPROXY_PORT, new IntRangeOption( MDS_PROPERTY_IMPROXY_PORT, 3));
        // This is the only entry built with two integers. The other IntRangeOption entries pass
        // one integer or only the name.
        mdsPropertyTypeMap_.put( MDS_PROPERTY_IMPROXY_TRANSPORT, new IntRangeOption( MDS_PROPERTY_IMPROXY_TRANSPORT, 1, 3));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_IMPROXY_TYPE, new IntRangeOption( MDS_PROPERTY_IMPROXY_TYPE, 0));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_IMPROXY_USER_DEFAULT_DOMAIN, new LengthOption( MDS_PROPERTY_IMPROXY_USER_DEFAULT_DOMAIN, 64));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_IMPROXY_INACTIVITY_TIMEOUT, new IntRangeOption( MDS_PROPERTY_IMPROXY_INACTIVITY_TIMEOUT, 3));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_IMPROXY_MAXSESSIONS, new IntRangeOption( MDS_PROPERTY_IMPROXY_MAXSESSIONS, 2));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_IMPROXY_IDLETIMEOUT, new IntRangeOption( MDS_PROPERTY_IMPROXY_IDLETIMEOUT, 3));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_IMPROXY_SHOW_MOBILE_STATUS , new BooleanOption(MDS_PROPERTY_IMPROXY_SHOW_MOBILE_STATUS));        

        mdsPropertyTypeMap_.put( MDS_PROPERTY_IMPROXY_LOGGING_BBIM, new BooleanOption( MDS_PROPERTY_IMPROXY_LOGGING_BBIM));

        mdsPropertyTypeMap_.put( MDS_PROPERTY_IMPROXY_PUBLIC_GROUP, new BooleanOption( MDS_PROPERTY_IMPROXY_PUBLIC_GROUP));
        
        mdsPropertyTypeMap_.put( MDS_PROPERTY_IMPROXY_THREAD_POOL_MESSAGE, new IntRangeOption( MDS_PROPERTY_IMPROXY_THREAD_POOL_MESSAGE));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_IMPROXY_THREAD_POOL_LOGIN, new IntRangeOption( MDS_PROPERTY_IMPROXY_THREAD_POOL_LOGIN));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_IMPROXY_THREAD_POOL_INORDER, new IntRangeOption( MDS_PROPERTY_IMPROXY_THREAD_POOL_INORDER));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_IMPROXY_THREAD_POOL_SCHEDULED, new IntRangeOption( MDS_PROPERTY_IMPROXY_THREAD_POOL_SCHEDULED));

        // Slipstream
        mdsPropertyTypeMap_.put( MDS_PROPERTY_IMAGE_VALIDATION , new BooleanOption( MDS_PROPERTY_IMAGE_VALIDATION));
		// These keys follow the image validation switch. Only the two pixel bounds are integer
		// options.
		mdsPropertyTypeMap_.put( MDS_PROPERTY_SLIPSTREAM_CLIENTLESS , new BooleanOption( MDS_PROPERTY_SLIPSTREAM_CLIENTLESS));
		mdsPropertyTypeMap_.put( MDS_PROPERTY_SLIPSTREAM_CLIENTFUL  , new BooleanOption( MDS_PROPERTY_SLIPSTREAM_CLIENTFUL));
		mdsPropertyTypeMap_.put( MDS_PROPERTY_SLIPSTREAM_PROGRESSIVE , new BooleanOption( MDS_PROPERTY_SLIPSTREAM_PROGRESSIVE));
		mdsPropertyTypeMap_.put( MDS_PROPERTY_SLIPSTREAM_PROGRESSIVE_MINPIXELS , new IntRangeOption( MDS_PROPERTY_SLIPSTREAM_PROGRESSIVE_MINPIXELS));
		mdsPropertyTypeMap_.put( MDS_PROPERTY_SLIPSTREAM_PROGRESSIVE_MAXPIXELS , new IntRangeOption( MDS_PROPERTY_SLIPSTREAM_PROGRESSIVE_MAXPIXELS));
		mdsPropertyTypeMap_.put( MDS_PROPERTY_SLIPSTREAM_YK_COMPRESS , new BooleanOption( MDS_PROPERTY_SLIPSTREAM_YK_COMPRESS));
        
        mdsPropertyTypeMap_.put(MDS_PROPERTY_STATISITICS_BACKFILL, new BooleanOption(MDS_PROPERTY_STATISITICS_BACKFILL));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_IPPP_MAX_KYBTES, new IntRangeOption(MDS_PROPERTY_IPPP_MAX_KYBTES,3));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTP_CONN_MAX_REDIRECT,new IntRangeOption(MDS_PROPERTY_HTTP_CONN_MAX_REDIRECT,2));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_AUTHENTICATION_SUPPORT, new BooleanOption(MDS_PROPERTY_AUTHENTICATION_SUPPORT));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_IPPP_QUEUESIZE,new IntRangeOption(MDS_PROPERTY_IPPP_QUEUESIZE,3));
        // The HTTP and HTTPS proxy ports, and the listen and attachment ports further down, all
        // pass 1 to IntRangeOption. A new port key would match them by doing the same.
        mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTP_PROXY_PORT, new IntRangeOption(MDS_PROPERTY_HTTP_PROXY_PORT, 1));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTPS_PROXY_PORT, new IntRangeOption(MDS_PROPERTY_HTTPS_PROXY_PORT, 1));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_AUTHENTICATION_TIMEOUT,new IntRangeOption(MDS_PROPERTY_AUTHENTICATION_TIMEOUT,4));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTP_DEVICE_CONNECTION_TIMEOUT,new IntRangeOption(MDS_PROPERTY_HTTP_DEVICE_CONNECTION_TIMEOUT,4));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTP_SERVER_CONNECTION_TIMEOUT,new IntRangeOption(MDS_PROPERTY_HTTP_SERVER_CONNECTION_TIMEOUT,4));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_THREAD_POOL_NUMBER,new IntRangeOption(MDS_PROPERTY_THREAD_POOL_NUMBER));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_COOKIE_CHECK_SPECIAL_DOMAIN,new BooleanOption(MDS_PROPERTY_COOKIE_CHECK_SPECIAL_DOMAIN));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_COOKIE_SUPPORT,new BooleanOption(MDS_PROPERTY_COOKIE_SUPPORT));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_OCSP_USE_DEVICE_RESPONDERS,new BooleanOption(MDS_PROPERTY_OCSP_USE_DEVICE_RESPONDERS));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_OCSP_USE_CERT_RESPONDERS,new BooleanOption(MDS_PROPERTY_OCSP_USE_CERT_RESPONDERS));

        mdsPropertyTypeMap_.put(MDS_PROPERTY_IS_PUSH_SERVER_ENABLED,new BooleanOption(MDS_PROPERTY_IS_PUSH_SERVER_ENABLED));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_PROXY_ENABLED,new BooleanOption(MDS_PROPERTY_PROXY_ENABLED));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_PROXY_AUTO_CONFIG_ENABLED,new BooleanOption(MDS_PROPERTY_PROXY_AUTO_CONFIG_ENABLED));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_LDAP_COMPRESSION,new BooleanOption(MDS_PROPERTY_LDAP_COMPRESSION));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_LDAP_DEFAULT_USE_SSL_TLS,new BooleanOption(MDS_PROPERTY_LDAP_DEFAULT_USE_SSL_TLS));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_TLS_ALLOW_UNTRUSTED_SERVERS,new BooleanOption(MDS_PROPERTY_TLS_ALLOW_UNTRUSTED_SERVERS));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTPS_ALLOW_UNTRUSTED_SERVER,new BooleanOption(MDS_PROPERTY_HTTPS_ALLOW_UNTRUSTED_SERVER));
        // Database.pool is registered as a switch here. Database.pool.size has no entry and gets
        // the LengthOption fallback.
        mdsPropertyTypeMap_.put(MDS_PROPERTY_DB_POOL,new BooleanOption(MDS_PROPERTY_DB_POOL));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_PUSH_USE_DB,new BooleanOption(MDS_PROPERTY_PUSH_USE_DB));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_SECURID_ENABLED,new BooleanOption(MDS_PROPERTY_SECURID_ENABLED));
        // The cookie domain cache time and cookie support keys are registered. Cookie debug is
        // not, so it gets the fallback.
        mdsPropertyTypeMap_.put(MDS_PROPERTY_COOKIE_DOMAIN_CACHE_TIME,new IntRangeOption(MDS_PROPERTY_COOKIE_DOMAIN_CACHE_TIME,2));
        // Only the IPPP flow control timeout itself is registered. Its min and max keys, and all
        // SMP and GME flow control keys, have no entry and get the fallback.
        mdsPropertyTypeMap_.put(MDS_PROPERTY_IPPP_FLOW_CONTROL_TIMEOUT,new IntRangeOption(MDS_PROPERTY_IPPP_FLOW_CONTROL_TIMEOUT,4));

        mdsPropertyTypeMap_.put(MDS_PROPERTY_WEBSERVER_PROXY_LISTEN_SSL_PORT,new IntRangeOption(MDS_PROPERTY_WEBSERVER_PROXY_LISTEN_SSL_PORT,1));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_SRP_CAPABILITY,new IntRangeOption(MDS_PROPERTY_SRP_CAPABILITY,2));
        
        mdsPropertyTypeMap_.put(MDS_PROPERTY_SRP_PORT,new IntRangeOption(MDS_PROPERTY_SRP_PORT,1));         
        mdsPropertyTypeMap_.put(MDS_PROPERTY_WEBSERVER_LISTEN_PORT,new IntRangeOption(MDS_PROPERTY_WEBSERVER_LISTEN_PORT,1));         
        mdsPropertyTypeMap_.put(MDS_PROPERTY_LDAP_DEFAULT_PORT,new IntRangeOption(MDS_PROPERTY_LDAP_DEFAULT_PORT,1));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_LDAP_DEFAULT_LIMIT,new IntRangeOption(MDS_PROPERTY_LDAP_DEFAULT_LIMIT,2));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_WEBSERVER_LISTEN_SSL_PORT,new IntRangeOption(MDS_PROPERTY_WEBSERVER_LISTEN_SSL_PORT,1));         
        mdsPropertyTypeMap_.put(MDS_PROPERTY_DB_CYCLETIMER, new IntRangeOption(MDS_PROPERTY_DB_CYCLETIMER, 3));         
        mdsPropertyTypeMap_.put( MDS_PROPERTY_STATISITICS_HISTORY_DAYS, new IntRangeOption( MDS_PROPERTY_STATISITICS_HISTORY_DAYS, 3));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_STATISITICS_INTERVAL_MINUTES, new IntRangeOption( MDS_PROPERTY_STATISITICS_INTERVAL_MINUTES, 3));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_STATISITICS_SAVE_MINUTES, new IntRangeOption( MDS_PROPERTY_STATISITICS_SAVE_MINUTES, 3));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_STATISITICS_MEMORY_HOURS, new IntRangeOption( MDS_PROPERTY_STATISITICS_MEMORY_HOURS, 3));
        // The BES and MDS ids are IntRangeOption with the name only. The host name next to them is
        // the one LengthOption here built with the name alone, which is a different constructor
        // from the (name, true) form used by the fallback.
        mdsPropertyTypeMap_.put( MDS_PROPERTY_BES_ID, new IntRangeOption( MDS_PROPERTY_BES_ID));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_MDS_ID, new IntRangeOption( MDS_PROPERTY_MDS_ID));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_CURRENT_HOST_NAME, new LengthOption( MDS_PROPERTY_CURRENT_HOST_NAME));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_WEBSERVER_SERVLET_PUSH_PORT, new IntRangeOption( MDS_PROPERTY_WEBSERVER_SERVLET_PUSH_PORT,1));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_SMP_LISTEN_PORT, new IntRangeOption( MDS_PROPERTY_SMP_LISTEN_PORT,1));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_SMP_ADDRESS_TON, new IntRangeOption( MDS_PROPERTY_SMP_ADDRESS_TON,2));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_SMP_ADDRESS_NPI, new IntRangeOption( MDS_PROPERTY_SMP_ADDRESS_NPI,2));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_TIMER, new IntRangeOption(MDS_PROPERTY_LOGGING_TIMER,3));
        // This key is a single integer option, while the per-handler logging keys below are
        // separate boolean switches. The LOGGING_APPLICATION_HANDLER_*_BIT constants are distinct
        // single bits from 0x01 to 0x40, so OR-ing them never collides. For example, HTTP and TLS
        // together give 0x01 | 0x04 = 0x05.
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_APPLICATION_HANDLER, new IntRangeOption(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER,2));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_PUSH_TIMER_DELAY, new IntRangeOption(MDS_PROPERTY_PUSH_TIMER_DELAY,3));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_PUSH_MESSAGE_MAX_AGE, new IntRangeOption(MDS_PROPERTY_PUSH_MESSAGE_MAX_AGE,3));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_FILE_SIZE, new IntRangeOption( MDS_PROPERTY_LOGGING_FILE_SIZE,3));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_SECURID_TIMEOUT,new IntRangeOption(MDS_PROPERTY_SECURID_TIMEOUT,3));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_SECURID_INACTIVITY_TIMEOUT,new IntRangeOption(MDS_PROPERTY_SECURID_INACTIVITY_TIMEOUT,3));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_SMP_AUTHENTICATION, new LengthOption( MDS_PROPERTY_SMP_AUTHENTICATION,75));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_SMP_SYSTEM_ID, new LengthOption( MDS_PROPERTY_SMP_SYSTEM_ID,16));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_CENTRALIZED_MONITOR_URL, new LengthOption(MDS_PROPERTY_CENTRALIZED_MONITOR_URL,100));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_CENTRALIZED_MONITOR_USERID, new LengthOption( MDS_PROPERTY_CENTRALIZED_MONITOR_USERID,75));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_CENTRALIZED_MONITOR_PASSWORD, new LengthOption( MDS_PROPERTY_CENTRALIZED_MONITOR_PASSWORD,75));
        // CRL Client Properties.
        mdsPropertyTypeMap_.put(MDS_PROPERTY_CRL_DEFAULT_URL, new LengthOption(MDS_PROPERTY_CRL_DEFAULT_URL, 1024));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_CRL_USE_DEVICE_RESPONDERS, new BooleanOption(MDS_PROPERTY_CRL_USE_DEVICE_RESPONDERS));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_PGP_DEFAULT_URL, new LengthOption(MDS_PROPERTY_PGP_DEFAULT_URL, 1024));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_LDAP_DEFAULT_SERVER, new LengthOption(MDS_PROPERTY_LDAP_DEFAULT_SERVER, 64));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_LDAP_DEFAULT_QUERY, new LengthOption(MDS_PROPERTY_LDAP_DEFAULT_QUERY, 1024));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_WEBSERVER_LISTEN_HOST, new LengthOption(MDS_PROPERTY_WEBSERVER_LISTEN_HOST, 64));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_PROXY_AUTO_CONFIG_URL, new LengthOption(MDS_PROPERTY_PROXY_AUTO_CONFIG_URL, 128));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTP_PROXY_HOST, new LengthOption(MDS_PROPERTY_HTTP_PROXY_HOST, 64));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_SRP_AUTHENTICATION_STRING, new LengthOption(MDS_PROPERTY_SRP_AUTHENTICATION_STRING, 128));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_SRP_INETADDRESS, new LengthOption(MDS_PROPERTY_SRP_INETADDRESS, 64));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_STATUS_PROVIDERS_OCSP_RESPONDER_DEFAULT, new LengthOption(MDS_PROPERTY_STATUS_PROVIDERS_OCSP_RESPONDER_DEFAULT, 128));
        mdsPropertyTypeMap_.put(MDS_PROPERTY_ACL_AUTHORIZATION_DATASTORE, new LengthOption(MDS_PROPERTY_ACL_AUTHORIZATION_DATASTORE, 128));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_PROXY_USER, new LengthOption( MDS_PROPERTY_PROXY_USER,32));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_PROXY_PASSWORD, new LengthOption( MDS_PROPERTY_PROXY_PASSWORD,32));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_BES_SERVER_NAME, new LengthOption( MDS_PROPERTY_BES_SERVER_NAME,256));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_MDS_SERVER_NAME, new LengthOption( MDS_PROPERTY_MDS_SERVER_NAME,256));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_ATTACHMENT_SERVER, new LengthOption( MDS_PROPERTY_ATTACHMENT_SERVER,256));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_ATTACHMENT_SERVER_RQP, new IntRangeOption( MDS_PROPERTY_ATTACHMENT_SERVER_RQP,1));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_ATTACHMENT_SERVER_ASP, new IntRangeOption( MDS_PROPERTY_ATTACHMENT_SERVER_ASP,1));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_ATTACHMENT_SERVER_TIMEOUT, new IntRangeOption( MDS_PROPERTY_ATTACHMENT_SERVER_TIMEOUT,3));
        // SRP.UID is registered here, but SRP.GUID is not and gets the fallback.
        mdsPropertyTypeMap_.put( MDS_PROPERTY_SRP_UID, new LengthOption( MDS_PROPERTY_SRP_UID,64));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_SRP_CONNECTION_FAILURE_LOGOUT, new BooleanOption( MDS_PROPERTY_SRP_CONNECTION_FAILURE_LOGOUT));
        // Logging switches
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_IPPP, new BooleanOption( MDS_PROPERTY_LOGGING_IPPP));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_UDP, new BooleanOption( MDS_PROPERTY_LOGGING_UDP));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_GME, new BooleanOption( MDS_PROPERTY_LOGGING_GME));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_SRP, new BooleanOption( MDS_PROPERTY_LOGGING_SRP));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_SMP, new BooleanOption( MDS_PROPERTY_LOGGING_SMP));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_ACCESS, new BooleanOption( MDS_PROPERTY_LOGGING_ACCESS));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_SRP_CONTROL, new BooleanOption( MDS_PROPERTY_SRP_CONTROL));
        // Logging.access and Logging.access.pin are registered as switches. Logging.access.xml has
        // no entry and gets the fallback.
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_ACCESS_PIN, new BooleanOption( MDS_PROPERTY_LOGGING_ACCESS_PIN));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_HTTP, new BooleanOption( MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_HTTP));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_HTTP_VERBOSE, new BooleanOption( MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_HTTP_VERBOSE));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_TLS, new BooleanOption( MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_TLS));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_OCSP, new BooleanOption( MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_OCSP));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_LDAP, new BooleanOption( MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_LDAP));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_CRL, new BooleanOption( MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_CRL));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_PGP, new BooleanOption( MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_PGP));
        // Logging Config
        mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_FILE_LOG_LEVEL, new IntOption( MDS_PROPERTY_LOGGING_FILE_LOG_LEVEL, getLogLevelValues(),getLogLevelLabels(), false));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_FILE_LAYOUT, new BaseOption( MDS_PROPERTY_LOGGING_FILE_LAYOUT, getLayoutValues(),getLayoutLabels(), false));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_UDP_LOG_LEVEL, new IntOption( MDS_PROPERTY_LOGGING_UDP_LOG_LEVEL, getLogLevelValues(),getLogLevelLabels(), false));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_UDP_LAYOUT, new BaseOption( MDS_PROPERTY_LOGGING_UDP_LAYOUT, getLayoutValues(),getLayoutLabels(), false));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_TCP_LOG_LEVEL, new IntOption( MDS_PROPERTY_LOGGING_TCP_LOG_LEVEL, getLogLevelValues(),getLogLevelLabels(), false));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_TCP_LAYOUT, new BaseOption( MDS_PROPERTY_LOGGING_TCP_LAYOUT, getLayoutValues(),getLayoutLabels(), false));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_CONSOLE_LOG_LEVEL, new IntOption( MDS_PROPERTY_LOGGING_CONSOLE_LOG_LEVEL, getLogLevelValues(),getLogLevelLabels(), false));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_NT_EVENT_LOG_LEVEL, new IntOption( MDS_PROPERTY_LOGGING_NT_EVENT_LOG_LEVEL, getLogLevelValues(),getLogLevelLabels(), false));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_FILE_NAME, new LengthOption( MDS_PROPERTY_LOGGING_FILE_NAME,75));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_FILE_LOCATION, new LengthOption( MDS_PROPERTY_LOGGING_FILE_LOCATION,75));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_UDP_LOCATION, new LengthOption( MDS_PROPERTY_LOGGING_UDP_LOCATION,75));
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_TCP_LOCATION, new LengthOption( MDS_PROPERTY_LOGGING_TCP_LOCATION,75));
        // The language list is fixed at two entries, while the country list in the next entry
        // comes from the JVM's locales. Any language can therefore be combined with any listed
        // country, whether or not the JVM has that exact locale.
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_LOCALE_LANGUAGE, new BaseOption( MDS_PROPERTY_LOGGING_LOCALE_LANGUAGE,
                                                                                       getLanguageValues(),
                                                                                       getLanguageLabels(),
                                                                                       false));
        // This entry depends on the locale filtering at the top of the block. getCountryValues and
        // getCountryLabels read availableLocales directly. Run before that filtering, they would
        // list every JVM locale, including those without a country, with duplicate countries and
        // in JVM order.
        mdsPropertyTypeMap_.put( MDS_PROPERTY_LOGGING_LOCALE_COUNTRY, new BaseOption( MDS_PROPERTY_LOGGING_LOCALE_COUNTRY,
                                                                                      getCountryValues(),
                                                                                      getCountryLabels(),
                                                                                      false));
        
    }

  /**
   * Lazy load the log values
   * @return String[] - the MDS log levels to log for
   */
  private static String[] getLogLevelValues()
  {
    // These lazy helpers are private and are called only from the static initializer. The JVM runs
    // that initializer once per class loader while holding the class initialization lock, so the
    // unsynchronized null check is never reached by two threads at once. The array is built once,
    // and all five log-level options receive this same instance. Writing into it would change the
    // choices of all of them together.
    if( logValues == null )
    {      
      // Values and labels are parallel by index. "-1" pairs with NONE_LOG_LEVEL_LABEL, "0" through
      // "5" pair with EVENT through DETAIL, and "100" pairs with DEVELOPER_DEBUG_LOG_LEVEL_LABEL.
      // Adding a level means inserting it at the same index in both arrays and growing both from
      // 8. The values are numeric strings because they are handed to IntOption.
      logValues = new String[8];
      logValues[0] = "-1";
      logValues[1] = "0";
      logValues[2] = "1";
      logValues[3] = "2";
      logValues[4] = "3";
      logValues[5] = "4";
      logValues[6] = "5";
      logValues[7] = "100";
    }
    return logValues;
  }

  /**
   * Lazy load the log labels
   * @return The MDS Log Levels to log for 
   */
  private static String[] getLogLevelLabels()
  {
    if( logLabels == null )
    {  
      // Resource strings are looked up once here. Because the array is cached, the labels keep
      // whatever text getResource returned during class initialization.
      logLabels = new String[8];
      logLabels[0] = SharedLogger.getResource("NONE_LOG_LEVEL_LABEL");
      logLabels[1] = SharedLogger.getResource("EVENT_LOG_LEVEL_LABEL");
      logLabels[2] = SharedLogger.getResource("ERROR_LOG_LEVEL_LABEL");
      logLabels[3] = SharedLogger.getResource("WARNING_LOG_LEVEL_LABEL");
      logLabels[4] = SharedLogger.getResource("INFO_LOG_LEVEL_LABEL");
      logLabels[5] = SharedLogger.getResource("DEBUG_LOG_LEVEL_LABEL");
      logLabels[6] = SharedLogger.getResource("DETAIL_LOG_LEVEL_LABEL");
      logLabels[7] = SharedLogger.getResource("DEVELOPER_DEBUG_LOG_LEVEL_LABEL");
    }
    return logLabels;
  }

    /**
     * Utility function to lazy load the log layout values
     * @return String[] the Log Layout values
     */
    private static String[] getLayoutValues()
    {
        if( layoutValues == null )
        {
            // This array is parallel by index to getLayoutLabels. "mds" pairs with
            // DEFAULT_LAYOUT_LABEL, "bes" with BES_LAYOUT_LABEL, and "HTML" and "XML" with their
            // own labels. Both arrays have 4 entries and must change together. The value case is
            // kept exactly as written: lowercase for the first two, uppercase for the last two.
            layoutValues = new String[4];
            layoutValues[0] = "mds";
            layoutValues[1] = "bes";
            layoutValues[2] = "HTML";
            layoutValues[3] = "XML";
        }
        return layoutValues;
    }
    
    /**
     * Utility function to lazy load the log layout labels
     * @return String[]
     */
    private static String[] getLayoutLabels()
    {
        if( layoutLabels == null )
        {
          // This array is built once and shared by the file, UDP and TCP layout options, so all
          // three always present the same list.
          layoutLabels = new String[4];
          layoutLabels[0] = SharedLogger.getResource("DEFAULT_LAYOUT_LABEL");
          layoutLabels[1] = SharedLogger.getResource("BES_LAYOUT_LABEL");
          layoutLabels[2] = SharedLogger.getResource("HTML_LAYOUT_LABEL");
          layoutLabels[3] = SharedLogger.getResource("XML_LAYOUT_LABEL");
        }
        return layoutLabels;
    }

    /**
     * Utility function to lazy load the log language values
     * @return String[]
     */
    private static String[] getLanguageValues()
    {
        if( languageValues == null )
        {
            // Only these two languages are offered, whatever locales the JVM provides. Index 0
            // pairs with "English" and index 1 with "Français" in getLanguageLabels.
            languageValues = new String[2];
            languageValues[0] = "en";
            languageValues[1] = "fr";
        }
        return languageValues;
    }

    /**
     * Utility function to lazy load the log language labels
     * @return String[]    the Log Language labels
     */
    private static String[] getLanguageLabels()
    {
        if( languageLabels == null )
        {
            // These labels are literal text, each in the language's own name, rather than resource
            // lookups, so they read the same whatever language the console uses. The source must
            // be compiled with an encoding that keeps the "ç" intact.
            languageLabels = new String[2];
            languageLabels[0] = "English";
            languageLabels[1] = "Français";
        }
        return languageLabels;
    }

    /**
     * Utility function to lazy load the log country values
     * @return String[] the Log Country Values 
     */
    private static String[] getCountryValues()
    {
        if( countryValues == null )
        {
            // Index 0 is filled before the locales are appended, so index i+1 holds the country
            // code of availableLocales[i]. getCountryLabels adds its own entry at index 0 the same
            // way, which keeps the two arrays the same length and index-aligned. With 100 locales
            // each array has 101 entries.
            Vector<String> values = new Vector<>();
            values.add("");
            for (int i=0; i<availableLocales.length; i++)
            {
                // The code at this index corresponds to the display country that getCountryLabels
                // puts at the same index. Both come from the same availableLocales element, so a
                // choice by label maps back to this value.
                values.add(availableLocales[i].getCountry() );
            }
            // values.size() is the locale count plus the leading entry, so toArray fills this
            // exactly sized array in place.
            countryValues = new String[values.size()];
            values.toArray(countryValues);
        }
        return countryValues;
    }

    /**
     * Utility function to lazy load the log country labels
     * @return String[]
     */
    private static String[] getCountryLabels()
    {
        if( countryLabels == null )
        {
            Vector<String> labels = new Vector<>();
            // This label pairs with the empty string at index 0 of getCountryValues. It is the
            // only country label that comes from a resource. Every other label is the locale's own
            // display country.
            labels.add( SharedLogger.getResource("DEFAULT_LOCALE_COUNTRY") );
            for (int i=0; i<availableLocales.length; i++)
            {
                // The display country used here is the same string used as the TreeMap key during
                // filtering, so these labels are distinct from one another and already in
                // ascending order.
                labels.add( availableLocales[i].getDisplayCountry() );
            }
            countryLabels = new String[labels.size()];
            labels.toArray( countryLabels );
        }
        return countryLabels;
    }
    
    /**
     * Looks up the named property.
     * @param mdsProperty - the mds property to look up
     * @return a copy of the registered property, or a new length option for unknown names
     */
    public static MdsProperty getMDSProperty( String mdsProperty )
    {   
        // Registered entries act as templates. The caller receives property.copy(), not the object
        // stored in the map. Lookup is an exact, case-sensitive match on the full key string.
        MdsProperty property = (MdsProperty) mdsPropertyTypeMap_.get(mdsProperty);
        // Any name without an entry lands here. That includes constants declared in this class but
        // never put in the map, such as the BBSIP and Database_monitor keys and most IM Proxy
        // keys. It also includes a null name, since no null key is ever put.
        if( property == null )
        {
           // The fallback is not stored in the map, so each call for an unknown name builds a new
           // LengthOption. Only an entry in the static block gives such a name a different option
           // type.
           return new LengthOption( mdsProperty, true);
        }
        return property.copy();
    }
}
