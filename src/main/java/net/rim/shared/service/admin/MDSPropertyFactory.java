/*
 * Defines the string keys under which MDS configuration properties are stored, and maps a subset
 * of those keys to prototype config items that carry each key's value constraints. A static
 * initializer first sorts the JVM's locales by display country. It then fills a shared HashMap
 * with BooleanOption, RangedConfigItem, LengthBoundedSetting, StringChoiceProperty and
 * IntegerProperty prototypes. The choice properties take their value and label arrays from lazily
 * built private getters. Callers go through getMDSProperty, which returns the registered
 * prototype's copy() result or, for a key with no prototype, a new LengthBoundedSetting. The map
 * and the option arrays are written only during class initialization and are only read after that.
 */
package net.rim.shared.service.admin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import net.rim.shared.SharedLogger;

/**
 * A factory for the config items that describe MDS configuration properties,
 * including the constraints on their values.
 */
public class MDSPropertyFactory
{

  /**
   * The three AdminCommand keys have no prototype in mdsPropertyTypeMap_, so getMDSProperty
   * answers them with a new LengthBoundedSetting built with the true flag. Every key here is
   * looked up by HashMap.get, which compares strings with equals, so the text must match exactly,
   * case included: asking for admincommand.file.monitor would miss this entry and land on the
   * fallback.
   */
  public static final String MDS_PROPERTY_ADMINCOMMAND_FILE_MONITOR = "AdminCommand.file.monitor";
  public static final String MDS_PROPERTY_ADMINCOMMAND_THREADDUMP_RATE = "AdminCommand.ThreadDump.rate";
  public static final String MDS_PROPERTY_ADMINCOMMAND_HEAPDUMP_RATE = "AdminCommand.HeapDump.rate";
  /**
   * push.cache.size is not put in the static map, so getMDSProperty returns the same fallback item
   * for it as for any unknown key.
   */
  public static final String MDS_PROPERTY_PUSH_CACHE_SIZE = "push.cache.size";

  /**
   * Of this pair, only the NTLMv2 flag on the next line is registered, as a BooleanOption. The
   * mechName2oid key falls through to the LengthBoundedSetting fallback.
   */
  public static final String MDS_PROPERTY_HTTP_AUTH_MECHNAME2OID = "application.handler.http.authentication.mechName2oid";
  public static final String MDS_PROPERTY_HTTP_AUTH_NTLMV2_ENABLED = "application.handler.http.authentication.ntlmv2Enabled";

  ///////////////////// HTTP proxy properties /////////////////////
  public static final String MDS_PROPERTY_SEND_HTTP_HEADER = "application.handler.http.header";
  /**
   * The header, header.domain, username, password, domain and priority keys of this HTTP group are
   * not entered in the static map, so each resolves to the fallback. Adding a typed entry for one
   * later needs only a put in the static block. Callers of getMDSProperty receive a ConfigItem
   * either way, so their code does not change.
   */
  public static final String MDS_PROPERTY_SEND_HTTP_HEADER_DOMAIN = "application.handler.http.header.domain";
  public static final String MDS_PROPERTY_HTTP_USERNAME = "application.handler.http.username";
  public static final String MDS_PROPERTY_HTTP_PASSWORD = "application.handler.http.password";
  public static final String MDS_PROPERTY_HTTP_DOMAIN = "application.handler.http.domain";
  public static final String MDS_PROPERTY_HTTP_PRIORITY = "application.handler.http.priority";
  /**
   * The image-fetch and profile-fetch pool size and timeout keys are unregistered and fall back to
   * the untyped item.
   */
  public static final String MDS_PROPERTY_IMAGE_FETCHER_JOBPOOL_MAXTHREAD = "application.handler.http.imagefetch.jobpool.maxthread";
  public static final String MDS_PROPERTY_IMAGE_FETCHER_RIM = "application.handler.rim.imagefetcher";
  public static final String MDS_PROPERTY_IMAGE_FETCHER_CONTIMEOUT = "application.handler.http.imagefetch.connection.timeout";
  public static final String MDS_PROPERTY_IMAGE_FETCHER_SOTIMEOUT = "application.handler.http.imagefetch.sotimeout";
  public static final String MDS_PROPERTY_PROFILE_FETCHER_SOTIMEOUT = "application.handler.http.profilefetch.sotimeout";
  public static final String MDS_PROPERTY_PROFILE_FETCHER_CONTIMEOUT = "application.handler.http.profilefetch.connection.timeout";
  /**
   * The transcoder invocation limit and the network address cache TTL are unregistered as well.
   */
  public static final String MDS_PROPERTY_MAX_CONCURRENT_INVOCATIONS_PER_DEVICE = "transcoder.max.concurrent.invocations.per.device";
  public static final String MDS_PROPERTY_NETWORK_TTL = "networkaddress.cache.ttl";
  /**
   * AuthenticationSupport and CookieSupport are registered as BooleanOption prototypes. The
   * AuthorizationHeader passthrough, CookieDebug and CookieSingleHeader keys are not, so they fall
   * back. CookieCheckSpecialDomain is registered far down the static block, which shows that order
   * inside that block does not matter to the HashMap.
   */
  public static final String MDS_PROPERTY_AUTHENTICATION_SUPPORT = "application.handler.http.AuthenticationSupport";
  public static final String MDS_PROPERTY_AUTHORIZATION_HEADER_PASSTHROUGH = "application.handler.http.AuthorizationHeader.Passthrough";
  public static final String MDS_PROPERTY_COOKIE_SUPPORT = "application.handler.http.CookieSupport";
  public static final String MDS_PROPERTY_COOKIE_DEBUG = "application.handler.http.CookieDebug";
  /**
   * CookieDomainCacheTime is registered as a RangedConfigItem with
   * RangedConfigItem.NON_NEGATIVE_RANGE, the same constant used for the redirect count and the
   * LDAP default limit.
   */
  public static final String MDS_PROPERTY_COOKIE_DOMAIN_CACHE_TIME = "application.handler.http.CookieDomainCacheTime";
  public static final String MDS_PROPERTY_COOKIE_CHECK_SPECIAL_DOMAIN = "application.handler.http.CookieCheckSpecialDomain";
  public static final String MDS_PROPERTY_COOKIE_SINGLE_HEADER = "application.handler.http.CookieSingleHeader";

  /**
   * Only allowUntrustedServer of these three HTTPS keys is registered, as a BooleanOption. The
   * domain and priority keys fall back.
   */
  public static final String MDS_PROPERTY_HTTPS_ALLOW_UNTRUSTED_SERVER = "application.handler.https.allowUntrustedServer";
  public static final String MDS_PROPERTY_HTTPS_DOMAIN = "application.handler.https.domain";
  public static final String MDS_PROPERTY_HTTPS_PRIORITY = "application.handler.https.priority";

  /**
   * UseDeviceResponders and UseCertResponders are BooleanOption prototypes. The status provider's
   * username, password, server and priority keys are unregistered. The separate default-responder
   * key, MDS_PROPERTY_STATUS_PROVIDERS_OCSP_RESPONDER_DEFAULT, is registered as a
   * LengthBoundedSetting with 128 as its int argument.
   */
  public static final String MDS_PROPERTY_OCSP_USE_DEVICE_RESPONDERS = "application.handler.StatusProviders.OCSP.UseDeviceResponders";
  public static final String MDS_PROPERTY_OCSP_USE_CERT_RESPONDERS = "application.handler.StatusProviders.OCSP.UseCertResponders";
  public static final String MDS_PROPERTY_OCSP_USERNAME = "application.handler.StatusProviders.OCSP.Username";
  public static final String MDS_PROPERTY_OCSP_PASSWORD = "application.handler.StatusProviders.OCSP.Password";
  public static final String MDS_PROPERTY_OCSP_SERVER = "application.handler.StatusProviders.OCSP.Server";
  public static final String MDS_PROPERTY_OCSP_PRIORITY = "application.handler.StatusProviders.OCSP.Priority";

  ///////////////////// TLS gateway properties /////////////////////
  public static final String MDS_PROPERTY_TLS_ALLOW_UNTRUSTED_SERVERS = "application.handler.tls.allowUntrustedServer";
  /**
   * allowUntrustedServer and preventUnmatchedDomainName for TLS are BooleanOption prototypes. The
   * TLS domain and priority keys have no entry and fall back.
   */
  public static final String MDS_PROPERTY_TLS_DOMAIN = "application.handler.tls.domain";
  public static final String MDS_PROPERTY_TLS_PRIORITY = "application.handler.tls.priority";
  public static final String MDS_PROPERTY_TLS_PREVENT_UNMATCHED_DOMAIN_NAME = "application.handler.tls.preventUnmatchedDomainName";

  ///////////////////// Push service properties /////////////////////
  public static final String MDS_PROPERTY_IS_PUSH_SERVER_ENABLED = "WebServer.PushServerEnabled";

  /**
   * Both thread-pool counts use the one-argument RangedConfigItem constructor, unlike keys such as
   * IPPP.Request.queuesize that pass an explicit range constant. Whatever default that constructor
   * applies is what these two keys get.
   */
  public static final String MDS_PROPERTY_THREAD_POOL_NUMBER = "ThreadPool.NumberOfThreads";
  public static final String MDS_PROPERTY_THREAD_POOL_SCHEDULED_NUMBER = "ThreadPool.Scheduled.NumberOfThreads";
  /**
   * None of the channel-pool or transport keys in this block is registered, so each falls back.
   * Their text is used exactly as written, spelling included, because lookups are exact string
   * matches.
   */
  public static final String MDS_PROPERTY_FIREFLY_CHANNEL_PRIVATE_POOL_MAX = "firefly.channel.private.pool.max";
  public static final String MDS_PROPERTY_FIREFLY_CHANNEL_PRIVATE_POOL_MAXPERHOSTPORT = "firefly.channel.private.pool.maxPerHostPort";
  public static final String MDS_PROPERTY_FIREFLY_CHANNEL_PRIVATE_POOL_TTL = "firefly.channel.private.pool.ttl";
  public static final String MDS_PROPERTY_FIREFLY_CHANNEL_PUBLIC_POOL_MAX = "firefly.channel.public.pool.max";
  public static final String MDS_PROPERTY_FIREFLY_CHANNEL_PUBLIC_POOL_MAXPERHOSTPORT = "firefly.channel.public.pool.maxPerHostPort";
  public static final String MDS_PROPERTY_FIREFLY_CHANNEL_PUBLIC_POOL_TTL = "firefly.channel.public.pool.ttl";
  public static final String MDS_PROPERTY_FIREFLY_MAX_REQUEST_THROTTLE = "firefly.max.request.throttle";
  public static final String MDS_PROPERTY_FIREFLY_SCHEDULER_TICK_DELAY = "firefly.transport.shceduler.tick";
  public static final String MDS_PROPERTY_FIREFLY_NPUT_BUFFER_SIZE = "firefly.transport.input.buffer.size";
  public static final String MDS_PROPERTY_FIREFLY_OUTPUT_BUFFER_SIZE = "firefly.transport.output.buffer.size";
  public static final String MDS_PROPERTY_FIREFLY_MAX_NUMBER_CONNECTIONS = "firefly.transport.max.connections";
  public static final String MDS_PROPERTY_FIREFLY_CC_DROP_TO_NUMBER_CONNECTIONS = "firefly.transport.ccdropto.connections";
  public static final String MDS_PROPERTY_FIREFLY_SS_BACKLOG = "firefly.transport.ss.backlog";
  public static final String MDS_PROPERTY_FIREFLY_THREAD_POOL_NUM_THREADS = "firefly.transport.thread.pool.size";
  public static final String MDS_PROPERTY_FIREFLY_THREAD_POOL_TASK_QUEUE_SIZE = "firefly.transport.thread.pool.queue.size";
  /**
   * IPPP.Request.queuesize is registered with RangedConfigItem.POSITIVE_RANGE.
   */
  public static final String MDS_PROPERTY_IPPP_QUEUESIZE = "IPPP.Request.queuesize";

  ///////////////////// Cache sweeper properties /////////////////////
  public static final String MDS_PROPERTY_CACHE_SWEEPER_THREADS = "application.cache.expiry.threads";
  /**
   * The cache expiry, coverage, sweeper and obsolete-removal keys have no prototype and return the
   * fallback item.
   */
  public static final String MDS_PROPERTY_FORCE_EXPIRY_AFTER_HOURS = "application.cache.expiry.after.hours";
  public static final String MDS_PROPERTY_DEVICE_COVERAGE_AFTER_HOURS = "application.coverage.expiry.after.hours";
  public static final String MDS_PROPERTY_CACHE_SWEEPER_MINUTES = "application.cache.expiry.sweeper.minutes";
  public static final String MDS_PROPERTY_OBSOLETE_REMOVAL_RATE = "application.cache.obsolete.removal.rate.after.hours";

  /**
   * proxyEnabled and proxyAutoConfig are BooleanOption prototypes. proxyAutoConfigURL is a
   * LengthBoundedSetting with 128 as its int argument. The script cache time and the JRE flag are
   * unregistered.
   */
  public static final String MDS_PROPERTY_PROXY_ENABLED = "application.handler.http.proxyEnabled";
  public static final String MDS_PROPERTY_PROXY_AUTO_CONFIG_ENABLED = "application.handler.http.proxyAutoConfig";
  public static final String MDS_PROPERTY_PROXY_AUTO_CONFIG_URL = "application.handler.http.proxyAutoConfigURL";
  public static final String MDS_PROPERTY_PROXY_AUTO_CONFIG_SCRIPT_CACHE_TIME = "application.handler.http.proxyAutoConfig.ScriptCacheTime";
  public static final String MDS_PROPERTY_PROXY_AUTO_CONFIG_USE_SUN_JRE = "application.handler.http.proxyAutoConfig.useSunJRE";

  /**
   * AuthenticationTimeout uses TIMEOUT_RANGE. The same constant also serves the HTTP device and
   * server connection timeouts, the IPPP flow control timeout and the two attachment server retry
   * waits. PendingMsgTimeout is not registered.
   */
  public static final String MDS_PROPERTY_AUTHENTICATION_TIMEOUT = "application.handler.http.AuthenticationTimeout";
  public static final String MDS_PROPERTY_PENDING_MSG_TIMEOUT = "application.handler.http.PendingMsgTimeout";
  /* Proxy ports */
  public static final String MDS_PROPERTY_HTTP_PROXY_PORT = "application.handler.http.proxyPort";
  /**
   * Both proxy ports are registered with PORT_RANGE, as are the SRP, web server, LDAP default,
   * SMP, push listen and attachment server ports.
   */
  public static final String MDS_PROPERTY_HTTPS_PROXY_PORT = "application.handler.https.proxyPort";

  /**
   * application.handler.https.ports has no prototype, so it falls back even though its neighbours
   * are PORT_RANGE items.
   */
  public static final String MDS_PROPERTY_HTTPS_PORTS = "application.handler.https.ports";

  public static final String MDS_PROPERTY_HTTP_DEVICE_CONNECTION_TIMEOUT = "application.handler.http.device.connection.timeout";
  public static final String MDS_PROPERTY_HTTP_SERVER_CONNECTION_TIMEOUT = "application.handler.http.server.connection.timeout";
  public static final String MDS_PROPERTY_HTTP_SERVER_CONNECT_TIMEOUT = "application.handler.http.server.connect.timeout";

  /**
   * The output buffer size, redirect handling and via-protocol keys are unregistered.
   */
  public static final String MDS_PROPERTY_HTTP_OUTPUT_BUFFER_SIZE = "application.handler.http.outputbuffer.size";

  public static final String MDS_PROPERTY_HTTP_MDS_REDIRECT = "application.handler.http.handleRedirect";

  public static final String MDS_PROPERTY_HTTP_VIA_PROTOCOL = "application.handler.http.via.protocol";

  /**
   * Only IPPP.connection.MaxNumberOfKBytesToSend is registered, with POSITIVE_RANGE. The receive
   * limit and the two streamed limits fall back to the untyped item.
   */
  public static final String MDS_PROPERTY_MAX_KYBTES = "IPPP.connection.MaxNumberOfKBytesToSend";
  public static final String MDS_PROPERTY_MAX_KYBTES_RECEIVED = "IPPP.connection.MaxNumberOfKBytesToReceive";
  public static final String MDS_PROPERTY_MAX_KYBTES_STREAMED = "connection.MaxNumberOfKBytesToSend.streamed";
  public static final String MDS_PROPERTY_MAX_KYBTES_RECEIVED_STREAMED = "connection.MaxNumberOfKBytesToReceive.streamed";

  /**
   * The ignore-no-transform flag and both inline load timeouts have no prototype.
   */
  public static final String MDS_PROPERTY_IGNORE_NO_TRANSFORM = "application.handler.http.ignore.notransform";
  public static final String MDS_PROPERTY_INLINE_LOAD_TIMEOUT = "application.handler.http.inline.load.timeout";
  public static final String MDS_PROPERTY_INLINE_LOADALL_TIMEOUT = "application.handler.http.inline.loadall.timeout";

  /**
   * The flow control timeout on this line and the IM proxy keys that follow, from the icon refresh
   * interval through the transfers host, are all unregistered.
   */
  public static final String MDS_PROPERTY_YAHOO_FLOW_CONTROL_TIMEOUT = "YHO.queue.flowcontrol.timeout";

  ///////////////////// Yahoo messenger properties /////////////////////
  public static final String MDS_PROPERTY_YAHOO_MIN_HOURS_BETWEEN_ICON_REFRESH = "improxy.yahoo.minHoursBetweenIconRefresh";
  public static final String MDS_PROPERTY_YAHOO_SRC_ID = "improxy.yahoo.srcid";
  public static final String MDS_PROPERTY_YAHOO_SECRET = "improxy.yahoo.secret";
  public static final String MDS_PROPERTY_YAHOO_FORCE_TOKEN_AUTH = "improxy.yahoo.forceTokenAuth";
  public static final String MDS_PROPERTY_YAHOO_T_COOKIE_DEFAULT_EXPIRY_SECONDS = "improxy.yahoo.tCookieDefaultExpirySeconds";
  public static final String MDS_PROPERTY_YAHOO_ADDRESSBOOK_HOST = "improxy.yahoo.addressBookHost";
  public static final String MDS_PROPERTY_YAHOO_AVATARS_HOST = "improxy.yahoo.avatarsHost";
  public static final String MDS_PROPERTY_YAHOO_ICONS_HOST = "improxy.yahoo.iconsHost";
  public static final String MDS_PROPERTY_YAHOO_XFERS_HOST = "improxy.yahoo.xfersHost";

  /**
   * Of the IPPP queue keys, only the flow control timeout (TIMEOUT_RANGE) and the window size
   * (one-argument RangedConfigItem) are registered. The min and max timeouts, sending queue size,
   * connections per PIN, window max and datagram support flag all fall back.
   */
  public static final String MDS_PROPERTY_IPPP_FLOW_CONTROL_TIMEOUT = "IPPP.queue.flowcontrol.timeout";
  public static final String MDS_PROPERTY_IPPP_FLOW_CONTROL_TIMEOUT_MIN = "IPPP.queue.flowcontrol.timeout.min";
  public static final String MDS_PROPERTY_IPPP_FLOW_CONTROL_TIMEOUT_MAX = "IPPP.queue.flowcontrol.timeout.max";
  public static final String MDS_PROPERTY_IPPP_QUEUE_SENDING_MAX_SIZE = "IPPP.queue.sending.max.size";
  public static final String MDS_PROPERTY_IPPP_MAX_CONNECTIONS_PER_PIN = "IPPP.max.connections.per.pin";


  public static final String MDS_PROPERTY_IPPP_WINDOW_SIZE = "IPPP.queue.flowcontrol.window.size";
  public static final String MDS_PROPERTY_IPPP_WINDOW_MAX = "IPPP.queue.flowcontrol.window.max";
  public static final String MDS_PROPERTY_IPPP_SUPPORT_CPP_DEVICES =  "IPPP.Datagram.supportCPP";

  //
  // Handshake response timeout.
  //
  public static final String MDS_PROPERTY_HANDSHAKE_RESPONSE_TIMEOUT = "IPPP.connection.HandshakeResponseTimeout";



  ///////////////////// SRP Server properties /////////////////////
  public static final String MDS_PROPERTY_SRP_PORT = "SRP.Port";



  //////////////////////// WebServer ///////////////////////////////////
  public static final String MDS_PROPERTY_WEBSERVER_LISTEN_PORT = "WebServer.listen.port";
  /**
   * The SSL listen port and the proxy SSL listen port are PORT_RANGE items, like
   * WebServer.listen.port. The connector thread pool sizes, the NIO flag and the alias are not
   * registered.
   */
  public static final String MDS_PROPERTY_WEBSERVER_LISTEN_SSL_PORT = "WebServer.listen.sslport";
  public static final String MDS_PROPERTY_WEBSERVER_PROXY_LISTEN_SSL_PORT = "WebServerProxy.listen.sslport";
  public static final String MDS_PROPERTY_WEBSERVER_CONNECTOR_NIO_THREAD_POOL_SIZE = "WebServer.connector.NIO.threadpool.size";
  public static final String MDS_PROPERTY_WEBSERVER_CONNECTOR_BLOCKING_THREAD_POOL_SIZE = "WebServer.connector.Blocking.threadpool.size";
  public static final String MDS_PROPERTY_WEBSERVER_CONNECTOR_NIO = "WebServer.connector.NIO";
  public static final String MDS_PROPERTY_WEBSERVER_ALIAS = "WebServer.alias";

//////////////////////// JDBC servers ///////////////////////////////////
  public static final String MDS_PROPERTY_DB_CYCLETIMER = "Database.DBCycleTimer";
  /**
   * In this JDBC block, only Database.DBCycleTimer on the line above is registered here, with
   * POSITIVE_RANGE. Database.DBMS and the URL, server name, failover, database name, schema, port
   * and template keys fall back.
   */
  public static final String MDS_PROPERTY_DB_DBMS = "Database.DBMS";
  /**
   * Unlike the keys around them, these two strings are never put into mdsPropertyTypeMap_ and have
   * no dotted property path. Passing one to getMDSProperty would just yield the fallback item.
   */
  public static final String MDS_PROPERTY_DB_DBMS_VALUE_SQLSERVER = "SQLServer";
  public static final String MDS_PROPERTY_DB_DBMS_VALUE_DB2 = "DB2";
  public static final String MDS_PROPERTY_DB_URL = "Database.URL";
  public static final String MDS_PROPERTY_DB_SERVERNAME = "Database.ServerName";
  public static final String MDS_PROPERTY_DB_FAILOVER_SERVER_MACHINENAME = "Database.FailoverServerMachineName";
  public static final String MDS_PROPERTY_DB_DATABASENAME = "Database.DatabaseName";
  public static final String MDS_PROPERTY_DB_DB2SCHEMA = "Database.DB2Schema";
  public static final String MDS_PROPERTY_DB_PORT = "Database.Port";
  public static final String MDS_PROPERTY_DB_URL_TEMPLATE = "Database.URL.Template";
  // Oracle database
  public static final String MDS_PROPERTY_DB_ORACLE_USE_DS = "Database.Oracle.use.datasource";
  /**
   * The datasource connection counts, timeouts and validation key are all unregistered.
   */
  public static final String MDS_PROPERTY_DB_ORACLE_DS_MIN_CONN = "Database.Oracle.datasource.min.connections";
  public static final String MDS_PROPERTY_DB_ORACLE_DS_MAX_CONN = "Database.Oracle.datasource.max.connections";
  public static final String MDS_PROPERTY_DB_ORACLE_DS_INIT_CONN = "Database.Oracle.datasource.initial.connections";
  public static final String MDS_PROPERTY_DB_ORACLE_DS_INACTIVITY_TIMEOUT_IN_S = "Database.Oracle.datasource.inactivitytimeout.in.s";
  public static final String MDS_PROPERTY_DB_ORACLE_DS_TCP_CONNTIMEOUT_IN_MS = "Database.Oracle.datasource.tcp.conntimeout.in.ms";
  public static final String MDS_PROPERTY_DB_ORACLE_DS_CONN_WAIT_TIMEOUT_IN_S = "Database.Oracle.datasource.connwaittimout.in.s";
  public static final String MDS_PROPERTY_DB_ORACLE_DS_VALIDATE_CONNECTION = "Database.Oracle.datasource.validateconn";
  public static final String MDS_PROPERTY_DB_ORACLE_DS_TIME_TO_LIVE_TIMEOUT_IN_S = "Database.Oracle.datasource.timetolivetimeout.in.s";
  public static final String MDS_PROPERTY_DB_ORACLE_DS_ABANDONED_CONN_TIMEOUT_IN_S = "Database.Oracle.datasource.abandonedconntimeout.in.s";

 /**
  * Push.Use.Database is a BooleanOption prototype. The other Push.Database keys and Push.InitSSL
  * have no entry and fall back.
  */
 public static final String MDS_PROPERTY_PUSH_USE_DB = "Push.Use.Database";
 public static final String MDS_PROPERTY_PUSH_DB_URL = "Push.Database.URL";
 public static final String MDS_PROPERTY_PUSH_DB_SERVERNAME = "Push.Database.ServerName";
 public static final String MDS_PROPERTY_PUS_DB_FAILOVER_SERVER_MACHINENAME = "Push.Database.FailoverServerMachineName";
 public static final String MDS_PROPERTY_PUSH_DB_DATABASENAME = "Push.Database.DatabaseName";
 public static final String MDS_PROPERTY_PUSH_DB_URL_TEMPLATE = "Push.Database.URL.Template";
 public static final String MDS_PROPERTY_PUSH_INIT_SSL = "Push.InitSSL";

  /**
   * The driver, user ID, password and test SQL keys for the main and push databases are all
   * unregistered. getMDSProperty gives each one the LengthBoundedSetting fallback built with the
   * true flag.
   */
  public static final String MDS_PROPERTY_DB_DRIVER = "Database.Driver";
  public static final String MDS_PROPERTY_PUSH_DB_DRIVER = "Push.Database.Driver";
  public static final String MDS_PROPERTY_DB_USERID = "Database.UserID";
  public static final String MDS_PROPERTY_DB_AUTH_USERID = "Database.AuthUserID";
  public static final String MDS_PROPERTY_PUSH_DB_USERID = "Push.Database.UserID";
  public static final String MDS_PROPERTY_DB_PASSWORD = "Database.Password";
  public static final String MDS_PROPERTY_DB_AUTH_PASSWORD = "Database.AuthPassword";
  public static final String MDS_PROPERTY_PUSH_DB_PASSWORD = "Push.Database.Password";
  public static final String MDS_PROPERTY_DB_CONNECTION_TEST_SQL = "Database.ConnectionTestSQL";
  public static final String MDS_PROPERTY_PUSH_DB_CONNECTION_TEST_SQL = "Push.Database.ConnectionTestSQL";
  /**
   * The push failure condition and the channel-delete-at-startup key are unregistered.
   */
  public static final String MDS_PROPERTY_PUSH_FAIL_CONDITION = "push.message.failOnAnyInvalidTarget";
  public static final String MDS_PROPERTY_PUSH_SECURID_CHANNEL_DELETE="push.secuid.channel.delete.at.startup";
  // Database pooling
  public static final String MDS_PROPERTY_DB_POOL = "Database.pool";
  /**
   * Database.pool is registered as a BooleanOption, but Database.pool.size is not, so the size
   * comes back as the untyped fallback while the flag is typed.
   */
  public static final String MDS_PROPERTY_DB_POOL_SIZE = "Database.pool.size";
  // Database logging
  public static final String MDS_PROPERTY_DB_LOGGING = "Database.logging";
  // Database timeout
  public static final String MDS_PROPERTY_DB_TIMEOUT = "Database.timeout";
  // Oracle properties
  public static final String MDS_PROPERTY_DB_ORACLE_READ_TIMEOUT = "Database.Oracle.ReadTimeout";
  /**
   * The read timeout, login timeout, datasource class and query timeout keys all fall back, as do
   * Database.logging and Database.timeout above them.
   */
  public static final String MDS_PROPERTY_DB_ORACLE_LOGIN_TIMEOUT = "Database.Oracle.LoginTimeout";
  public static final String MDS_PROPERTY_DB_DATASOURCE_CLASS = "Database.Oracle.datasource.class";
  public static final String MDS_PROPERTY_DB_QUERY_TIMEOUT = "Database.query.timeout";


  ////////////////////////////// Latency logging ///////////////////////////////////
  public static final String MDS_PROPERTY_LATENCY_LOGGING = "Latency.logging";

  ///////////////////////////////////////////////////////
  // Properties of Server
  /////////////////////////////////////////////////////////
  public static final String MDS_PROPERTY_BES_ID = "BesID";
  /**
   * The two ID keys use the one-argument RangedConfigItem constructor. CurrentHostName is a
   * LengthBoundedSetting built from the key alone, the same form used later for the delegation and
   * proxy seeds and the LDAP DC keys.
   */
  public static final String MDS_PROPERTY_MDS_ID = "MdsID";
  public static final String MDS_PROPERTY_CURRENT_HOST_NAME = "CurrentHostName";

  /**
   * push.onethread has no prototype.
   */
  public static final String MDS_PROPERTY_ONE_THREAD = "push.onethread";

  /**
   * IPPP.push.listen.tcp.port is registered with PORT_RANGE through the
   * MDS_PROPERTY_WEBSERVER_SERVLET_PUSH_PORT constant. The constant's name and the key text
   * differ, and only the key text matters to the map.
   */
  public static final String MDS_PROPERTY_WEBSERVER_SERVLET_PUSH_PORT = "IPPP.push.listen.tcp.port";

  /**
   * Http.conn.maxNumOfRedirect uses NON_NEGATIVE_RANGE.
   */
  public static final String MDS_PROPERTY_HTTP_CONN_MAX_REDIRECT = "Http.conn.maxNumOfRedirect";

  /**
   * ACL.Mask and WebServer.servlet.push.host are unregistered. WebServer.listen.host and the HTTP
   * proxy host are LengthBoundedSetting items with 64 as their int argument.
   */
  public static final String MDS_PROPERTY_ACL_MASK = "ACL.Mask";
  public static final String MDS_PROPERTY_WEBSERVER_LISTEN_HOST = "WebServer.listen.host";
  public static final String MDS_PROPERTY_WEBSERVER_SERVLET_PUSH_HOST = "WebServer.servlet.push.host";
  public static final String MDS_PROPERTY_HTTP_PROXY_HOST = "application.handler.http.proxyHost";

  /**
   * SRP.AuthenticationString gets 128 and SRP.InetAddress gets 64 as LengthBoundedSetting
   * arguments.
   */
  public static final String MDS_PROPERTY_SRP_AUTHENTICATION_STRING = "SRP.AuthenticationString";
  public static final String MDS_PROPERTY_SRP_INETADDRESS = "SRP.InetAddress";

  public static final String MDS_PROPERTY_STATUS_PROVIDERS_OCSP_RESPONDER_DEFAULT = "application.handler.StatusProviders.OCSP.Responder.Default";

  /**
   * The LDAP handler priority key is unregistered.
   */
  public static final String MDS_PROPERTY_LDAP_PRIORITY = "application.handler.ldap.PRIORITY";

  ///////////////////// LDAP handler properties /////////////////////
  public static final String MDS_PROPERTY_LDAP_DEFAULT_SERVER = "application.handler.ldap.DEFAULT_SERVER";
  /**
   * DEFAULT_SERVER gets 64 and DEFAULT_QUERY gets 1024 as LengthBoundedSetting arguments.
   * COMPRESSION and DEFAULT_USE_SSL_TLS are BooleanOption items. DEFAULT_PORT uses PORT_RANGE and
   * DEFAULT_LIMIT uses NON_NEGATIVE_RANGE. The default auth username and password keys fall back.
   */
  public static final String MDS_PROPERTY_LDAP_DEFAULT_QUERY = "application.handler.ldap.DEFAULT_QUERY";
  public static final String MDS_PROPERTY_LDAP_COMPRESSION = "application.handler.ldap.COMPRESSION";
  public static final String MDS_PROPERTY_LDAP_DEFAULT_AUTH_USERNAME = "application.handler.ldap.DEFAULT_AUTH_USERNAME";
  public static final String MDS_PROPERTY_LDAP_DEFAULT_AUTH_PASSWORD = "application.handler.ldap.DEFAULT_AUTH_PASSWORD";
  public static final String MDS_PROPERTY_LDAP_DEFAULT_PORT = "application.handler.ldap.DEFAULT_PORT";
  public static final String MDS_PROPERTY_LDAP_DEFAULT_LIMIT = "application.handler.ldap.DEFAULT_LIMIT";
  public static final String MDS_PROPERTY_LDAP_DEFAULT_USE_SSL_TLS = "application.handler.ldap.DEFAULT_USE_SSL_TLS";

  /**
   * ACL.Authorization.Datastore is a LengthBoundedSetting with 128.
   */
  public static final String MDS_PROPERTY_ACL_AUTHORIZATION_DATASTORE = "ACL.Authorization.Datastore";

  /**
   * The proxy user and proxy password keys are each LengthBoundedSetting items with 64.
   */
  public static final String MDS_PROPERTY_PROXY_USER = "application.handler.http.proxyUser";
  public static final String MDS_PROPERTY_PROXY_PASSWORD = "application.handler.http.proxyPass";

  /**
   * Both server name keys are LengthBoundedSetting items with 256.
   */
  public static final String MDS_PROPERTY_BES_SERVER_NAME = "BESName";
  public static final String MDS_PROPERTY_MDS_SERVER_NAME = "MDSName";

  /**
   * SRP.UID is registered with -1 as its LengthBoundedSetting argument. Apart from
   * SRP.UidsInetAddrPort below, every other int given to that constructor in the static block is
   * positive.
   */
  public static final String MDS_PROPERTY_SRP_UID = "SRP.UID";

  /**
   * SRP.max.kb is not registered.
   */
  public static final String MDS_PROPERTY_SRP_MAX_KB = "SRP.max.kb";

  ///////////////////// DSML handler properties /////////////////////
  public static final String MDS_PROPERTY_DSML_DEFAULT_SERVER = "application.handler.dsml.DEFAULT_SERVER";
  /**
   * None of the DSML handler keys has a prototype, so each falls back.
   */
  public static final String MDS_PROPERTY_DSML_DEFAULT_AUTH_USERNAME = "application.handler.dsml.DEFAULT_AUTH_USERNAME";
  public static final String MDS_PROPERTY_DSML_DEFAULT_AUTH_PASSWORD = "application.handler.dsml.DEFAULT_AUTH_PASSWORD";
  public static final String MDS_PROPERTY_DSML_DEFAULT_LIMIT = "application.handler.dsml.DEFAULT_LIMIT";
  public static final String MDS_PROPERTY_DSML_DEFAULT_BASE_QUERY = "application.handler.dsml.BASE_QUERY";
  public static final String MDS_PROPERTY_DSML_PRIORITY = "application.handler.dsml.PRIORITY";

  /**
   * The security provider and blacklist update keys are unregistered.
   */
  public static final String MDS_PROPERTY_SECURITY_JPROVIDER = "application.security.jprovider";

  public static final String MDS_PROPERTY_SECURITY_CERT_BLACKLIST_UPDATE = "application.security.blacklist.update";

  /**
   * SRP.UidsInetAddrPort shares SRP.UID's -1 argument. SRP.ConnectionId is a one-argument
   * RangedConfigItem, and SRP.ConnectionState is unregistered.
   */
  public static final String MDS_PROPERTY_SRP_UIDS_INETADDRESS_PORT = "SRP.UidsInetAddrPort";

  public static final String MDS_PROPERTY_SRP_CONNECTION_ID = "SRP.ConnectionId";

  public static final String MDS_PROPERTY_SRP_CONNECTION_STATE = "SRP.ConnectionState";

  /**
   * The constant name lacks the MDS_PROPERTY_ prefix, but the key is SRP.MdsVer. It is registered
   * as a LengthBoundedSetting with 16.
   */
  public static final String MDS_VER = "SRP.MdsVer";

  /**
   * The gateway header, SRP connect timeout and proxy direct-fallback keys have no prototype.
   */
  public static final String MDS_PROPERTY_PUSH_SEND_GATEWAY_HEADER = "push.send.gateway.header";

  public static final String MDS_PROPERTY_SRP_CONNECT_TIMEOUT = "SRP.connect.timeout";

  public static final String MDS_PROPERTY_PROXY_USE_DIRECT_IF_FAILED = "application.handler.http.proxyUseDirectIfFailed" ;

  /////////////////////// Attachment server client config //////////////////////////
  public static final String MDS_PROPERTY_ASCFG_MDSCS_SERVERNAME = "AsClientConfig.MDSCSServerName";
  /**
   * No key in this client config block is registered, although the similar Attachment.Server retry
   * and port keys further down are. These therefore come back untyped.
   */
  public static final String MDS_PROPERTY_ASCFG_MAX_NO_OF_RETRIES = "AsClientConfig.MaxNoOfRetries";
  public static final String MDS_PROPERTY_ASCFG_MIN_WAIT_BETWEEN_RETRIES_ON_SAME_SERVER = "AsClientConfig.MinWaitBetweenRetriesOnSameServer";
  public static final String MDS_PROPERTY_ASCFG_MIN_WAIT_BETWEEN_RETRIES_TO_RESTORE_LOST_CON = "AsClientConfig.MinWaitBetweenRetriesToRestoreLostCon";
  public static final String MDS_PROPERTY_ASCFG_ATTACH_SERVER_FQADDRESS = "AsClientConfig.AttachServerFQAddress";
  public static final String MDS_PROPERTY_ASCFG_ATTACH_SERVER_ADMINPORT = "AsClientConfig.AttachServerAdminPort";
  public static final String MDS_PROPERTY_ASCFG_ATTACH_SERVER_SUBMITPORT = "AsClientConfig.AttachServerSubmitPort";
  public static final String MDS_PROPERTY_ASCFG_ATTACH_SERVER_RESULTPORT = "AsClientConfig.AttachServerResultPort";
  public static final String MDS_PROPERTY_ASCFG_ATTACH_SERVER_RESULTPORT_WAIT_TIMEOUT = "AsClientConfig.AttachServerResultPortWaitTimeout";
  public static final String MDS_PROPERTY_ASCFG_ISPRIMARY = "AsClientConfig.ASServerConfiguration";
  public static final String MDS_PROPERTY_ASCFG_ISDEDICATED = "AsClientConfig.isDedicated" ;
  public static final String MDS_PROPERTY_ASCFG_CONNECTOR_CONNECTION_ID = "AsClientConfig.ConnectorConnectionId";
  public static final String MDS_PROPERTY_ASCFG_CHUNK_SIZE_KBYTES = "AsClientConfig.ChunkSizeKBytes";

  //////////////////////  handlers ///////////////////////////////////////
  public static final String MDS_PROPERTY_LOAD_DOMAIN_CONFIGS = "application.handler.loadDomainConfigs";

  /**
   * The dftp mime type and verbose keys, and the https absolutedUrl key, fall back.
   */
  public static final String MDS_PROPERTY_DFTP_RESPONSE_MIME_TYPE = "application.handler.dftp.response.mimeType";
  public static final String MDS_PROPERTY_DFTP_VERBOSE = "application.handler.dftp.verbose";

  public static final String MDS_PROPERTY_HTTPS_ABSOLUTEDURL = "application.handler.https.absolutedUrl";

  /**
   * SRP.GUID and the secure channel password are unregistered. SRP.control and
   * SRP.connection.logout are BooleanOption prototypes.
   */
  public static final String MDS_PROPERTY_SRP_GUID = "SRP.GUID";
  public static final String MDS_PROPERTY_SRP_CONTROL = "SRP.control";

  public static final String MDS_PROPERTY_SRP_CONNECTION_FAILURE_LOGOUT = "SRP.connection.logout";

  public static final String MDS_PROPERTY_SRP_SECURE_CHANNEL_PASSWORD = "SRP.SecureChannel.Password";

  /////////////////////// Logging properties /////////////////
  public static final String MDS_PROPERTY_LOGGING_LOGGER_TYPE = "Logging.logger.type";
  /**
   * Only Logging.logger.type in this group is registered, as a StringChoiceProperty. The access,
   * pin and statistics logger type keys fall back, so they get no choice list.
   */
  public static final String MDS_PROPERTY_LOGGING_ACCESS_LOGGER_TYPE = "Logging.access.logger.type";
  public static final String MDS_PROPERTY_LOGGING_PIN_LOGGER_TYPE = "Logging.access.pin.logger.type";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_LOGGER_TYPE = "Logging.statistics.logger.type";
  /**
   * The buffer size key is unregistered. The locale language and country keys are
   * StringChoiceProperty items built from the language and locale-derived country arrays.
   */
  public static final String MDS_PROPERTY_LOGGING_BUFFER_SIZE = "Logging.log4j.buffersize";
  public static final String MDS_PROPERTY_LOGGING_LOCALE_LANGUAGE = "Logging.locale.language";
  public static final String MDS_PROPERTY_LOGGING_LOCALE_COUNTRY = "Logging.locale.country";
  /**
   * The file location and prefix get 1024 and the file name gets 260 as LengthBoundedSetting
   * arguments. Header and footer are unregistered.
   */
  public static final String MDS_PROPERTY_LOGGING_FILE_LOCATION = "Logging.file.location";
  public static final String MDS_PROPERTY_LOGGING_FILE_PREFIX = "Logging.file.prefix";
  public static final String MDS_PROPERTY_LOGGING_HEADER = "Logging.header";
  public static final String MDS_PROPERTY_LOGGING_FOOTER = "Logging.footer";
  /**
   * The logger level and filter level keys are IntegerProperty items over the shared log-level
   * arrays. The filter packages key is a LengthBoundedSetting with 1024.
   */
  public static final String MDS_PROPERTY_LOGGING_LOGGER_LOG4J_LEVEL = "Logging.logger.log4j.level";
  public static final String MDS_PROPERTY_LOGGING_LOGGER_LOG4J_FILTER_PACKAGES = "Logging.logger.log4j.filter.packages";
  public static final String MDS_PROPERTY_LOGGING_LOGGER_LOG4J_FILTER_LEVEL = "Logging.logger.log4j.filter.level";
  /**
   * The file log level is an IntegerProperty and the file layout a StringChoiceProperty over the
   * layout arrays.
   */
  public static final String MDS_PROPERTY_LOGGING_FILE_LOG_LEVEL = "Logging.file.log.level";
  public static final String MDS_PROPERTY_LOGGING_FILE_LAYOUT = "Logging.file.layout";
  public static final String MDS_PROPERTY_LOGGING_FILE_NAME = "Logging.file.name";
  /**
   * Logging.file.size and Logging.file.count use POSITIVE_RANGE.
   */
  public static final String MDS_PROPERTY_LOGGING_FILE_SIZE = "Logging.file.size";
  public static final String MDS_PROPERTY_LOGGING_FILE_COUNT = "Logging.file.count";
  /**
   * The UDP level and layout use the log-level and layout choice lists, and the UDP location gets
   * 256. The facility and prepend keys are unregistered.
   */
  public static final String MDS_PROPERTY_LOGGING_UDP_LOG_LEVEL = "Logging.UDP.log.level";
  public static final String MDS_PROPERTY_LOGGING_UDP_LAYOUT = "Logging.UDP.layout";
  public static final String MDS_PROPERTY_LOGGING_UDP_LOCATION = "Logging.UDP.location";
  public static final String MDS_PROPERTY_LOGGING_UDP_FACILITY = "Logging.UDP.facility";
  public static final String MDS_PROPERTY_LOGGING_UDP_PREPEND = "Logging.UDP.prepend";
  /**
   * The TCP log level, layout and location are registered the same way as their UDP counterparts.
   */
  public static final String MDS_PROPERTY_LOGGING_TCP_LOG_LEVEL = "Logging.TCP.log.level";
  public static final String MDS_PROPERTY_LOGGING_TCP_LAYOUT = "Logging.TCP.layout";
  public static final String MDS_PROPERTY_LOGGING_TCP_LOCATION = "Logging.TCP.location";
  /**
   * The console log level is an IntegerProperty, but the console layout has no entry and falls
   * back, unlike the file, UDP and TCP layouts.
   */
  public static final String MDS_PROPERTY_LOGGING_CONSOLE_LOG_LEVEL = "Logging.console.log.level";
  public static final String MDS_PROPERTY_LOGGING_CONSOLE_LAYOUT = "Logging.console.layout";
  /**
   * The NT event log level is registered as an IntegerProperty. The NT event layout is not, so it
   * also gets the fallback rather than the layout choice list.
   */
  public static final String MDS_PROPERTY_LOGGING_NT_EVENT_LOG_LEVEL = "Logging.ntevent.log.level";
  public static final String MDS_PROPERTY_LOGGING_NT_EVENT_LAYOUT = "Logging.ntevent.layout";
  /**
   * Logging.timer uses POSITIVE_RANGE.
   */
  public static final String MDS_PROPERTY_LOGGING_TIMER = "Logging.timer";
  /**
   * The IPPP, UDP, GME, SRP and SMP logging flags are BooleanOption prototypes. SRP.logging.level,
   * the device storage thread flag and the four job pool manager keys are unregistered.
   */
  public static final String MDS_PROPERTY_LOGGING_IPPP = "IPPP.logging";
  public static final String MDS_PROPERTY_LOGGING_UDP = "UDP.logging";
  public static final String MDS_PROPERTY_LOGGING_GME = "GME.logging";
  public static final String MDS_PROPERTY_LOGGING_SRP = "SRP.logging";
  public static final String MDS_PROPERTY_LOGGER_SRP_LOG_LEVEL = "SRP.logging.level";
  public static final String MDS_PROPERTY_LOGGING_SMP = "SMP.logging";
  public static final String MDS_PROPERTY_DEVICE_STORAGE_THREAD = "deviceStorageThread.logging";
  public static final String MDS_PROPERTY_LOGGING_DEFAULT_JOB_POOL_MGR = "DefaultJobPoolMgr.logging";
  public static final String MDS_PROPERTY_WARNING_THRESHOLD_DEFAULT_JOB_POOL_MGR = "DefaultJobPoolMgr.warning.threshold";
  public static final String MDS_PROPERTY_LOGGING_DELAY_JOB_POOL_MGR = "DelayJobPoolMgr.logging";
  public static final String MDS_PROPERTY_WARNING_THRESHOLD_DELAY_JOB_POOL_MGR = "DelayJobPoolMgr.warning.threshold";
  /**
   * Logging.access is a BooleanOption. Every access detail key after it (header through the NT
   * event layout) is unregistered, unlike the main Logging keys, so these come back without level
   * or layout choice lists.
   */
  public static final String MDS_PROPERTY_LOGGING_ACCESS = "Logging.access";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_HEADER = "Logging.access.header";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_FOOTER = "Logging.access.footer";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_LOGGER_LOG4J_LEVEL = "Logging.access.logger.log4j.level";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_LOGGER_LOG4J_FILTER_PACKAGES = "Logging.access.logger.log4j.filter.packages";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_LOGGER_LOG4J_FILTER_LEVEL = "Logging.access.logger.log4j.filter.level";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_FILE_LOG_LEVEL = "Logging.access.file.log.level";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_FILE_LAYOUT = "Logging.access.file.layout";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_FILE_NAME = "Logging.access.file.name";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_FILE_SIZE = "Logging.access.file.size";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_FILE_COUNT = "Logging.access.file.count";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_UDP_LOG_LEVEL = "Logging.access.UDP.log.level";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_UDP_LAYOUT = "Logging.access.UDP.layout";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_UDP_LOCATION = "Logging.access.UDP.location";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_UDP_FACILITY = "Logging.access.UDP.facility";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_UDP_PREPEND = "Logging.access.UDP.prepend";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_TCP_LOG_LEVEL = "Logging.access.TCP.log.level";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_TCP_LAYOUT = "Logging.access.TCP.layout";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_TCP_LOCATION = "Logging.access.TCP.location";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_CONSOLE_LOG_LEVEL = "Logging.access.console.log.level";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_CONSOLE_LAYOUT = "Logging.access.console.layout";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_NT_EVENT_LOG_LEVEL = "Logging.access.ntevent.log.level";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_NT_EVENT_LAYOUT = "Logging.access.ntevent.layout";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_XML = "Logging.access.xml";
  /**
   * Logging.access.pin is a BooleanOption. The pin detail keys that follow are unregistered.
   */
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN = "Logging.access.pin";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN_HEADER = "Logging.access.pin.header";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN_FOOTER = "Logging.access.pin.footer";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN_LOGGER_LOG4J_LEVEL = "Logging.access.pin.logger.log4j.level";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN_LOGGER_LOG4J_FILTER_PACKAGES = "Logging.access.pin.logger.log4j.filter.packages";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN_LOGGER_LOG4J_FILTER_LEVEL = "Logging.access.pin.logger.log4j.filter.level";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN_FILE_LOG_LEVEL = "Logging.access.pin.file.log.level";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN_FILE_LAYOUT = "Logging.access.pin.file.layout";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN_FILE_NAME = "Logging.access.pin.file.name";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN_FILE_SIZE = "Logging.access.pin.file.size";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN_FILE_COUNT = "Logging.access.pin.file.count";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN_UDP_LOG_LEVEL = "Logging.access.pin.UDP.log.level";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN_UDP_LAYOUT = "Logging.access.pin.UDP.layout";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN_UDP_LOCATION = "Logging.access.pin.UDP.location";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN_UDP_FACILITY = "Logging.access.pin.UDP.facility";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN_UDP_PREPEND = "Logging.access.pin.UDP.prepend";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN_TCP_LOG_LEVEL = "Logging.access.pin.TCP.log.level";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN_TCP_LAYOUT = "Logging.access.pin.TCP.layout";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN_TCP_LOCATION = "Logging.access.pin.TCP.location";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN_CONSOLE_LOG_LEVEL = "Logging.access.pin.console.log.level";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN_CONSOLE_LAYOUT = "Logging.access.pin.console.layout";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN_NT_EVENT_LOG_LEVEL = "Logging.access.pin.ntevent.log.level";
  public static final String MDS_PROPERTY_LOGGING_ACCESS_PIN_NT_EVENT_LAYOUT = "Logging.access.pin.ntevent.layout";
  /**
   * The statistics logging detail keys are all unregistered.
   * MDS_PROPERTY_LOGGING_STATISTICS_PREPEND and MDS_PROPERTY_LOGGING_STATISTICS_UDP_PREPEND hold
   * identical text, so both constants name the same key.
   */
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_HEADER = "Logging.statistics.header";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_FOOTER = "Logging.statistics.footer";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_PREPEND = "Logging.statistics.UDP.prepend";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_LOGGER_LOG4J_LEVEL = "Logging.statistics.logger.log4j.level";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_LOGGER_LOG4J_FILTER_PACKAGES = "Logging.statistics.logger.log4j.filter.packages";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_LOGGER_LOG4J_FILTER_LEVEL = "Logging.statistics.logger.log4j.filter.level";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_FILE_LOG_LEVEL = "Logging.statistics.file.log.level";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_FILE_LAYOUT = "Logging.statistics.file.layout";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_FILE_NAME = "Logging.statistics.file.name";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_FILE_SIZE = "Logging.statistics.file.size";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_FILE_COUNT = "Logging.statistics.file.count";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_UDP_LOG_LEVEL = "Logging.statistics.UDP.log.level";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_UDP_LAYOUT = "Logging.statistics.UDP.layout";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_UDP_LOCATION = "Logging.statistics.UDP.location";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_UDP_FACILITY = "Logging.statistics.UDP.facility";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_UDP_PREPEND = "Logging.statistics.UDP.prepend";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_TCP_LOG_LEVEL = "Logging.statistics.TCP.log.level";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_TCP_LAYOUT = "Logging.statistics.TCP.layout";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_TCP_LOCATION = "Logging.statistics.TCP.location";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_CONSOLE_LOG_LEVEL = "Logging.statistics.console.log.level";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_CONSOLE_LAYOUT = "Logging.statistics.console.layout";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_NT_EVENT_LOG_LEVEL = "Logging.statistics.ntevent.log.level";
  public static final String MDS_PROPERTY_LOGGING_STATISTICS_NT_EVENT_LAYOUT = "Logging.statistics.ntevent.layout";
  /**
   * The history days, interval minutes, save minutes and memory hours keys use POSITIVE_RANGE, and
   * Statistics.Backfill is a BooleanOption.
   */
  public static final String MDS_PROPERTY_STATISITICS_HISTORY_DAYS = "Statistics.HistorySizeDays";
  public static final String MDS_PROPERTY_STATISITICS_INTERVAL_MINUTES = "Statistics.IntervalLengthMinutes";
  public static final String MDS_PROPERTY_STATISITICS_SAVE_MINUTES = "Statistics.SaveIntervalLengthMinutes";
  public static final String MDS_PROPERTY_STATISITICS_MEMORY_HOURS = "Statistics.MemorySizeHours";
  public static final String MDS_PROPERTY_STATISITICS_BACKFILL = "Statistics.Backfill";
  /**
   * application.handler uses NON_NEGATIVE_RANGE. The eight LOGGING_APPLICATION_HANDLER_*_BIT
   * constants at the end of the class together span one byte, so any OR of them falls between 0
   * and 0xFF (255).
   */
  public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER = "application.handler";
  /**
   * The eight per-handler logging keys are each BooleanOption prototypes. They list the same
   * handlers, in the same order, as the bit constants 0x01 through 0x80.
   */
  public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_HTTP = "application.handler.http.logging";
  public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_HTTP_VERBOSE = "application.handler.http.logging.verbose";
  public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_TLS = "application.handler.tls.logging";
  public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_OCSP = "application.handler.ocsp.logging";
  public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_LDAP = "application.handler.ldap.logging";
  public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_CRL = "application.handler.crl.logging";
  public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_PGP = "application.handler.pgp.logging";
  public static final String MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_DSML = "application.handler.dsml.logging";

  /////////////////////// SMP properties /////////////////
  public static final String MDS_PROPERTY_SMP_LISTEN_PORT = "SMP.listen.port";
  /**
   * SMP.listen.port uses PORT_RANGE and SMP.authentication is a LengthBoundedSetting with 75.
   */
  public static final String MDS_PROPERTY_SMP_AUTHENTICATION = "SMP.authentication";

  //
  // SMSC system id length can be up to 15 octets, plus a null.
  //
  public static final String MDS_PROPERTY_SMP_SYSTEM_ID = "SMP.system.id";
  /**
   * The address TON and NPI use NON_NEGATIVE_RANGE. The flow control timeouts, window size and
   * message length logging key are unregistered.
   */
  public static final String MDS_PROPERTY_SMP_ADDRESS_TON = "SMP.address.ton";
  public static final String MDS_PROPERTY_SMP_ADDRESS_NPI = "SMP.address.npi";
  public static final String MDS_PROPERTY_SMP_FLOW_CONTROL_TIMEOUT = "SMP.queue.flowcontrol.timeout";
  public static final String MDS_PROPERTY_SMP_FLOW_CONTROL_TIMEOUT_MIN = "SMP.queue.flowcontrol.timeout.min";
  public static final String MDS_PROPERTY_SMP_FLOW_CONTROL_TIMEOUT_MAX = "SMP.queue.flowcontrol.timeout.max";
  public static final String MDS_PROPERTY_SMP_WINDOW_SIZE = "SMP.queue.flowcontrol.window.size";
  public static final String MDS_PROPERTY_SMP_LOG_MSGLEN = "SMP.logging.msglen";

  //////////////////////// Push settings ///////////////////////
  public static final String MDS_PROPERTY_PUSH_APPLICATION_RELIABLE_PORTS = "push.application.reliable.ports";
  /**
   * push.timer.delay and push.message.maxage use POSITIVE_RANGE. The reliable ports, connection
   * limits, fetch size, device version and redirection timeout fall back.
   */
  public static final String MDS_PROPERTY_PUSH_TIMER_DELAY = "push.timer.delay";
  public static final String MDS_PROPERTY_PUSH_MESSAGE_MAX_AGE = "push.message.maxage";
  public static final String MDS_PROPERTY_PUSH_MAX_CONNECTIONS = "push.max.connections";
  public static final String MDS_PROPERTY_PUSH_SUSPENDED_FETCH_SIZE = "push.suspended.fetchsize";
  public static final String MDS_PROPERTY_PUSH_MAX_QUEUED_CONNECTIONS = "push.max.QueuedConnections";
  public static final String MDS_PROPERTY_PUSH_DEVICE_VERSION = "push.device.version";
  public static final String MDS_PROPERTY_PUSH_REDIRECTION_TIMEOUT = "push.redirection.timeout";

  //
  // DataPush Settings.
  //
  public static final String MDS_PROPERTY_DATAPUSH_QUEUE_RECEIVER_THREADS = "datapush.queue.receiver.threads";
  /**
   * None of the datapush thread, JMS destination or throttle keys is registered.
   */
  public static final String MDS_PROPERTY_DATAPUSH_TOPIC_RECEIVER_THREADS = "datapush.topic.receiver.threads";
  public static final String MDS_PROPERTY_DATAPUSH_JMS_REQUEST_DEST_URL = "datapush.jms.request.dest.url";
  public static final String MDS_PROPERTY_DATAPUSH_JMS_REQUEST_QUEUE_NAME = "datapush.jms.request.queue.name";
  public static final String MDS_PROPERTY_DATAPUSH_JMS_CANCEL_REQUEST_TOPIC_NAME = "datapush.jms.cancel.request.topic.name";
  public static final String MDS_PROPERTY_DATAPUSH_JMS_RESULT_DEST_URL = "datapush.jms.result.dest.url";
  public static final String MDS_PROPERTY_DATAPUSH_JMS_RESULT_QUEUE_NAME = "datapush.jms.result.queue.name";
  public static final String MDS_PROPERTY_DATAPUSH_THROTTLE_DELAY_MS = "datapush.throttle.delay.ms";

  // cmimep2p push settings.
  public static final String CMIMEP2P_PUSH_ENABLED = "cmimep2p.push.enabled";
  public static final String CMIMEP2P_PUSH_REQUEST_THREADPOOL_SIZE = "cmimep2p.push.request.threadPool.size";
  public static final String CMIMEP2P_PUSH_REQUEST_QUEUE_SIZE = "cmimep2p.push.request.queue.size";
  public static final String CMIMEP2P_PUSH_EXPIRE_THREADPOOL_SIZE = "cmimep2p.push.expire.threadPool.size";
  public static final String CMIMEP2P_PUSH_EXPIRE_QUEUE_SIZE = "cmimep2p.push.expire.queue.size";
  public static final String MDS_PROPERTY_CMIMEP2P_WINDOW_SIZE = "CMIMEP2P.queue.flowcontrol.window.size";
  public static final String MDS_PROPERTY_MIMEP2P_QUEUE_SENDING_MAX_SIZE = "CMIMEP2P.queue.sending.max.size";
//
// BES monitoring properties
//
public static final String MDS_PROPERTY_MONITOR_DB_DRIVER="Database_monitor.Driver";
/**
 * The monitoring database keys are unregistered, and so are the monitor enabled and service
 * instance keys below them.
 */
public static final String MDS_PROPERTY_MONITOR_DB_URL="Database_monitor.URL";
public static final String MDS_PROPERTY_MONITOR_DB_SERVERNAME="Database_monitor.ServerName";
public static final String MDS_PROPERTY_MONITOR_DB_FAILOVER_SERVER_MACHINENAME="Database_monitor.FailoverServerMachineName";
public static final String MDS_PROPERTY_MONITOR_DB_DATABASENAME="Database_monitor.DatabaseName";
public static final String MDS_PROPERTY_MONITOR_DB_USERID="Database_monitor.UserID";
public static final String MDS_PROPERTY_MONITOR_DB_PASSWORD="Database_monitor.Password";
public static final String MDS_PROPERTY_MONITOR_DB_CONNECTION_TEST_SQL="Database_monitor.ConnectionTestSQL";
public static final String MDS_PROPERTY_MONITOR_DB_URL_TEMPLATE = "Database_monitor.URL.Template";

public static final String MDS_PROPERTY_BES_MONITOR_ENABLED="BESMonitor.Enabled";
public static final String MDS_PROPERTY_BES_MONITOR_SERVICE_INSTANCE_ID="BESMonitor.ServiceInstanceId";

// Centralized monitor properties
public static final String MDS_PROPERTY_CENTRALIZED_MONITOR_URL="CentralizedMonitor.URL";
/**
 * The centralized monitor URL gets 100 and the user ID and password get 75 each.
 * HistoryLengthMinutes falls back.
 */
public static final String MDS_PROPERTY_CENTRALIZED_MONITOR_USERID="CentralizedMonitor.UserID";
public static final String MDS_PROPERTY_CENTRALIZED_MONITOR_PASSWORD="CentralizedMonitor.Password";
public static final String MDS_PROPERTY_CENTRALIZED_HISTORY_LENGTH_MINUTES = "CentralizedMonitor.HistoryLengthMinutes";

  ///////////////////// Device Storage properties /////////////////////
  public static final String MDS_PROPERTY_DEVICE_CACHE_MAXSIZE = "application.devicestorage.cache.max";
  /**
   * The device storage cache, pin compression cache and SRPH window keys have no prototype.
   */
  public static final String MDS_PROPERTY_DEVICE_CACHE_CLEANER_DELAY = "application.devicestorage.cache.cleaner.delay";

  ///////////////////// Pin Compression properties /////////////////////
  public static final String MDS_PROPERTY_DEVICEPIN_COMPRESSION_CACHE_MAXSIZE = "application.devicepincompression.cache.max";
  /**
   * SRPH config: SRPH window size
   */
  public static final String MDS_PROPERTY_SRPH_WINDOW_SIZE = "SRPH.queue.flowcontrol.window.size";

 ///////////////////// GME properties /////////////////////
  public static final String MDS_PROPERTY_GME_FLOW_CONTROL = "GME.queue.flowcontrol";
  /**
   * GME.logging is registered above, but none of these GME queue and compression keys is, so they
   * fall back.
   */
  public static final String MDS_PROPERTY_GME_WINDOW_SIZE = "GME.queue.flowcontrol.window.size";
  public static final String MDS_PROPERTY_GME_FLOW_CONTROL_TIMEOUT = "GME.queue.flowcontrol.timeout";
  public static final String MDS_PROPERTY_GME_FLOW_CONTROL_TIMEOUT_MIN = "GME.queue.flowcontrol.timeout.min";
  public static final String MDS_PROPERTY_GME_FLOW_CONTROL_TIMEOUT_MAX = "GME.queue.flowcontrol.timeout.max";
  public static final String MDS_PROPERTY_GME_CE_COMPRESS_SYNC_ENABLE = "GME.compress.synchronized.call.enable";

  /**
   * application.handler.defaulthandler.channel is a BooleanOption, and its connection timeout is
   * unregistered.
   */
  public static final String MDS_PROPERTY_IPPP_USE_CHANNEL = "application.handler.defaulthandler.channel";
  public static final String MDS_PROPERTY_IPPP_CHANNEL_CONNECTION_TIMEOUT =
                                      "application.handler.defaulthandler.channel.connection.timeout";

  /**
   * The httphandler channel flag is a BooleanOption, while the multiget parallel limit is
   * unregistered.
   */
  public static final String MDS_PROPERTY_HTTP_USE_CHANNEL = "application.handler.httphandler.channel";
  //
  // Multiple GET property
  //
  public static final String MDS_PROPERTY_HTTP_MULTIGET_MAX_PARALLEL = "application.handler.http.multiget.max.parallel";

  /**
   * The domain and priority keys here are unregistered. The ..._ENABLED_ENUM authentication
   * support key is a one-argument RangedConfigItem, and its two timeouts use POSITIVE_RANGE.
   */
  public static final String MDS_PROPERTY_RSA_DOMAIN = "application.handler.rsa.domain";
  public static final String MDS_PROPERTY_RSA_PRIORITY = "application.handler.rsa.priority";
  public static final String MDS_PROPERTY_SECURID_ENABLED_ENUM = "SecurID.AuthenticationSupport";
  public static final String MDS_PROPERTY_SECURID_TIMEOUT = "SecurID.AuthenticationTimeout";
  public static final String MDS_PROPERTY_SECURID_INACTIVITY_TIMEOUT = "SecurID.InactivityTimeout";

  ///////////////////// Attachment server properties /////////////////////
  public static final String MDS_PROPERTY_ATTACHMENT_SERVER = "Attachment.Server.host";
  /**
   * The host gets 256 as a LengthBoundedSetting argument. The three port keys use PORT_RANGE, the
   * timeout and maxRetries use POSITIVE_RANGE, and the two retry waits use TIMEOUT_RANGE. The ucs
   * resolution key is unregistered.
   */
  public static final String MDS_PROPERTY_ATTACHMENT_SERVER_RQP = "Attachment.Server.port.rqp";
  public static final String MDS_PROPERTY_ATTACHMENT_SERVER_ASP = "Attachment.Server.port.asp";
  public static final String MDS_PROPERTY_ATTACHMENT_SERVER_ADP = "Attachment.Server.port.adp";
  public static final String MDS_PROPERTY_ATTACHMENT_SERVER_TIMEOUT = "Attachment.Server.timeout";
  public static final String MDS_PROPERTY_ATTACHMENT_SERVER_UCS_RESOLUTION = "Attachment.Server.ucs.resolution";
  public static final String MDS_PROPERTY_ATTACHMENT_SERVER_MAX_CON_ATTEMPTS = "Attachment.Server.maxRetries";
  public static final String MDS_PROPERTY_ATTACHMENT_SERVER_MIN_WAIT_BETWEEN_RETRY_SAME_SERVER = "Attachment.Server.minWaitRetrySameServer";
  public static final String MDS_PROPERTY_ATTACHMENT_SERVER_MIN_WAIT_BETWEEN_RETRY_TO_RESTORE_LOST_CON = "Attachment.Server.minWaitRetryToRestoreLostCon";

  /**
   * The accept-header, charset, user agent, content length and content location keys are
   * unregistered.
   */
  public static final String MDS_PROPERTY_UNACCEPT_HEADER = "application.handler.http.unacceptHeader";
  public static final String MDS_PROPERTY_KEEP_ACCEPT_HEADER = "application.handler.http.keepAcceptHeader";
  public static final String MDS_PROPERTY_ACCEPT_ALL = "application.handler.http.acceptAll";
  public static final String MDS_PROPERTY_EXTRA_CHARSET = "windows.charset";
  public static final String MDS_PROPERTY_RE_USERAGENT = "RE.userAgent";
  public static final String MDS_PROPERTY_HTTP_MAX_CONTENT_LENGTH = "application.handler.http.maxContentLength";
  public static final String MDS_PROPERTY_HTTP_KEEP_CONTENT_LOCATION_HEADER = "application.handler.http.keepContentLocationHeader";
  /**
   * The image cache directory is built with the same (key, true) constructor form as the
   * getMDSProperty fallback, so its item has the same shape, but it arrives through copy() of the
   * prototype.
   */
  public static final String MDS_PROPERTY_IMAGECACHE_DIR = "application.handler.http.imagecache.dir";
  /**
   * Buckets (1, 128), maxfilesperbucket (1, 2048) and improxy.transport (1, 3) are the only
   * registrations that pass two explicit ints to RangedConfigItem.
   */
  public static final String MDS_PROPERTY_IMAGECACHE_BUCKETS = "application.handler.http.imagecache.buckets";
  public static final String MDS_PROPERTY_IMAGECACHE_MAXFILESPERBUCKET = "application.handler.http.imagecache.maxfilesperbucket";
  /**
   * The IP stack preference, address looping, TCP proxy and device TLS proxy keys fall back.
   */
  public static final String MDS_PROPERTY_PREFER_IPV4_STACK = "prefer.ipv4.stack";
  public static final String MDS_PROPERTY_PREFER_IPV6_ADDRESSES = "prefer.ipv6.addresses";
  public static final String MDS_PROPERTY_HTTP_LOOP_THROUGH_ADDRESSES = "application.handler.http.loop.through.addresses";
  public static final String MDS_PROPERTY_TCP_CONNECTION_PROXIES = "application.handler.tcp.connection.proxy";
  public static final String MDS_PROPERTY_PROXY_USE_FOR_DEVICE_TLS = "application.handler.tcp.proxyUseForDeviceTLS";

  ///////////////////// File handler properties /////////////////////
  public static final String MDS_PROPERTY_FILE_DOMAIN = "application.handler.file.domain";
  /**
   * None of the file handler keys is registered.
   */
  public static final String MDS_PROPERTY_FILE_PRIORITY = "application.handler.file.priority";
  public static final String MDS_PROPERTY_FILE_AUTH_DOMAIN = "application.handler.file.auth.domain";
  public static final String MDS_PROPERTY_FILE_AUTH_USERNAME = "application.handler.file.auth.username";
  public static final String MDS_PROPERTY_FILE_AUTH_PASSWORD = "application.handler.file.auth.password";
  public static final String MDS_PROPERTY_FILE_PROVIDERS = "application.handler.file.providers";
  public static final String MDS_PROPERTY_FILE_PROVIDER_CLASS = "application.handler.file.provider.class";
  public static final String MDS_PROPERTY_FILE_PROVIDER_TYPE = "application.handler.file.provider.type";
  public static final String MDS_PROPERTY_FILE_SESSION_EXPIRE = "application.handler.file.session.expire";
  public static final String MDS_PROPERTY_FILE_SESSION_MAX_CONN = "application.handler.file.session.maxConn";

  ///////////////////// IM proxy properties /////////////////////
  public static final String MDS_PROPERTY_IMPROXY_HOST = "improxy.host";
  /**
   * improxy.host is a LengthBoundedSetting with 256, host.version is unregistered, host.subtype is
   * a one-argument RangedConfigItem and host.loadbalanced is a BooleanOption.
   */
  public static final String MDS_PROPERTY_IMPROXY_HOST_VERSION = "improxy.host.version";
  public static final String MDS_PROPERTY_IMPROXY_HOST_SUBTYPE = "improxy.host.subtype";
  public static final String MDS_PROPERTY_IMPROXY_HOST_LOADBALANCED = "improxy.host.loadbalanced";
  /**
   * improxy.port is registered with POSITIVE_RANGE rather than PORT_RANGE, and improxy.id is
   * unregistered.
   */
  public static final String MDS_PROPERTY_IMPROXY_PORT = "improxy.port";
  public static final String MDS_PROPERTY_IMPROXY_CONFIGID = "improxy.id";
  /**
   * improxy.transport is registered with the explicit ints 1 and 3. The RIMMSConnector
   * autoprovision key is unregistered.
   */
  public static final String MDS_PROPERTY_IMPROXY_TRANSPORT = "improxy.transport";
  public static final String MDS_PROPERTY_IMPROXY_RIMMSCONNECTOR_AUTO_PROVISION = "improxy.RIMMSConnector.autoprovision";
  /**
   * The OCS connector listening port uses POSITIVE_RANGE and the mobile status key is a
   * BooleanOption.
   */
  public static final String MDS_PROPERTY_IMPROXY_OCSCONNECTOR_LISTENING_PORT = "improxy.ocsconnector.listeningport";
  public static final String MDS_PROPERTY_IMPROXY_SHOW_MOBILE_STATUS = "improxy.mobile.status";
  public static final String MDS_PROPERTY_IMPROXY_GW_USE_JAVARTF = "improxy.gw.use.javartf";
  /**
   * improxy.session.timeout uses POSITIVE_RANGE. The polling, expiry, scheduler and file transfer
   * keys after it fall back.
   */
  public static final String MDS_PROPERTY_IMPROXY_INACTIVITY_TIMEOUT = "improxy.session.timeout";
  public static final String MDS_PROPERTY_IMPROXY_INACTIVITY_POLLING_INTERVAL = "improxy.session.timeout.poll";
  public static final String MDS_PROPERTY_IMPROXY_SESSION_EXPIRE = "improxy.session.expire";
  public static final String MDS_PROPERTY_IMPROXY_SESSION_SCHEDULER_CAPACITY = "improxy.session.schedule.capacity";
  public static final String MDS_PROPERTY_IMPROXY_FILETRANSFER_INACTIVITY_TIMEOUT = "improxy.filetransfer.timeout";
  public static final String MDS_PROPERTY_IMPROXY_FILETRANSFER_INACTIVITY_POLLING_INTERVAL = "improxy.filetransfer.timeout.poll";
  public static final String MDS_PROPERTY_IMPROXY_FILETRANSFER_PACKETSIZE = "improxy.filetransfer.packetsize";
  public static final String MDS_PROPERTY_IMPROXY_FILETRANSFER_ADVANCESIZE = "improxy.filetransfer.advancesize";
  public static final String MDS_PROPERTY_IMPROXY_FILETRANSFER_WINDOWSIZE = "improxy.filetransfer.windowsize";
  public static final String MDS_PROPERTY_IMPROXY_NEW_NOTIFICATIONS_POLLING_FREQ = "improxy.new.notifications.poll.freq";
  public static final String MDS_PROPERTY_IMPROXY_NEW_NOTIFICATIONS_REFRESH_RATE = "improxy.new.notifications.refresh.rate";
  /**
   * The connectors key is unregistered. userdomain gets 64, improxy.type is a one-argument
   * RangedConfigItem and senddirect falls back.
   */
  public static final String MDS_PROPERTY_IMPROXY_CONNECTORS = "improxy.connectors";
  public static final String MDS_PROPERTY_IMPROXY_USER_DEFAULT_DOMAIN = "improxy.userdomain";
  public static final String MDS_PROPERTY_IMPROXY_TYPE = "improxy.type";
  public static final String MDS_PROPERTY_IMPROXY_SENDDIRECT = "improxy.senddirect";
  /**
   * The two logging flags are BooleanOption items, while the verbose level key is unregistered.
   */
  public static final String MDS_PROPERTY_IMPROXY_LOGGING_BBIM = "BBIM.logging";
  public static final String MDS_PROPERTY_IMPROXY_LOGGING_VERBOSE_BBIM = "BBIM.logging.verbose";
  public static final String MDS_PROPERTY_IMPROXY_LOG_VERBOSE_LEVEL = "improxy.log.verbose.level";
  /**
   * maxsessions uses NON_NEGATIVE_RANGE, idletimeout uses POSITIVE_RANGE, and the keepalive and
   * size limits fall back.
   */
  public static final String MDS_PROPERTY_IMPROXY_MAXSESSIONS = "improxy.maxsessions";
  public static final String MDS_PROPERTY_IMPROXY_IDLETIMEOUT = "improxy.idletimeout";
  public static final String MDS_PROPERTY_IMPROXY_IDLE_KEEPALIVE = "improxy.idle.keepalive";
  public static final String MDS_PROPERTY_IMPROXY_MAX_MESSAGE_SIZE = "improxy.maxmessagesize";
  public static final String MDS_PROPERTY_IMPROXY_MAX_BUDDY_COUNT = "improxy.maxbuddycount";
  public static final String MDS_PROPERTY_IMPROXY_MAX_MESSAGE_CHARACTER = "improxy.maxmessagecharacter";
  /**
   * The login, message and scheduled thread pool keys use the one-argument RangedConfigItem
   * constructor. The channel manager pool key is unregistered.
   */
  public static final String MDS_PROPERTY_IMPROXY_THREAD_POOL_LOGIN = "improxy.ThreadPool.NumberOfThreads.Login";
  public static final String MDS_PROPERTY_IMPROXY_THREAD_POOL_P2P_CHANNEL_MANAGER = "improxy.ThreadPool.NumberOfThreads.P2P.ChannelManager";
  public static final String MDS_PROPERTY_IMPROXY_HOST_GOOGLE = "improxy.host.google";
  public static final String MDS_PROPERTY_IMPROXY_JABBER_SEND_UNSUBSCRIBED = "improxy.jabber.sendunsubscribed";
  public static final String MDS_PROPERTY_IMPROXY_THREAD_POOL_MESSAGE = "improxy.ThreadPool.NumberOfThreads.Message";
  /**
   * Of the transport-library keys, only the addFirst codec flag is registered, as a BooleanOption,
   * together with the directBuffer and simpleBufferAllocator flags further down.
   */
  public static final String MDS_PROPERTY_IMPROXY_MINA_WRITE_TIMEOUT = "improxy.mina.write.timeout";
  public static final String MDS_PROPERTY_IMPROXY_MINA_WORKER_TIMEOUT = "improxy.mina.worker.timeout";
  public static final String MDS_PROPERTY_IMPROXY_MINA_THREAD_POOL_SIZE = "improxy.mina.threadpool.size";
  public static final String MDS_PROPERTY_IMPROXY_MINA_UDP_THREAD_POOL_SIZE = "improxy.mina.udp.threadpool.size";
  public static final String MDS_PROPERTY_IMPROXY_MINA_THREAD_POOL_TIMEOUT = "improxy.mina.threadpool.timeout";
  public static final String MDS_PROPERTY_IMPROXY_MINA_BUFFER_SIZEKB = "improxy.mina.buffer.sizeKB";
  public static final String MDS_PROPERTY_IMPROXY_MINA_SSL_APP_BUFFER_SIZEKB = "improxy.mina.ssl.appbuffer.sizeKB";
  public static final String MDS_PROPERTY_IMPROXY_MINA_SSL_NET_BUFFER_SIZEKB = "improxy.mina.ssl.netbuffer.sizeKB";
  public static final String MDS_PROPERTY_IMPROXY_MINA_SSL_NET_BUFFER_POOL_SIZE = "improxy.mina.ssl.netpool.size";
  public static final String MDS_PROPERTY_IMPROXY_MINA_SSL_FILTER_CLASS = "improxy.mina.ssl.filter.class";
  public static final String MDS_PROPERTY_IMPROXY_MINA_ADD_FIRST_CODEC = "improxy.mina.addFirst.codec";
  public static final String MDS_PROPERTY_IMPROXY_THREAD_POOL_SCHEDULED = "improxy.ThreadPool.Scheduled";
  public static final String MDS_PROPERTY_IMPROXY_P2P_IP = "improxy.p2p.ip";
  public static final String MDS_PROPERTY_IMPROXY_P2P_EXTERNAL_IP = "improxy.p2p.external.ip";
  public static final String MDS_PROPERTY_IMPROXY_P2P_MIN_PORT = "improxy.p2p.min.port";
  public static final String MDS_PROPERTY_IMPROXY_P2P_MAX_PORT = "improxy.p2p.max.port";
  /**
   * improxy.publicgroup is a BooleanOption, and the etag, relogin, slipstream and domain filter
   * keys fall back.
   */
  public static final String MDS_PROPERTY_IMPROXY_SEND_ETAG = "improxy.sendetag";
  public static final String MDS_PROPERTY_IMPROXY_PUBLIC_GROUP = "improxy.publicgroup";
  public static final String MDS_PROPERTY_IMPROXY_RELOGIN = "improxy.relogin";
  public static final String MDS_PROPERTY_IMPROXY_SLIPSTREAM = "improxy.slipstream";
  public static final String MDS_PROPERTY_IMPROXY_FILTERFORBIDDENDOMAINS = "improxy.filterforbiddendomains";
  public static final String MDS_PROPERTY_IMPROXY_FORBIDDENDOMAINS = "improxy.forbiddendomains";
  public static final String MDS_PROPERTY_IMPROXY_CODEC_ENCODE_TIMEOUT = "improxy.codec.encode.timeout";
  public static final String MDS_PROPERTY_IMPROXY_CODEC_DECODE_TIMEOUT = "improxy.codec.decode.timeout";
  /**
   * The msp session, HTTP thread pool and polling keys are all unregistered.
   */
  public static final String MDS_PROPERTY_IMPROXY_MSP_SESSION_URL = "improxy.msp.session.url";
  public static final String MDS_PROPERTY_IMPROXY_MSP_SESSION_USERNAME = "improxy.msp.session.username";
  public static final String MDS_PROPERTY_IMPROXY_MSP_SESSION_PASSWORD = "improxy.msp.session.password";
  public static final String MDS_PROPERTY_IMPROXY_MSP_HTTP_GATEWAY_ID = "improxy.msp.http.gateway.id";
  public static final String MDS_PROPERTY_IMPROXY_MSP_HTTP_ALLOW_SELF_SIGNED_CERT = "improxy.msp.http.allowselfsignedcert";
  public static final String MDS_PROPERTY_IMPROXY_MSP_HTTP_FORCE_SSL = "improxy.msp.http.forcessl";
  public static final String MDS_PROPERTY_IMPROXY_MSP_HTTP_PREEMPTIVE_AUTH = "improxy.msp.http.auth.preemptive";
  public static final String MDS_PROPERTY_IMPROXY_MSP_HTTP_SOCKET_TIMEOUT = "improxy.msp.http.socket.timeout";
  public static final String MDS_PROPERTY_IMPROXY_MSP_HTTP_BLOCKING_SOCKET_TIMEOUT = "improxy.msp.http.blocking.socket.timeout";
  public static final String MDS_PROPERTY_IMPROXY_MSP_HTTP_BLOCKING_ACTIONS = "improxy.msp.http.threadpool.blocking.actions";
  public static final String MDS_PROPERTY_IMPROXY_MSP_HTTP_BLOCKING_THREAD_COUNT = "improxy.msp.http.threadpool.blocking.threadcount";
  public static final String MDS_PROPERTY_IMPROXY_MSP_HTTP_BLOCKING_QUEUE_LENGTH = "improxy.msp.http.threadpool.blocking.queuelength";
  public static final String MDS_PROPERTY_IMPROXY_MSP_HTTP_MESSAGE_THREAD_COUNT = "improxy.msp.http.threadpool.message.threadcount";
  public static final String MDS_PROPERTY_IMPROXY_MSP_HTTP_MESSAGE_QUEUE_LENGTH = "improxy.msp.http.threadpool.message.queuelength";
  public static final String MDS_PROPERTY_IMPROXY_MSP_HTTP_INORDER_QUEUE_LENGTH = "improxy.msp.http.threadpool.inorder.queuelength";
  public static final String MDS_PROPERTY_IMPROXY_MSP_HTTP_INORDER_ACTIONS = "improxy.msp.http.threadpool.inorder.actions";
  public static final String MDS_PROPERTY_IMPROXY_SCHEMA_VALIDATION = "improxy.schema.validation";
  public static final String MDS_PROPERTY_IMPROXY_MSP_REGISTRATION_EXPIRED_THRESHOLD = "improxy.msp.registration.expired.threshold";
  public static final String MDS_PROPERTY_IMPROXY_MSP_POLL_CONTACT_DELAY_1 = "improxy.msp.poll.delay1";
  public static final String MDS_PROPERTY_IMPROXY_MSP_POLL_CONTACT_DELAY_2 = "improxy.msp.poll.delay2";
  public static final String MDS_PROPERTY_IMPROXY_MSP_POLL_CONTACT_RATE = "improxy.msp.poll.rate";
  public static final String MDS_PROPERTY_IMPROXY_MSP_UASTRING_TEMPLATE = "improxy.msp.UAString.template";
  public static final String MDS_PROPERTY_IMPROXY_MSP_DUMPDATA = "improxy.msp.dumpdata";
  public static final String MDS_PROPERTY_IMPROXY_MSP_MAX_PENDING_MESSAGES_TO_SEND = "improxy.msp.maxpendingmessage";
  public static final String MDS_PROPERTY_IMPROXY_MSP_ENABLE_VERIFICATION = "improxy.msp.verification";
  public static final String MDS_PROPERTY_IMPROXY_MSP_LOGOUT_TIMEOUT = "improxy.msp.logout.timeout";
  public static final String MDS_PROPERTY_IMPROXY_SERVER_PING_INTERVAL = "improxy.serverping";
  public static final String MDS_PROPERTY_IMPROXY_AVATAR_UPDATE_THRESHOLD = "improxy.avatar.updatethreshold";
  public static final String MDS_PROPERTY_IMPROXY_ENABLE_DORMANT_MODE = "improxy.dormant";
  public static final String MDS_PROPERTY_IMPROXY_CLIENT_PING_INTERVAL = "improxy.clientping";
  public static final String MDS_PROPERTY_IMPROXY_CLIENT_MIN_VERSION = "improxy.client.minversion";
  public static final String MDS_PROPERTY_IMPROXY_CONNECTION_TIMEOUT = "improxy.connection.timeout";
  public static final String MDS_PROPERTY_IMPROXY_WAIT_TIMEOUT = "improxy.wait.timeout";
  public static final String MDS_PROPERTY_IMPROXY_SOCKET_TIMEOUT = "improxy.socket.timeout";
  public static final String MDS_PROPERTY_IMPROXY_HTTPCLIENT_MAX_CONNECTIONS = "improxy.httpclient.maxconnections";
  public static final String MDS_PROPERTY_IMPROXY_PROXY_TYPE = "improxy.proxy.type";
  public static final String MDS_PROPERTY_IMPROXY_PROXY_HOST = "improxy.proxy.host";
  /**
   * improxy.proxy.port is a one-argument RangedConfigItem, so it is registered differently from
   * improxy.port (POSITIVE_RANGE) and the HTTP proxy ports (PORT_RANGE).
   */
  public static final String MDS_PROPERTY_IMPROXY_PROXY_PORT = "improxy.proxy.port";
  public static final String MDS_PROPERTY_IMPROXY_PROXY_USER = "improxy.proxy.user";
  public static final String MDS_PROPERTY_IMPROXY_PROXY_PASSWORD = "improxy.proxy.password";
  public static final String MDS_PROPERTY_IMPROXY_SENDMULTI = "improxy.sendmulti";
  public static final String MDS_PROPERTY_IMPROXY_PROTOCOL_VERSION = "improxy.protocol.version";
  public static final String MDS_PROPERTY_IMPROXY_CWA_FORMBASED_ONLY_FOR_HTTPS = "improxy.cwa.formbasedonly.https";
  public static final String MDS_PROPERTY_IMPROXY_CWA_FORCE_FORMS_BASED_FOR_TESTING = "improxy.cwa.formsbaseonly.testing";
  public static final String MDS_PROPERTY_IMPROXY_CWA_BACKSLASH_WORKAROUND = "improxy.cwa.backslash.workaround";
  public static final String MDS_PROPERTY_IMPROXY_CWA_PERCENT_WORKAROUND = "improxy.cwa.percent.workaround";
  public static final String MDS_PROPERTY_BSM_EXPIRE_MINUTES = "application.handler.bsm.expire.minutes";
  public static final String MDS_PROPERTY_IMPROXY_CACHE_BL_DISABLED = "improxy.cache.bl.disabled";
  public static final String MDS_PROPERTY_IMPROXY_CACHING_ACTIVE = "improxy.caching.active";
  public static final String MDS_PROPERTY_IMPROXY_CACHING_LOCATION_ON_DISK = "improxy.caching.location.on.disk";
  public static final String MDS_PROPERTY_IMPROXY_CACHING_NO_OF_DIRECTORIES = "improxy.caching.no.subdirectories";
  public static final String MDS_PROPERTY_IMPROXY_PROTOCOL_CLASS = "improxy.protocol";
  public static final String MDS_PROPERTY_IMPROXY_ADDRESSBOOK = "improxy.addressbook";
  public static final String MDS_PROPERTY_IMPROXY_ADDRESSBOOK_THREADS = "improxy.addressbook.threads";
  public static final String MDS_PROPERTY_IMPROXY_ADDRESSBOOK_LDAP = "improxy.addressbook.ldap";
  public static final String MDS_PROPERTY_IMPROXY_ADDRESSBOOK_LDAP_HOST = "improxy.addressbook.ldap.host";
  public static final String MDS_PROPERTY_IMPROXY_ADDRESSBOOK_LDAP_PORT = "improxy.addressbook.ldap.port";
  public static final String MDS_PROPERTY_IMPROXY_ADDRESSBOOK_LDAP_ACCOUNT = "improxy.addressbook.ldap.account";
  public static final String MDS_PROPERTY_IMPROXY_ADDRESSBOOK_LDAP_PASSWORD = "improxy.addressbook.ldap.password";
  public static final String MDS_PROPERTY_IMPROXY_ADDRESSBOOK_LDAP_ATTR_CN = "improxy.addressbook.ldap.attribute.cn";
  public static final String MDS_PROPERTY_IMPROXY_ADDRESSBOOK_LDAP_ATTR_DISPLAY_NAME = "improxy.addressbook.ldap.attribute.displayname";
  public static final String MDS_PROPERTY_IMPROXY_ADDRESSBOOK_LDAP_ATTR_EMAIL = "improxy.addressbook.ldap.attribute.email";
  public static final String MDS_PROPERTY_IMPROXY_ADDRESSBOOK_LDAP_ATTR_OFFICE_PHONE = "improxy.addressbook.ldap.attribute.officephone";
  public static final String MDS_PROPERTY_IMPROXY_ADDRESSBOOK_LDAP_ATTR_CELL_PHONE = "improxy.addressbook.ldap.attribute.cellphone";
  public static final String MDS_PROPERTY_IMPROXY_ADDRESSBOOK_LDAP_ATTR_HOME_PHONE = "improxy.addressbook.ldap.attribute.homephone";
  public static final String MDS_PROPERTY_IMPROXY_ADDRESSBOOK_LDAP_ATTR_PHOTO = "improxy.addressbook.ldap.attribute.phote";
  public static final String MDS_PROPERTY_IMPROXY_ADDRESSBOOK_ASYNCH_FETCH = "improxy.addressbook.asynch.fetch";
  /**
   * mina.directBuffer and mina.simpleBufferAllocator are BooleanOption prototypes.
   */
  public static final String MDS_PROPERTY_MINA_TCP_DIRECT_BUFFER = "mina.directBuffer";
  public static final String MDS_PROPERTY_MINA_SIMPLE_BUFFER_ALLOCATOR = "mina.simpleBufferAllocator";
  public static final String MDS_PROPERTY_IMPROXY_LOGIN_OLDSESSION_TIMEOUT = "improxy.login.oldsession.timeout";
  public static final String MDS_PROPERTY_IMPROXY_LOGIN_NO_RESPONSE_TIMEOUT = "improxy.login.noresponse.timeout";
  public static final String MDS_PROPERTY_IMPROXY_ROOTKEY_PRIMARY_FILE = "improxy.rootkey.primary.file";
  public static final String MDS_PROPERTY_IMPROXY_ROOTKEY_BACKUP_FILE = "improxy.rootkey.backup.file";
  public static final String MDS_PROPERTY_IMPROXY_NWAY_CHAT_METHOD = "improxy.proxy.nwaychat";
  public static final String MDS_PROPERTY_ST_CLIENT_LOGIN_TYPE = "improxy.clientlogintype";
  /**
   * improxy.wv.xml.logging is a BooleanOption, and the blacklist and whitelist keys fall back.
   */
  public static final String MDS_PROPERTY_IMPROXY_WV_XML_LOGGING = "improxy.wv.xml.logging";
  public static final String MDS_PROPERTY_IMPROXY_BLACKLIST_FILENAME = "improxy.blacklist.filename";
  public static final String MDS_PROPERTY_IMPROXY_BLACKLIST_FILE_DELIM = "improxy.blacklist.filedelim";
  public static final String MDS_PROPERTY_IMPROXY_BLACKLIST_RATE_PERIOD = "improxy.blacklist.rate.period";
  public static final String MDS_PROPERTY_IMPROXY_BLACKLIST_AUTO_CLEAR = "improxy.blacklist.autoclear";
  public static final String MDS_PROPERTY_IMPROXY_BLACKLIST_BLOCK_RESULT_CODE = "improxy.blacklist.blockresultcode";
  public static final String MDS_PROPERTY_IMPROXY_BLACKLIST_BLOCK_RESULT_MSG = "improxy.blacklist.blockresultmsg";
  public static final String MDS_PROPERTY_IMPROXY_WHILTELIST_TRACKING = "application.handler.http.tracking.whitelist";

  ///////////////////// Keystore properties /////////////////////
  public static final String MDS_PROPERTY_KEYSTORE_PATH = "Keystore.Path";
  /**
   * The keystore path and password keys here and for the TLS handler have no prototype.
   */
  public static final String MDS_PROPERTY_KEYSTORE_PASSWORD = "Keystore.Password";

  public static final String MDS_PROPERTY_TLS_KEYSTORE_PATH = "application.handler.tls.keystore.path";
  public static final String MDS_PROPERTY_TLS_KEYSTORE_PASSWORD = "application.handler.tls.keystore.password";

  ///////////////////// Key Negotiation properties /////////////////////
  public static final String MDS_PROPERTY_KEYNEGO_KEYEXCHANGE_ENABLE = "KeyNego.KeyExchange.enable";
  /**
   * No key negotiation, keystore, upgrade, signing, processor or short-term key property in this
   * block is registered.
   */
  public static final String MDS_PROPERTY_KEYNEGO_TOKEN_ENABLE = "KeyNego.Token.enable";
  public static final String MDS_PROPERTY_KEYNEGO_ST_TIMEOUT = "KeyNego.shortterm.timeout";
  // Keystore
  public static final String	MDS_PROPERTY_KEYNEGO_KEYSTORE_PATH = "KeyNego.Keystore.Path";
  public static final String	MDS_PROPERTY_KEYNEGO_KEYSTORE_PASSWORD = "KeyNego.Keystore.Password";
  public static final String	MDS_PROPERTY_KEYNEGO_KEYSTORE_KEYALIAS = "KeyNego.Keystore.KeyAlias";
  public static final String	MDS_PROPERTY_KEYNEGO_KEYSTORE_ALLOWKEYCHANGE = "KeyNego.Keystore.AllowDeviceKeyChange";
  // Upgrade
  public static final String	MDS_PROPERTY_KEYNEGO_UPGRADE_URL = "KeyNego.Upgrade.URL";
  public static final String	MDS_PROPERTY_KEYNEGO_UPGRADE_RECOMMEND = "KeyNego.Upgrade.Recommend";
  public static final String	MDS_PROPERTY_KEYNEGO_UPGRADE_REQUIRE = "KeyNego.Upgrade.Require";
  // HSM signing
  public static final String	MDS_PROPERTY_KEYNEGO_HSMSIGN_URL = "KeyNego.HSM.Sign.URL";
  public static final String	MDS_PROPERTY_KEYNEGO_HSMSIGN_TIMEOUT = "KeyNego.HSM.Sign.timeout";
  public static final String	MDS_PROPERTY_KEYNEGO_HSMFAIL_TIMEOUT = "KeyNego.HSM.Fail.timeout";
  public static final String	MDS_PROPERTY_KEYNEGO_HSMTRUST_KEYSTORE_PATH = "KeyNego.HsmTrust.Keystore.Path";
  public static final String	MDS_PROPERTY_KEYNEGO_HSMTRUST_KEYSTORE_PASSWORD = "KeyNego.HsmTrust.Keystore.Password";
  public static final String	MDS_PROPERTY_KEYNEGO_CLTTRUST_KEYSTORE_PATH = "KeyNego.CltTrust.Keystore.Path";
  public static final String	MDS_PROPERTY_KEYNEGO_CLTTRUST_KEYSTORE_PASSWORD = "KeyNego.CltTrust.Keystore.Password";
  //
  // Exchanged key
  //
  public static final String	MDS_PROPERTY_KEYNEGO_EXCHANGEDKEY_TIMEOUT = "KeyNego.ExchangedKey.timeout";
  //
  // Processors
  //
  public static final String	MDS_PROPERTY_KEYNEGO_PROCESSOR_COUNT = "KeyNego.processor.count";
  public static final String	MDS_PROPERTY_KEYNEGO_PROCESSOR_BACKLOG = "KeyNego.processor.backlog";
  //
  // Short term keys
  //
  public static final String	MDS_PROPERTY_KEYNEGO_TOKEN_SHORTTERMKEY_TTL = "KeyNego.v3.shorttermkey.ttl";
  public static final String	MDS_PROPERTY_KEYNEGO_TOKEN_SHORTTERMKEY_REFRESH = "KeyNego.v3.shorttermkey.refresh";
  public static final String	MDS_PROPERTY_KEYNEGO_TOKEN_SHORTTERMKEY_REFRESH_ERROR = "KeyNego.v3.shorttermkey.refresh.error";
  public static final String	MDS_PROPERTY_KEYNEGO_TOKEN_SHORTTERMKEY_REQUIRED_AT_BOOT = "KeyNego.v3.shorttermkey.requiredatboot";

  ///////////////////// Ticket keystore properties /////////////////////
  public static final String MDS_PROPERTY_KEYNEGO_TICKET_KEYSTORE_PATH = "application.handler.bbauth.ticket.keystore.path";
  /**
   * The ticket keystore keys and ticket TTL fall back.
   */
  public static final String MDS_PROPERTY_KEYNEGO_TICKET_KEYSTORE_TYPE = "application.handler.bbauth.ticket.keystore.type";
  public static final String MDS_PROPERTY_KEYNEGO_TICKET_KEYSTORE_PWD = "application.handler.bbauth.ticket.keystore.password";
  public static final String MDS_PROPERTY_KEYNEGO_TICKET_KEY_ALIAS = "application.handler.bbauth.ticket.keystore.keyalias";
  public static final String MDS_PROPERTY_KEYNEGO_TICKET_KEY_PWD = "application.handler.bbauth.ticket.keystore.keyalias.password";
  public static final String MDS_PROPERTY_KEYNEGO_TICKET_TTL = "application.handler.bbauth.ticket.ttl";

  /**
   * webconfig and push.servlet.uri are unregistered.
   */
  public static final String MDS_PROPERTY_WEB_CONFIGURATION = "webconfig";
  public static final String MDS_PROPERTY_PUSH_SERVLET_URI = "push.servlet.uri";

  /**
   * EP2P delivery properties
   */
  public static final String MDS_PROPERTY_EP2P_DEFAULT_MSG_EXPIRE_S = "EP2P.Default.Msg.Expire.S";
  /**
   * None of the delivery, presence, thread pool, store, sorter, agent, window or flow control keys
   * in this block is registered.
   */
  public static final String MDS_PROPERTY_EP2P_MAX_MSG_EXPIRE_S = "EP2P.Max.Msg.Expire.S";
  public static final String MDS_PROPERTY_EP2P_RETRY_INTERVAL_MS = "EP2P.Retry.Interval.ms";
  public static final String MDS_PROPERTY_EP2P_RETRY_INTERVAL_MESSAGE_TYPES = "EP2P.Retry.Interval.Message.Types";
  public static final String MDS_PROPERTY_EP2P_LAST_RETRY_INTERVAL_BEFORE_EXPIRE_MS = "EP2P.Last.Retry.Interval.Before.Expire.ms";
  public static final String MDS_PROPERTY_EP2P_LAST_RETRY_MIN_INTERVAL_AFTER_PREVIOUS_MS = "EP2P.Last.Retry.Min.Interval.After.Previous.ms";
  public static final String MDS_PROPERTY_EP2P_GROUP_DELIVERY_ACKS_TIMEOUT_MS = "EP2P.Group.Delivery.Acks.Timeout.ms";
  public static final String MDS_PROPERTY_EP2P_EP2P_RECOVER_TIMEFRAME_MS = "EP2P.Recover.Timeframe.ms";
  public static final String MDS_PROPERTY_EP2P_EP2P_RECOVER_SCHEDULE_DELAY_MS = "EP2P.Recover.Schedule.Delay.ms";
  public static final String MDS_PROPERTY_EP2P_FILE_BLOCK_SIZE_BYTES = "EP2P.File.Block.Size.Bytes";
  public static final String MDS_PROPERTY_EP2P_BBG_TIMEOUT = "EP2P.BBG.Timeout";
  public static final String MDS_PROPERTY_EP2P_RESEND_DUPLICATE_PACKETS = "EP2P.Resend.Duplicate.Packets";

  /**
   * EP2P Presence Properties
   */
  public static final String MDS_PROPERTY_EP2P_PRESENCE_LOGGING_LEVEL = "EP2P.presence.logging.level";
    /**
   * EP2P Thread Pool Properties
   */
  public static final String MDS_PROPERTY_EP2P_THREAD_POOLS = "EP2P.ThreadPools";

  /**
   * EP2P Stores Properties
   */
  public static final String MDS_PROPERTY_EP2P_STORES = "EP2P.Stores";

  /**
   * EP2P Message Sorters
   */
  public static final String MDS_PROPERTY_EP2P_MESSAGE_SORTERS = "EP2P.Message.Sorters";

  /**
   * EP2P Agent
   */
  public static final String MDS_PROPERTY_AGENT_ALLOWED = "Agent.Allowed";

  //
  // EP2P senddirect
  //
  public static final String MDS_PROPERTY_EP2P_SENDDIRECT = "EP2P.senddirect";

  //
  // EP2P window size
  //
  public static final String MDS_PROPERTY_EP2P_WINDOW_SIZE = "EP2P.queue.flowcontrol.window.size";

  //
  // EP2P flow control timeout
  //
  public static final String MDS_PROPERTY_EP2P_FLOWCONTROL_TIMEOUT = "EP2P.flowcontrol.timeout";

  /**
   * The HSR resend and high-priority packet keys fall back as well.
   */
  public static final String MDS_PROPERTY_EP2P_TASK_RESEND_USE_HSR = "EP2P.task.resend.use.HSR";

  public static final String MDS_PROPERTY_EP2P_PACKETS_HIGH_PRIORITY = "EP2P.packets.high.priority";

  //
  // sipserver properties
  //
  public static final String MDS_PROPERTY_IMPROXY_SIP_HOST = "sipserver.host";
  /**
   * The SIP server host, port, pool and reconnect keys are unregistered.
   */
  public static final String MDS_PROPERTY_IMPROXY_SIP_PORT = "sipserver.port";
  public static final String MDS_PROPERTY_IMPROXY_SIP_THREAD_POOL_SIZE = "sipserver.ThreadPool.NumberOfThreads";
  public static final String MDS_PROPERTY_IMPROXY_SIP_RECONNECT_INTERVAL = "sipserver.reconnect.interval";
  public static final String MDS_PROPERTY_IMPROXY_SIP_RECONNECT_ATTEMPT = "sipserver.reconnect.attempt";
  public static final String MDS_PROPERTY_IMPROXY_SIP_JOB_THREAD_POOL_SIZE = "sipserver.JobThreadPool.NumberOfThread";

  //
  // bbsip properties
  //
  // Primary SIP Server properties
  public static final String MDS_PROPERTY_BBSIP_PRIM_SIPSERVER_NAME = "bbsip.primsipservername";
  /**
   * No key from here through the vSipUSerServer group is registered, so each returns the fallback
   * item.
   */
  public static final String MDS_PROPERTY_BBSIP_PRIM_SIPSERVER_PORT = "bbsip.primsipserverport";
  public static final String MDS_PROPERTY_BBSIP_PRIM_SIPSERVER_GMEPORT = "bbsip.primsipservergmeport";
  public static final String MDS_PROPERTY_BBSIP_PRIM_SIPSERVER_TRANSPORT = "bbsip.primsipservertranspot";

  // second SIP server
  public static final String MDS_PROPERTY_BBSIP_SECOND_SIPSERVER_NAME = "bbsip.secondsipservername";
  public static final String MDS_PROPERTY_BBSIP_SECOND_SIPSERVER_PORT = "bbsip.secondsipserverport";

  // misc properties
  public static final String MDS_PROPERTY_BBSIP_LISTEN_PORT = "bbsip.listenport";
  public static final String MDS_PROPERTY_BBSIP_PING_INTERVAL = "bbsip.pinginterval";
  public static final String MDS_PROPERTY_BBSIP_PING_TIMEOUT = "bbsip.pingtimeout";
  public static final String MDS_PROPERTY_BBSIP_SERVER_PING_INTERVAL = "bbsip.server.pinginterval";
  public static final String MDS_PROPERTY_BBSIP_SERVER_PING_TIMEOUT = "bbsip.server.pingtimeout";
  public static final String MDS_PROPERTY_BBSIP_DATAGRAM_BUFFER_SIZE = "bbsip.datagrambuffersize";
  public static final String MDS_PROPERTY_BBSIP_MAX_HEALTH_SCORES = "bbsip.datagramMaxHealthScores";

  public static final String MDS_PROPERTY_BBSIP_HOST_NAME = "bbsip.HostName";
  public static final String MDS_PROPERTY_BBSIP_MACHINE_NAME = "bbsip.MachineName";
  public static final String MDS_PROPERTY_BBSIP_DISPLAY_NAME = "bbsip.DisplayName";

  public static final String MDS_PROPERTY_BBSIP_CONNECTOR_ID = "bbsip.Id";
  public static final String MDS_PROPERTY_BBSIP_VERSION = "bbsip.Version";
  public static final String MDS_PROPERTY_BBSIP_DEBUGMODE = "bbsip.DebugMode";

  // provisioning timeout
  public static final String MDS_PROPERTY_BBSIP_PROVISION_TIMEOUT = "bbsip.provisioning.timeout";

  // BMS
  public static final String MDS_PROPERTY_BBSIP_SIPBMS_MODE = "bbsip.BMSMode";
  public static final String MDS_PROPERTY_BBSIP_SIPBMS_MACHINENAME = "bbsip.BMSMachineName";
  public static final String MDS_PROPERTY_BBSIP_SIPBMS_PORT = "bbsip.BMSPort";

  // DB connection status
  public static final String MDS_PROPERTY_BBSIP_DBCONNECTION_STATUS = "bbsip.DBConnectionStatus";

  // vsipusrsrv related properties
  public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_ID = "bbsip.vSipUSerServer.Id";
  public static final String MDS_PROPERTY_BBSIP_VSIPUSRSRV_BESUSERID = "bbsip.vSipUSerServer.UserConfigId";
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

  ///////////////////// CRL handler properties /////////////////////
  public static final String MDS_PROPERTY_CRL_PRIORITY = "application.handler.crl.PRIORITY";
  /**
   * DEFAULT_URL gets 1024 and the two responder flags are BooleanOption prototypes. PRIORITY,
   * USERNAME, PASSWORD and filename fall back.
   */
  public static final String MDS_PROPERTY_CRL_DEFAULT_URL = "application.handler.crl.DEFAULT_URL";
  public static final String MDS_PROPERTY_CRL_USE_DEVICE_RESPONDERS = "application.handler.crl.USE_DEVICE_RESPONDERS";
  public static final String MDS_PROPERTY_CRL_USE_CERT_RESPONDERS = "application.handler.crl.USE_CERT_RESPONDERS";
  public static final String MDS_PROPERTY_CRL_USERNAME = "application.handler.crl.USERNAME";
  public static final String MDS_PROPERTY_CRL_PASSWORD = "application.handler.crl.PASSWORD";
  public static final String MDS_PROPERTY_CRL_FILENAME = "application.handler.crl.filename";

  ///////////////////// Service Relay properties ///////////////////////
  //SRP.capability property
  public static final String MDS_PROPERTY_SRP_CAPABILITY = "SRP.capability";

  //HTML Compression properties
  public static final String MDS_PROPERTY_HTML_COMPRESS_INLINE_DATA = "application.handler.html.compression.CompressInlineData";
  /**
   * The compression, CSS and script flags are BooleanOption items, and inlineImagesBegin uses
   * NON_NEGATIVE_RANGE.
   */
  public static final String MDS_PROPERTY_HTML_COMPRESS_STRINGS = "application.handler.html.compression.CompressStrings";
  public static final String MDS_PROPERTY_HTML_CSS_USE_BINARY = "application.handler.html.css.UseBinary";
  public static final String MDS_PROPERTY_HTML_CSS_USE_PRETTY_PRINTER = "application.handler.html.css.UsePrettyPrinter";
  public static final String MDS_PROPERTY_HTML_INLINE_IMAGES_BEGIN = "application.handler.html.inlineImagesBegin";
  public static final String MDS_PROPERTY_HTML_JS_USE_COMPILER = "application.handler.html.javascript.UseCompiler";
  public static final String MDS_PROPERTY_HTML_JS_USE_PRETTY_PRINTER = "application.handler.html.javascript.UsePrettyPrinter";

    //HTML CSS image customization
  public static final String MDS_PROPERTY_HTML_CSS_IMAGES_ENABLED = "application.handler.html.cssimages.enabled";
  /**
   * The CSS image and cache flags are BooleanOption items, and the clean interval, default and max
   * lifetimes and max entries use POSITIVE_RANGE.
   */
  public static final String MDS_PROPERTY_HTML_CSS_IMAGES_CACHE_ENABLED = "application.handler.html.cssimages.cache.enabled";
  public static final String MDS_PROPERTY_HTML_CSS_IMAGES_CACHE_CLEAN_INTERVAL = "application.handler.html.cssimages.cache.cleanInterval";
  public static final String MDS_PROPERTY_HTML_CSS_IMAGES_CACHE_LIFETIME_DEFAULT = "application.handler.html.cssimages.cache.lifetime.default";
  public static final String MDS_PROPERTY_HTML_CSS_IMAGES_CACHE_LIFETIME_MAX = "application.handler.html.cssimages.cache.lifetime.max";
  public static final String MDS_PROPERTY_HTML_CSS_IMAGES_CACHE_MAX_ENTRIES = "application.handler.html.cssimages.cache.maxEntries";
  public static final String MDS_PROPERTY_HTML_HTML5PARSER = "application.handler.html.html5parser";
  /**
   * html5parser is a BooleanOption, while dom.maxNodes is unregistered.
   */
  public static final String MDS_PROPERTY_HTML_DOM_MAXNODES = "application.handler.html.dom.maxNodes";


  /**
   * delegation.enabled is a BooleanOption. The two seeds, the DC server and port, the mailstore
   * type and the exchange domain use the key-only LengthBoundedSetting constructor, so ldap.dcport
   * is a string setting and not a PORT_RANGE item.
   */
  public static final String MDS_PROPERTY_DELEGATION_ENABLED = "application.handler.delegation.enabled";
  public static final String MDS_PROPERTY_DELEGATION_SEED = "application.handler.delegation.seed";
  public static final String MDS_PROPERTY_PROXY_SEED = "application.handler.proxy.seed";
  public static final String MDS_PROPERTY_LDAP_DCSERVER = "application.handler.ldap.dcserver";
  public static final String MDS_PROPERTY_LDAP_DCPORT = "application.handler.ldap.dcport";
  public static final String MDS_PROPERTY_BES_MAILSTORETYPE = "application.handler.bes.mailstoretype";
  public static final String MDS_PROPERTY_EXCHANGE_DOMAIN = "application.handler.exchange.domain";

  /**
   * The servlet port, authentication, SSL, host and external port keys are all unregistered.
   */
  public static final String MDS_PROPERTY_TOMCAT_PUSH_PORT = "WebServer.servlet.push.port";
  public static final String MDS_PROPERTY_TOMCAT_SB_AUTHENTICATION = "WebServer.servlet.sb.authentication";
  public static final String MDS_PROPERTY_TOMCAT_SB_SSL = "WebServer.servlet.sb.ssl";
  public static final String MDS_PROPERTY_TOMCAT_ADMIN_AUTHENTICATION = "WebServer.servlet.admin.authentication";
  public static final String MDS_PROPERTY_TOMCAT_ADMIN_SSL = "WebServer.servlet.admin.ssl";
  public static final String MDS_PROPERTY_TOMCAT_ADMINCOMMAND_AUTHENTICATION = "WebServer.servlet.admincommand.authentication";
  public static final String MDS_PROPERTY_TOMCAT_ADMINCOMMAND_SSL = "WebServer.servlet.admincommand.ssl";
  public static final String MDS_PROPERTY_TOMCAT_MONITORRPC_AUTHENTICATION = "WebServer.servlet.monitorRPC.authentication";
  public static final String MDS_PROPERTY_TOMCAT_MONITORRPC_SSL = "WebServer.servlet.monitorRPC.ssl";
  public static final String MDS_PROPERTY_TOMCAT_NOTIF_SSL = "WebServer.servlet.notif.ssl";
  public static final String MDS_PROPERTY_TOMCAT_NOTIF_AUTHENTICATION = "WebServer.servlet.notif.authentication";
  public static final String MDS_PROPERTY_TOMCAT_NOTIF_HOST = "WebServer.servlet.notif.host";
  public static final String MDS_PROPERTY_TOMCAT_NOTIF_EXTERNAL_PORT = "WebServer.servlet.notif.external.port";
  public static final String MDS_PROPERTY_TOMCAT_NOTIF_SSL_EXTERNAL_PORT = "WebServer.servlet.notif.ssl.external.port";

  /**
   * The image plugin reader and writer keys fall back, while the image validation key is a
   * BooleanOption.
   */
  public static final String MDS_PROPERTY_IMAGIO_PLUGIN_READER = "imagioPlugin.reader";
  public static final String MDS_PROPERTY_IMAGIO_PLUGIN_WRITER = "imagioPlugin.writer";
  public static final String MDS_PROPERTY_IMAGE_VALIDATION = "application.handler.http.image.validation";

  //////////////////////// Slipstream ///////////////////////////////////
  public static final String MDS_PROPERTY_SLIPSTREAM_CLIENTLESS = "application.handler.rim.slipstream.clientless";
  /**
   * The clientless, clientful, progressive and compress flags are BooleanOption items. The two
   * pixel bounds are one-argument RangedConfigItem prototypes.
   */
  public static final String MDS_PROPERTY_SLIPSTREAM_CLIENTFUL = "application.handler.rim.slipstream.clientful";
  public static final String MDS_PROPERTY_SLIPSTREAM_PROGRESSIVE = "application.handler.rim.slipstream.progressive";
  public static final String MDS_PROPERTY_SLIPSTREAM_PROGRESSIVE_MINPIXELS = "application.handler.rim.slipstream.progressive.minpixels";
  public static final String MDS_PROPERTY_SLIPSTREAM_PROGRESSIVE_MAXPIXELS = "application.handler.rim.slipstream.progressive.maxpixels";
  public static final String MDS_PROPERTY_SLIPSTREAM_YK_COMPRESS = "application.handler.rim.slipstream.yk.compress";

  /**
   * The max area, RGBA threshold and persistent connection keys are unregistered.
   */
  public static final String MDS_PROPERTY_SLIPSTREAM_MAXAREA_PALETTED = "application.handler.rim.slipstream.maxarea.paletted";
  public static final String MDS_PROPERTY_SLIPSTREAM_MAXAREA_NATURAL = "application.handler.rim.slipstream.maxarea.natural";
  public static final String MDS_PROPERTY_SLIPSTREAM_RGBA_THRESHOLD = "application.handler.rim.slipstream.rgba_threshold";

  public static final String MDS_PROPERTY_USE_PERSISTENCE_CONNECTIONS = "WebServer.persistentConnections";


  // NumberOfThreads.EP2P
  public static final String MDS_PROPERTY_BBM_THREAD_POOL_EP2P = "BBM.ThreadPool.NumberOfThreads.EP2P";
  // NumberOfThreads.Session
  public static final String MDS_PROPERTY_BBM_THREAD_POOL_SESSION = "BBM.ThreadPool.NumberOfThreads.Session";

  //
  // BBM database properties
  //
  public static final String MDS_PROPERTY_BBM_DB_URL="BBM.Database.URL";
  /**
   * None of the database, datasource, cache, pin update or session keys in this block is
   * registered here.
   */
  public static final String MDS_PROPERTY_BBM_DB_DATABASENAME="BBM.Database.DatabaseName";
  public static final String MDS_PROPERTY_BBM_DB_DIR_DATABASENAME="BBM.Database.Directory.DatabaseName";
  public static final String MDS_PROPERTY_BBM_DB_DRIVER="BBM.Database.Driver";
  public static final String MDS_PROPERTY_BBM_DB_USERID="BBM.Database.UserID";
  public static final String MDS_PROPERTY_BBM_DB_PASSWORD= "BBM.Database.Password";
  public static final String MDS_PROPERTY_BBM_DB_CONNECTION_TEST_SQL="BBM.Database.ConnectionTestSQL";
  public static final String MDS_PROPERTY_BBM_DB_POOL_SIZE = "BBM.Database.pool.size";
  public static final String MDS_PROPERTY_BBM_DB_NOT_AVAILABLE_ERR_CODES = "BBM.Database.NotAvailable.Err.Codes";
  public static final String MDS_PROPERTY_BBM_DB_TIMEOUT = "BBM.Database.Timeout";
  public static final String MDS_PROPERTY_BBM_DB_ACCESS_ELAPSED_TIME_THRESHOLD_MS = "BBM.Database.Access.Elapsed.Time.Threshold.ms";

  // Oracle properties
  public static final String MDS_PROPERTY_BBM_DB_ORACLE_READ_TIMEOUT = "BBM.Database.Oracle.ReadTimeout";
  public static final String MDS_PROPERTY_BBM_DB_ORACLE_LOGIN_TIMEOUT = "BBM.Database.Oracle.LoginTimeout";
  public static final String MDS_PROPERTY_BBM_DB_ORACLE_TIMEOUT_PARAM_ENABLE = "BBM.Database.Oracle.TimeoutParam.Enable";

  // Oracle datasource
  public static final String MDS_PROPERTY_BBM_DB_DATASOURCE_CLASS = "BBM.Database.Oracle.datasource.class";
  public static final String MDS_PROPERTY_BBM_DB_ORACLE_USE_DS = "BBM.Database.Oracle.use.datasource";
  public static final String MDS_PROPERTY_BBM_DB_ORACLE_DS_MIN_CONN = "BBM.Database.Oracle.datasource.min.connections";
  public static final String MDS_PROPERTY_BBM_DB_ORACLE_DS_MAX_CONN = "BBM.Database.Oracle.datasource.max.connections";
  public static final String MDS_PROPERTY_BBM_DB_ORACLE_DS_INIT_CONN = "BBM.Database.Oracle.datasource.initial.connections";
  public static final String MDS_PROPERTY_BBM_DB_ORACLE_DS_INACTIVITY_TIMEOUT_IN_S = "BBM.Database.Oracle.datasource.inactivitytimeout.in.s";
  public static final String MDS_PROPERTY_BBM_DB_ORACLE_DS_TCP_CONNTIMEOUT_IN_MS = "BBM.Database.Oracle.datasource.tcp.conntimeout.in.ms";
  public static final String MDS_PROPERTY_BBM_DB_ORACLE_DS_CONN_WAIT_TIMEOUT_IN_S = "BBM.Database.Oracle.datasource.connwaittimout.in.s";
  public static final String MDS_PROPERTY_BBM_DB_ORACLE_DS_VALIDATE_CONNECTION = "BBM.Database.Oracle.datasource.validateconn";
  public static final String MDS_PROPERTY_BBM_DB_ORACLE_DS_TIME_TO_LIVE_TIMEOUT_IN_S = "BBM.Database.Oracle.datasource.timetolivetimeout.in.s";
  public static final String MDS_PROPERTY_BBM_DB_ORACLE_DS_ABANDONED_CONN_TIMEOUT_IN_S = "BBM.Database.Oracle.datasource.abandonedconntimeout.in.s";
  public static final String MDS_PROPERTY_BBM_DB_ORACLE_DS_CACHENAME = "BBM.Database.Oracle.datasource.cachename";

  public static final String MDS_PROPERTY_BBM_CONTACT_LIST_CACHE_SIZE = "BBM.ContactList.Cache.Size";
  public static final String MDS_PROPERTY_BBM_CONTACT_LIST_CACHE_TTL = "BBM.ContactList.Cache.TTL";

  public static final String MDS_PROPERTY_BBM_USER_CACHE_SIZE = "BBM.User.Cache.Size";
  public static final String MDS_PROPERTY_BBM_USER_CACHE_TTL = "BBM.User.Cache.TTL";

  public static final String MDS_PROPERTY_BBM_REMOTE_PRESENCE_CACHE_SIZE = "BBM.RemotePresence.Cache.Size";
  public static final String MDS_PROPERTY_BBM_REMOTE_PRESENCE_CACHE_TTL = "BBM.RemotePresence.Cache.TTL";

  public static final String MDS_PROPERTY_BBM_PIN_UPDATE_MAX_ROWS = "BBM.PinUpdate.MaxRows";
  public static final String MDS_PROPERTY_BBM_PIN_UPDATE_TTL = "BBM.PinUpdate.TTL";
  public static final String MDS_PROPERTY_BBM_PIN_UPDATE_POLL_INTERVAL = "BBM.PinUpdate.Poll.Interval";

  public static final String MDS_PROPERTY_BBM_SHARED_GROUP_UPDATE_RETRY_INTERVAL = "BBM.Shared.Group.Update.Retry.Interval";

  public static final String MDS_PROPERTY_BBM_USER_SAVE_ACTIVE_INTERVAL = "BBM.User.SaveActive.Interval";

  public static final String MDS_PROPERTY_BBM_REGISTRATION_ASSIGN_TO_LOCAL_SERVER = "BBM.Registration.AssignToLocalServer";

  public static final String MDS_PROPERTY_BBM_MAX_VISITOR_SESSIONS = "BBM.Max.Visitor.Sessions";
  public static final String MDS_PROPERTY_BBM_VISITOR_SESSION_TIMEOUT = "BBM.Visitor.Session.Timeout";
  public static final String MDS_PROPERTY_BBM_VISITOR_SESSION_CHECK_INTERVAL = "BBM.Visitor.Session.Check.Interval";

  public static final String MDS_PROPERTY_BBM_DORMANT_CAPABILITY = "BBM.Dormant";

  public static final String MDS_PROPERTY_BBM_LEGACY_P2PD_CAPABILITY = "BBM.P2PD";
  public static final String MDS_PROPERTY_BBM_LEGACY_P2PD_CAPABILITY_ENFORCE = "BBM.P2PD.Enforce";

  public static final String MDS_PROPERTY_BBM_SERVER_OFF_P2P_ONLY_CAPABILITY = "BBM.Server.Off.P2p.Only";

  public static final String MDS_PROPERTY_BBM_SHARED_GROUP_MAX_MEMBERS = "BBM.Shared.Group.Max.Members";

  public static final String MDS_PROPERTY_BBM_CONTACT_LIST_BACKUP_DIFF = "BBM.Contact.List.Backup.Diff";

  public static final String MDS_PROPERTY_BBM_PIN_FILTER_CLASS = "BBM.PinFilter.Class";
  public static final String MDS_PROPERTY_BBM_PIN_FILTER_REFRESH_INTERVAL_S = "BBM.PinFilter.refresh.interval.s";
  public static final String MDS_PROPERTY_BBM_PIN_FILTER_DB_LOADFILTEREDPINS_SQL = "BBM.PinFilter.Database.LoadFilteredPins.SQL";
  public static final String MDS_PROPERTY_BBM_PIN_FILTER_DB_FETCH_SIZE = "BBM.PinFilter.Database.FetchSize";

  public static final String MDS_PROPERTY_BBM_P2P_MONITORED_PACKET_TYPES = "BBM.P2P.monitored.packet.types";
  public static final String MDS_PROPERTY_BBM_P2P_ELAPSED_TIME_THRESHOLD_MS = "BBM.P2P.monitored.packet.type.threshold.ms";

  /**
   * The plugin control refresh interval and registration expiry days are registered with
   * POSITIVE_RANGE. The fetch size on the next line is not.
   */
  public static final String MDS_PROPERTY_BBM_PLUGIN_CONTROL_REFRESH_INTERVAL_S = "BBM.plugin.control.refresh.interval.s";
  public static final String MDS_PROPERTY_BBM_PLUGIN_CONTROL_DB_FETCH_SIZE = "BBM.plugin.control.database.fetch.size";
  public static final String MDS_PROPERTY_BBM_PLUGIN_REGISTRATION_EXPIRY_DAYS = "BBM.plugin.registration.expiry.days";

  //-- PreProd and Prod specific BBM property
  public static final String MDS_PROPERTY_BBM_PROD_PREPROD_MOVE_BY_CORE = "BBM.Prod.PreProd.Move.By.Core";
  /**
   * The environment move, GUID, cluster, enforce and version filter keys fall back.
   */
  public static final String MDS_PROPERTY_BBM_PROD_PREPROD_MOVE_BY_TPA = "BBM.Prod.PreProd.Move.By.TPA";
  public static final String MDS_PROPERTY_BBM_PROD_GUID = "BBM.Prod.Guid";
  public static final String MDS_PROPERTY_BBM_PREPROD_GUID = "BBM.PreProd.Guid";
  public static final String MDS_PROPERTY_BBM_PREPROD_CLUSTERID = "BBM.PreProd.ClusterId";
  public static final String MDS_PROPERTY_BBM_PROD_ENFORCE = "BBM.Prod.Enforce";

  public static final String MDS_PROPERTY_BBM_VERSION_RELEASED = "BBM.Version.Released";
  public static final String MDS_PROPERTY_BBM_VERSION_FILTER_CLASS = "BBM.VersionFilter.Class";
  public static final String MDS_PROPERTY_BBM_VERSION_RELEASED_REFRESH_INTERVAL_S = "BBM.Version.Released.refresh.interval.s";
  public static final String MDS_PROPERTY_BBM_SYS_PROP_USE_FILE = "BBM.System.Property.Use.File";
  public static final String MDS_PROPERTY_BBM_SYS_PROD_PREPROD_MOVE_PROP_USE_FILE = "BBM.System.Prod.PreProd.Move.Property.Use.File";

  // Bit flags for application handler logging
  public static final int LOGGING_APPLICATION_HANDLER_HTTP_BIT = 0x01;
  /**
   * Each constant is a distinct single bit within the low byte, so they combine with OR and test
   * with AND. For example, HTTP with TLS gives 0x01 | 0x04 = 0x05, and all eight together give
   * 0xFF.
   */
  public static final int LOGGING_APPLICATION_HANDLER_HTTP_VERBOSE_BIT = 0x02;
  public static final int LOGGING_APPLICATION_HANDLER_TLS_BIT = 0x04;
  public static final int LOGGING_APPLICATION_HANDLER_OCSP_BIT = 0x08;
  public static final int LOGGING_APPLICATION_HANDLER_LDAP_BIT = 0x10;
  public static final int LOGGING_APPLICATION_HANDLER_CRL_BIT = 0x20;
  public static final int LOGGING_APPLICATION_HANDLER_PGP_BIT = 0x40;
  public static final int LOGGING_APPLICATION_HANDLER_DSML_BIT = 0x80;

  /**
   * Keyed by property key text, with prototype ConfigItem values. The HashMap is unsynchronized
   * but is written only inside the static initializer. The JVM finishes class initialization
   * before another thread can use the class, and getMDSProperty then only reads it.
   */
  private static final Map mdsPropertyTypeMap_ = new HashMap();
  /**
   * Each array starts null and is filled once by its getter. The getters return the cached array
   * itself, not a copy, so every property built from it receives the same instance.
   */
  private static String[] loggerTypeValues = null;
  private static String[] loggerTypeLabels = null;
  private static String[] logValues = null;
  private static String[] logLabels = null;
  private static String[] layoutValues = null;
  private static String[] layoutLabels = null;
  private static String[] countryValues = null;
  private static String[] countryLabels = null;
  private static String[] languageValues = null;
  private static String[] languageLabels = null;
  /**
   * Holds one locale per distinct non-empty display country, in ascending display-country order.
   * getCountryValues and getCountryLabels walk it, so it must be filled before either runs.
   */
  private static Locale[] availableLocales = null;


  /**
   * Registers the config item type of each known property.
   */
  static
  {
    // Sort the locales that have a country by their display country.
    Locale[] availableLocles = Locale.getAvailableLocales();
    // The TreeMap sorts its String keys by compareTo, which is code-unit order rather than locale
    // collation. A name starting with an accented capital such as Å (U+00C5) therefore sorts after
    // Z (U+005A).
    SortedMap sortedCountries = new TreeMap();
    for (int i =0; i < availableLocles.length; i++)
    {
      // Display names come from the JVM default locale at class load. A language-only locale such
      // as en has an empty country, so it is skipped here.
      if (availableLocles[i].getDisplayCountry().length() > 0)
      {
        // A repeated display country overwrites the earlier entry. If en_CA and fr_CA both display
        // as Canada, only whichever comes later in getAvailableLocales survives.
        sortedCountries.put(availableLocles[i].getDisplayCountry(),availableLocles[i]);
      }
    }

    // Now put the locales in the list that are sorted
    availableLocales = new Locale[sortedCountries.size()];
    // index ends equal to sortedCountries.size(), since values() returns exactly one element per
    // key.
    int index = 0;
    for (Iterator itr = sortedCountries.values().iterator();itr.hasNext();)
    {
      // values() iterates in ascending key order, so index 0 holds the alphabetically first
      // display country.
      availableLocales[index++] = (Locale)itr.next();
    }

    // Every put in this block passes the same constant as the map key and as the constructor's
    // first argument. If a key were put twice, the later prototype would silently replace the
    // earlier one.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_MINA_TCP_DIRECT_BUFFER, new BooleanOption(MDS_PROPERTY_MINA_TCP_DIRECT_BUFFER));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_MINA_SIMPLE_BUFFER_ALLOCATOR, new BooleanOption(MDS_PROPERTY_MINA_SIMPLE_BUFFER_ALLOCATOR));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_MINA_ADD_FIRST_CODEC, new BooleanOption(MDS_PROPERTY_IMPROXY_MINA_ADD_FIRST_CODEC));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_PROXY_PORT, new RangedConfigItem(MDS_PROPERTY_IMPROXY_PROXY_PORT));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_THREAD_POOL_MESSAGE, new RangedConfigItem(MDS_PROPERTY_IMPROXY_THREAD_POOL_MESSAGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_THREAD_POOL_LOGIN, new RangedConfigItem(MDS_PROPERTY_IMPROXY_THREAD_POOL_LOGIN));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_THREAD_POOL_SCHEDULED, new RangedConfigItem(MDS_PROPERTY_IMPROXY_THREAD_POOL_SCHEDULED));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_AUTHENTICATION_SUPPORT, new BooleanOption(MDS_PROPERTY_AUTHENTICATION_SUPPORT));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_THREAD_POOL_NUMBER, new RangedConfigItem(MDS_PROPERTY_THREAD_POOL_NUMBER));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_THREAD_POOL_SCHEDULED_NUMBER, new RangedConfigItem(MDS_PROPERTY_THREAD_POOL_SCHEDULED_NUMBER));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_COOKIE_SUPPORT, new BooleanOption(MDS_PROPERTY_COOKIE_SUPPORT));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LDAP_COMPRESSION, new BooleanOption(MDS_PROPERTY_LDAP_COMPRESSION));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LDAP_DEFAULT_USE_SSL_TLS, new BooleanOption(MDS_PROPERTY_LDAP_DEFAULT_USE_SSL_TLS));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTPS_ALLOW_UNTRUSTED_SERVER, new BooleanOption(MDS_PROPERTY_HTTPS_ALLOW_UNTRUSTED_SERVER));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTP_AUTH_NTLMV2_ENABLED, new BooleanOption(MDS_PROPERTY_HTTP_AUTH_NTLMV2_ENABLED));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_OCSP_USE_DEVICE_RESPONDERS, new BooleanOption(MDS_PROPERTY_OCSP_USE_DEVICE_RESPONDERS));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_OCSP_USE_CERT_RESPONDERS, new BooleanOption(MDS_PROPERTY_OCSP_USE_CERT_RESPONDERS));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_TLS_ALLOW_UNTRUSTED_SERVERS, new BooleanOption(MDS_PROPERTY_TLS_ALLOW_UNTRUSTED_SERVERS));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_TLS_PREVENT_UNMATCHED_DOMAIN_NAME, new BooleanOption(MDS_PROPERTY_TLS_PREVENT_UNMATCHED_DOMAIN_NAME));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IS_PUSH_SERVER_ENABLED, new BooleanOption(MDS_PROPERTY_IS_PUSH_SERVER_ENABLED));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_PROXY_ENABLED, new BooleanOption(MDS_PROPERTY_PROXY_ENABLED));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_PROXY_AUTO_CONFIG_ENABLED, new BooleanOption(MDS_PROPERTY_PROXY_AUTO_CONFIG_ENABLED));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMAGE_VALIDATION, new BooleanOption(MDS_PROPERTY_IMAGE_VALIDATION));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SLIPSTREAM_CLIENTLESS, new BooleanOption(MDS_PROPERTY_SLIPSTREAM_CLIENTLESS));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SLIPSTREAM_CLIENTFUL, new BooleanOption(MDS_PROPERTY_SLIPSTREAM_CLIENTFUL));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SLIPSTREAM_PROGRESSIVE, new BooleanOption(MDS_PROPERTY_SLIPSTREAM_PROGRESSIVE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SLIPSTREAM_PROGRESSIVE_MINPIXELS, new RangedConfigItem(MDS_PROPERTY_SLIPSTREAM_PROGRESSIVE_MINPIXELS));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SLIPSTREAM_PROGRESSIVE_MAXPIXELS, new RangedConfigItem(MDS_PROPERTY_SLIPSTREAM_PROGRESSIVE_MAXPIXELS));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SLIPSTREAM_YK_COMPRESS, new BooleanOption(MDS_PROPERTY_SLIPSTREAM_YK_COMPRESS));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_STATISITICS_BACKFILL, new BooleanOption(MDS_PROPERTY_STATISITICS_BACKFILL));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_IPPP, new BooleanOption(MDS_PROPERTY_LOGGING_IPPP));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_UDP, new BooleanOption(MDS_PROPERTY_LOGGING_UDP));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_GME, new BooleanOption(MDS_PROPERTY_LOGGING_GME));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_SRP, new BooleanOption(MDS_PROPERTY_LOGGING_SRP));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_SMP, new BooleanOption(MDS_PROPERTY_LOGGING_SMP));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_ACCESS, new BooleanOption(MDS_PROPERTY_LOGGING_ACCESS));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SRP_CONTROL, new BooleanOption(MDS_PROPERTY_SRP_CONTROL));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_ACCESS_PIN, new BooleanOption(MDS_PROPERTY_LOGGING_ACCESS_PIN));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_HTTP, new BooleanOption(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_HTTP));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_HTTP_VERBOSE, new BooleanOption(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_HTTP_VERBOSE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_TLS, new BooleanOption(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_TLS));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_OCSP, new BooleanOption(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_OCSP));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_LDAP, new BooleanOption(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_LDAP));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_CRL, new BooleanOption(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_CRL));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_PGP, new BooleanOption(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_PGP));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_DSML, new BooleanOption(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER_DSML));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_DB_POOL, new BooleanOption(MDS_PROPERTY_DB_POOL));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_PUSH_USE_DB, new BooleanOption(MDS_PROPERTY_PUSH_USE_DB));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SECURID_ENABLED_ENUM, new RangedConfigItem(MDS_PROPERTY_SECURID_ENABLED_ENUM));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IPPP_USE_CHANNEL, new BooleanOption(MDS_PROPERTY_IPPP_USE_CHANNEL));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTP_USE_CHANNEL, new BooleanOption(MDS_PROPERTY_HTTP_USE_CHANNEL));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_COOKIE_CHECK_SPECIAL_DOMAIN, new BooleanOption(MDS_PROPERTY_COOKIE_CHECK_SPECIAL_DOMAIN));
    // The first entries that pass a named range constant; earlier RangedConfigItem entries use the
    // one-argument form.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IPPP_QUEUESIZE, new RangedConfigItem(MDS_PROPERTY_IPPP_QUEUESIZE, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_AUTHENTICATION_TIMEOUT, new RangedConfigItem(MDS_PROPERTY_AUTHENTICATION_TIMEOUT, RangedConfigItem.TIMEOUT_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTP_PROXY_PORT, new RangedConfigItem(MDS_PROPERTY_HTTP_PROXY_PORT, RangedConfigItem.PORT_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTPS_PROXY_PORT, new RangedConfigItem(MDS_PROPERTY_HTTPS_PROXY_PORT, RangedConfigItem.PORT_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTP_DEVICE_CONNECTION_TIMEOUT, new RangedConfigItem(MDS_PROPERTY_HTTP_DEVICE_CONNECTION_TIMEOUT, RangedConfigItem.TIMEOUT_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTP_SERVER_CONNECTION_TIMEOUT, new RangedConfigItem(MDS_PROPERTY_HTTP_SERVER_CONNECTION_TIMEOUT, RangedConfigItem.TIMEOUT_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTP_CONN_MAX_REDIRECT, new RangedConfigItem(MDS_PROPERTY_HTTP_CONN_MAX_REDIRECT, RangedConfigItem.NON_NEGATIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_MAX_KYBTES, new RangedConfigItem(MDS_PROPERTY_MAX_KYBTES, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IPPP_FLOW_CONTROL_TIMEOUT, new RangedConfigItem(MDS_PROPERTY_IPPP_FLOW_CONTROL_TIMEOUT, RangedConfigItem.TIMEOUT_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IPPP_WINDOW_SIZE, new RangedConfigItem(MDS_PROPERTY_IPPP_WINDOW_SIZE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SRP_PORT, new RangedConfigItem(MDS_PROPERTY_SRP_PORT, RangedConfigItem.PORT_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_WEBSERVER_LISTEN_PORT, new RangedConfigItem(MDS_PROPERTY_WEBSERVER_LISTEN_PORT, RangedConfigItem.PORT_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LDAP_DEFAULT_PORT, new RangedConfigItem(MDS_PROPERTY_LDAP_DEFAULT_PORT, RangedConfigItem.PORT_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LDAP_DEFAULT_LIMIT, new RangedConfigItem(MDS_PROPERTY_LDAP_DEFAULT_LIMIT, RangedConfigItem.NON_NEGATIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_WEBSERVER_LISTEN_SSL_PORT, new RangedConfigItem(MDS_PROPERTY_WEBSERVER_LISTEN_SSL_PORT, RangedConfigItem.PORT_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_WEBSERVER_PROXY_LISTEN_SSL_PORT, new RangedConfigItem(MDS_PROPERTY_WEBSERVER_PROXY_LISTEN_SSL_PORT, RangedConfigItem.PORT_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_DB_CYCLETIMER, new RangedConfigItem(MDS_PROPERTY_DB_CYCLETIMER, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_STATISITICS_HISTORY_DAYS, new RangedConfigItem(MDS_PROPERTY_STATISITICS_HISTORY_DAYS, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_STATISITICS_INTERVAL_MINUTES, new RangedConfigItem(MDS_PROPERTY_STATISITICS_INTERVAL_MINUTES, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_STATISITICS_SAVE_MINUTES, new RangedConfigItem(MDS_PROPERTY_STATISITICS_SAVE_MINUTES, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_STATISITICS_MEMORY_HOURS, new RangedConfigItem(MDS_PROPERTY_STATISITICS_MEMORY_HOURS, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_BES_ID, new RangedConfigItem(MDS_PROPERTY_BES_ID));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_MDS_ID, new RangedConfigItem(MDS_PROPERTY_MDS_ID));
    // CurrentHostName is built from the key alone, while most LengthBoundedSetting entries below
    // add an int argument.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_CURRENT_HOST_NAME, new LengthBoundedSetting(MDS_PROPERTY_CURRENT_HOST_NAME));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_WEBSERVER_SERVLET_PUSH_PORT, new RangedConfigItem(MDS_PROPERTY_WEBSERVER_SERVLET_PUSH_PORT, RangedConfigItem.PORT_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SMP_LISTEN_PORT, new RangedConfigItem(MDS_PROPERTY_SMP_LISTEN_PORT, RangedConfigItem.PORT_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SMP_ADDRESS_TON, new RangedConfigItem(MDS_PROPERTY_SMP_ADDRESS_TON, RangedConfigItem.NON_NEGATIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SMP_ADDRESS_NPI, new RangedConfigItem(MDS_PROPERTY_SMP_ADDRESS_NPI, RangedConfigItem.NON_NEGATIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_TIMER, new RangedConfigItem(MDS_PROPERTY_LOGGING_TIMER, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER, new RangedConfigItem(MDS_PROPERTY_LOGGING_APPLICATION_HANDLER, RangedConfigItem.NON_NEGATIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_PUSH_TIMER_DELAY, new RangedConfigItem(MDS_PROPERTY_PUSH_TIMER_DELAY, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_PUSH_MESSAGE_MAX_AGE, new RangedConfigItem(MDS_PROPERTY_PUSH_MESSAGE_MAX_AGE, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SRP_CAPABILITY, new RangedConfigItem(MDS_PROPERTY_SRP_CAPABILITY, RangedConfigItem.NON_NEGATIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_FILE_SIZE, new RangedConfigItem(MDS_PROPERTY_LOGGING_FILE_SIZE, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_FILE_COUNT, new RangedConfigItem(MDS_PROPERTY_LOGGING_FILE_COUNT, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SECURID_TIMEOUT, new RangedConfigItem(MDS_PROPERTY_SECURID_TIMEOUT, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SECURID_INACTIVITY_TIMEOUT, new RangedConfigItem(MDS_PROPERTY_SECURID_INACTIVITY_TIMEOUT, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_ATTACHMENT_SERVER_RQP, new RangedConfigItem(MDS_PROPERTY_ATTACHMENT_SERVER_RQP, RangedConfigItem.PORT_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_ATTACHMENT_SERVER_ASP, new RangedConfigItem(MDS_PROPERTY_ATTACHMENT_SERVER_ASP, RangedConfigItem.PORT_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_ATTACHMENT_SERVER_ADP, new RangedConfigItem(MDS_PROPERTY_ATTACHMENT_SERVER_ADP, RangedConfigItem.PORT_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_ATTACHMENT_SERVER_TIMEOUT, new RangedConfigItem(MDS_PROPERTY_ATTACHMENT_SERVER_TIMEOUT, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_ATTACHMENT_SERVER_MAX_CON_ATTEMPTS, new RangedConfigItem(MDS_PROPERTY_ATTACHMENT_SERVER_MAX_CON_ATTEMPTS, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_ATTACHMENT_SERVER_MIN_WAIT_BETWEEN_RETRY_SAME_SERVER,
        new RangedConfigItem(MDS_PROPERTY_ATTACHMENT_SERVER_MIN_WAIT_BETWEEN_RETRY_SAME_SERVER, RangedConfigItem.TIMEOUT_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_ATTACHMENT_SERVER_MIN_WAIT_BETWEEN_RETRY_TO_RESTORE_LOST_CON,
        new RangedConfigItem(MDS_PROPERTY_ATTACHMENT_SERVER_MIN_WAIT_BETWEEN_RETRY_TO_RESTORE_LOST_CON, RangedConfigItem.TIMEOUT_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_COOKIE_DOMAIN_CACHE_TIME, new RangedConfigItem(MDS_PROPERTY_COOKIE_DOMAIN_CACHE_TIME, RangedConfigItem.NON_NEGATIVE_RANGE));
    // The int given here (64) is the per-key number each LengthBoundedSetting receives. It varies
    // by key, for example 128 for the auto-config URL and 1024 for the LDAP query.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_WEBSERVER_LISTEN_HOST, new LengthBoundedSetting(MDS_PROPERTY_WEBSERVER_LISTEN_HOST, 64));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTTP_PROXY_HOST, new LengthBoundedSetting(MDS_PROPERTY_HTTP_PROXY_HOST, 64));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_PROXY_AUTO_CONFIG_URL, new LengthBoundedSetting(MDS_PROPERTY_PROXY_AUTO_CONFIG_URL, 128));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SRP_AUTHENTICATION_STRING, new LengthBoundedSetting(MDS_PROPERTY_SRP_AUTHENTICATION_STRING, 128));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SRP_INETADDRESS, new LengthBoundedSetting(MDS_PROPERTY_SRP_INETADDRESS, 64));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_STATUS_PROVIDERS_OCSP_RESPONDER_DEFAULT, new LengthBoundedSetting(MDS_PROPERTY_STATUS_PROVIDERS_OCSP_RESPONDER_DEFAULT, 128));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LDAP_DEFAULT_SERVER, new LengthBoundedSetting(MDS_PROPERTY_LDAP_DEFAULT_SERVER, 64));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LDAP_DEFAULT_QUERY, new LengthBoundedSetting(MDS_PROPERTY_LDAP_DEFAULT_QUERY, 1024));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_ACL_AUTHORIZATION_DATASTORE, new LengthBoundedSetting(MDS_PROPERTY_ACL_AUTHORIZATION_DATASTORE, 128));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_PROXY_USER, new LengthBoundedSetting(MDS_PROPERTY_PROXY_USER, 64));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_PROXY_PASSWORD, new LengthBoundedSetting(MDS_PROPERTY_PROXY_PASSWORD, 64));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_BES_SERVER_NAME, new LengthBoundedSetting(MDS_PROPERTY_BES_SERVER_NAME, 256));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_MDS_SERVER_NAME, new LengthBoundedSetting(MDS_PROPERTY_MDS_SERVER_NAME, 256));
    // Both SRP.UID and the next line's key receive -1 instead of a positive number.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SRP_UID, new LengthBoundedSetting(MDS_PROPERTY_SRP_UID, -1));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SRP_UIDS_INETADDRESS_PORT, new LengthBoundedSetting(MDS_PROPERTY_SRP_UIDS_INETADDRESS_PORT, -1));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SRP_CONNECTION_ID, new RangedConfigItem(MDS_PROPERTY_SRP_CONNECTION_ID));
    mdsPropertyTypeMap_.put(MDS_VER, new LengthBoundedSetting(MDS_VER, 16));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SRP_CONNECTION_FAILURE_LOGOUT, new BooleanOption(MDS_PROPERTY_SRP_CONNECTION_FAILURE_LOGOUT));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SMP_AUTHENTICATION, new LengthBoundedSetting(MDS_PROPERTY_SMP_AUTHENTICATION, 75));
    // The 16 here equals the 15 octets plus the null described in the comment above
    // MDS_PROPERTY_SMP_SYSTEM_ID.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_SMP_SYSTEM_ID, new LengthBoundedSetting(MDS_PROPERTY_SMP_SYSTEM_ID, 16));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_CENTRALIZED_MONITOR_URL, new LengthBoundedSetting(MDS_PROPERTY_CENTRALIZED_MONITOR_URL, 100));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_CENTRALIZED_MONITOR_USERID, new LengthBoundedSetting(MDS_PROPERTY_CENTRALIZED_MONITOR_USERID, 75));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_CENTRALIZED_MONITOR_PASSWORD, new LengthBoundedSetting(MDS_PROPERTY_CENTRALIZED_MONITOR_PASSWORD, 75));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_CRL_DEFAULT_URL, new LengthBoundedSetting(MDS_PROPERTY_CRL_DEFAULT_URL, 1024));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_CRL_USE_DEVICE_RESPONDERS, new BooleanOption(MDS_PROPERTY_CRL_USE_DEVICE_RESPONDERS));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_CRL_USE_CERT_RESPONDERS, new BooleanOption(MDS_PROPERTY_CRL_USE_CERT_RESPONDERS));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_FILE_LOCATION, new LengthBoundedSetting(MDS_PROPERTY_LOGGING_FILE_LOCATION, 1024));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_FILE_PREFIX, new LengthBoundedSetting(MDS_PROPERTY_LOGGING_FILE_PREFIX, 1024));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_FILE_NAME, new LengthBoundedSetting(MDS_PROPERTY_LOGGING_FILE_NAME, 260));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_UDP_LOCATION, new LengthBoundedSetting(MDS_PROPERTY_LOGGING_UDP_LOCATION, 256));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_TCP_LOCATION, new LengthBoundedSetting(MDS_PROPERTY_LOGGING_TCP_LOCATION, 256));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_ATTACHMENT_SERVER, new LengthBoundedSetting(MDS_PROPERTY_ATTACHMENT_SERVER, 256));
    // The getters run before the constructor, so the arrays exist at construction time. Every
    // StringChoiceProperty and IntegerProperty in this block passes false as its last argument.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_LOGGER_TYPE,
        new StringChoiceProperty(MDS_PROPERTY_LOGGING_LOGGER_TYPE, getLoggerTypeValues(), getLoggerTypeLabels(), false));
    // Seven IntegerProperty entries share the arrays from getLogLevelValues and getLogLevelLabels.
    // Because they are cached, all seven receive the same two array instances.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_LOGGER_LOG4J_LEVEL,
        new IntegerProperty(MDS_PROPERTY_LOGGING_LOGGER_LOG4J_LEVEL, getLogLevelValues(), getLogLevelLabels(), false));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_LOGGER_LOG4J_FILTER_PACKAGES, new LengthBoundedSetting(MDS_PROPERTY_LOGGING_LOGGER_LOG4J_FILTER_PACKAGES, 1024));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_LOGGER_LOG4J_FILTER_LEVEL,
        new IntegerProperty(MDS_PROPERTY_LOGGING_LOGGER_LOG4J_FILTER_LEVEL, getLogLevelValues(), getLogLevelLabels(), false));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_FILE_LOG_LEVEL,
        new IntegerProperty(MDS_PROPERTY_LOGGING_FILE_LOG_LEVEL, getLogLevelValues(), getLogLevelLabels(), false));
    // The file, UDP and TCP layout entries share the cached layout arrays.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_FILE_LAYOUT,
        new StringChoiceProperty(MDS_PROPERTY_LOGGING_FILE_LAYOUT, getLayoutValues(), getLayoutLabels(), false));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_UDP_LOG_LEVEL,
        new IntegerProperty(MDS_PROPERTY_LOGGING_UDP_LOG_LEVEL, getLogLevelValues(), getLogLevelLabels(), false));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_UDP_LAYOUT,
        new StringChoiceProperty(MDS_PROPERTY_LOGGING_UDP_LAYOUT, getLayoutValues(), getLayoutLabels(), false));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_TCP_LOG_LEVEL,
        new IntegerProperty(MDS_PROPERTY_LOGGING_TCP_LOG_LEVEL, getLogLevelValues(), getLogLevelLabels(), false));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_TCP_LAYOUT,
        new StringChoiceProperty(MDS_PROPERTY_LOGGING_TCP_LAYOUT, getLayoutValues(), getLayoutLabels(), false));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_CONSOLE_LOG_LEVEL,
        new IntegerProperty(MDS_PROPERTY_LOGGING_CONSOLE_LOG_LEVEL, getLogLevelValues(), getLogLevelLabels(), false));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_NT_EVENT_LOG_LEVEL,
        new IntegerProperty(MDS_PROPERTY_LOGGING_NT_EVENT_LOG_LEVEL, getLogLevelValues(), getLogLevelLabels(), false));
    // The language arrays pair index by index: the value at 0 goes with the label at 0.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_LOCALE_LANGUAGE,
        new StringChoiceProperty(MDS_PROPERTY_LOGGING_LOCALE_LANGUAGE, getLanguageValues(), getLanguageLabels(), false));
    // This depends on availableLocales, built at the top of the block. If it ran before the sort
    // loop, the getters' loops would dereference a null array, and class initialization would fail
    // with ExceptionInInitializerError.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LOGGING_LOCALE_COUNTRY,
        new StringChoiceProperty(MDS_PROPERTY_LOGGING_LOCALE_COUNTRY, getCountryValues(), getCountryLabels(), false));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_HOST, new LengthBoundedSetting(MDS_PROPERTY_IMPROXY_HOST, 256));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_HOST_SUBTYPE, new RangedConfigItem(MDS_PROPERTY_IMPROXY_HOST_SUBTYPE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_HOST_LOADBALANCED, new BooleanOption(MDS_PROPERTY_IMPROXY_HOST_LOADBALANCED));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_OCSCONNECTOR_LISTENING_PORT, new RangedConfigItem(MDS_PROPERTY_IMPROXY_OCSCONNECTOR_LISTENING_PORT, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_PORT, new RangedConfigItem(MDS_PROPERTY_IMPROXY_PORT, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_LOGGING_BBIM, new BooleanOption(MDS_PROPERTY_IMPROXY_LOGGING_BBIM));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_PUBLIC_GROUP, new BooleanOption(MDS_PROPERTY_IMPROXY_PUBLIC_GROUP));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_SHOW_MOBILE_STATUS, new BooleanOption(MDS_PROPERTY_IMPROXY_SHOW_MOBILE_STATUS));
    // The explicit bounds 1 and 3 go straight to RangedConfigItem.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_TRANSPORT, new RangedConfigItem(MDS_PROPERTY_IMPROXY_TRANSPORT, 1, 3));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_TYPE, new RangedConfigItem(MDS_PROPERTY_IMPROXY_TYPE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_USER_DEFAULT_DOMAIN, new LengthBoundedSetting(MDS_PROPERTY_IMPROXY_USER_DEFAULT_DOMAIN, 64));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_INACTIVITY_TIMEOUT, new RangedConfigItem(MDS_PROPERTY_IMPROXY_INACTIVITY_TIMEOUT, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_MAXSESSIONS, new RangedConfigItem(MDS_PROPERTY_IMPROXY_MAXSESSIONS, RangedConfigItem.NON_NEGATIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_IDLETIMEOUT, new RangedConfigItem(MDS_PROPERTY_IMPROXY_IDLETIMEOUT, RangedConfigItem.POSITIVE_RANGE));
    // The boolean form of the LengthBoundedSetting constructor is also the one getMDSProperty uses
    // for unknown keys.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMAGECACHE_DIR, new LengthBoundedSetting(MDS_PROPERTY_IMAGECACHE_DIR, true));
    // The bucket count takes 1 and 128, and the next line's files per bucket takes 1 and 2048.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMAGECACHE_BUCKETS, new RangedConfigItem(MDS_PROPERTY_IMAGECACHE_BUCKETS, 1, 128));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMAGECACHE_MAXFILESPERBUCKET, new RangedConfigItem(MDS_PROPERTY_IMAGECACHE_MAXFILESPERBUCKET, 1, 2048));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTML_COMPRESS_INLINE_DATA, new BooleanOption(MDS_PROPERTY_HTML_COMPRESS_INLINE_DATA));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTML_COMPRESS_STRINGS, new BooleanOption(MDS_PROPERTY_HTML_COMPRESS_STRINGS));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTML_CSS_USE_BINARY, new BooleanOption(MDS_PROPERTY_HTML_CSS_USE_BINARY));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTML_CSS_USE_PRETTY_PRINTER, new BooleanOption(MDS_PROPERTY_HTML_CSS_USE_PRETTY_PRINTER));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTML_INLINE_IMAGES_BEGIN, new RangedConfigItem(MDS_PROPERTY_HTML_INLINE_IMAGES_BEGIN, RangedConfigItem.NON_NEGATIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTML_JS_USE_COMPILER, new BooleanOption(MDS_PROPERTY_HTML_JS_USE_COMPILER));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTML_JS_USE_PRETTY_PRINTER, new BooleanOption(MDS_PROPERTY_HTML_JS_USE_PRETTY_PRINTER));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTML_CSS_IMAGES_ENABLED, new BooleanOption(MDS_PROPERTY_HTML_CSS_IMAGES_ENABLED));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTML_CSS_IMAGES_CACHE_ENABLED, new BooleanOption(MDS_PROPERTY_HTML_CSS_IMAGES_CACHE_ENABLED));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTML_CSS_IMAGES_CACHE_CLEAN_INTERVAL, new RangedConfigItem(MDS_PROPERTY_HTML_CSS_IMAGES_CACHE_CLEAN_INTERVAL, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTML_CSS_IMAGES_CACHE_LIFETIME_DEFAULT, new RangedConfigItem(MDS_PROPERTY_HTML_CSS_IMAGES_CACHE_LIFETIME_DEFAULT, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTML_CSS_IMAGES_CACHE_LIFETIME_MAX, new RangedConfigItem(MDS_PROPERTY_HTML_CSS_IMAGES_CACHE_LIFETIME_MAX, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTML_CSS_IMAGES_CACHE_MAX_ENTRIES, new RangedConfigItem(MDS_PROPERTY_HTML_CSS_IMAGES_CACHE_MAX_ENTRIES, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_HTML_HTML5PARSER, new BooleanOption(MDS_PROPERTY_HTML_HTML5PARSER));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_DELEGATION_ENABLED, new BooleanOption(MDS_PROPERTY_DELEGATION_ENABLED));
    // The delegation and proxy seeds, DC server and port, mailstore type and exchange domain all
    // use the key-only LengthBoundedSetting constructor.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_DELEGATION_SEED, new LengthBoundedSetting(MDS_PROPERTY_DELEGATION_SEED));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_PROXY_SEED, new LengthBoundedSetting(MDS_PROPERTY_PROXY_SEED));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LDAP_DCSERVER, new LengthBoundedSetting(MDS_PROPERTY_LDAP_DCSERVER));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_LDAP_DCPORT, new LengthBoundedSetting(MDS_PROPERTY_LDAP_DCPORT));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_BES_MAILSTORETYPE, new LengthBoundedSetting(MDS_PROPERTY_BES_MAILSTORETYPE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_EXCHANGE_DOMAIN, new LengthBoundedSetting(MDS_PROPERTY_EXCHANGE_DOMAIN));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_LOGGING_VERBOSE_BBIM, new BooleanOption(MDS_PROPERTY_IMPROXY_LOGGING_VERBOSE_BBIM));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_IMPROXY_WV_XML_LOGGING, new BooleanOption(MDS_PROPERTY_IMPROXY_WV_XML_LOGGING));
    // These two are the last registrations. Any key not put by the end of this block gets the
    // getMDSProperty fallback.
    mdsPropertyTypeMap_.put(MDS_PROPERTY_BBM_PLUGIN_CONTROL_REFRESH_INTERVAL_S, new RangedConfigItem(MDS_PROPERTY_BBM_PLUGIN_CONTROL_REFRESH_INTERVAL_S, RangedConfigItem.POSITIVE_RANGE));
    mdsPropertyTypeMap_.put(MDS_PROPERTY_BBM_PLUGIN_REGISTRATION_EXPIRY_DAYS, new RangedConfigItem(MDS_PROPERTY_BBM_PLUGIN_REGISTRATION_EXPIRY_DAYS, RangedConfigItem.POSITIVE_RANGE));
  }

/**
 * Gets the log level values.
 * @return the log level values
 */
private static String[] getLogLevelValues() {
  // Built on first call, which is during the static initializer. Later calls return the same
  // array.
  if (logValues == null) {
	logValues = new String[8];
	// The values are strings even though they feed IntegerProperty. Index i here pairs with index
	// i of getLogLevelLabels, so "-1" at 0 goes with the NONE_LOG_LEVEL_LABEL resource.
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
 * Gets the log level labels.
 * @return the log level labels
 */
private static String[] getLogLevelLabels() {
  // Labels are resolved through SharedLogger.getResource on the first call and then cached. A
  // resource change after class initialization is not reflected.
  if (logLabels == null) {
	logLabels = new String[8];
	// The key order must stay aligned with getLogLevelValues. For example, index 7 pairs "100"
	// with DEVELOPER_DEBUG_LOG_LEVEL_LABEL.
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
 * Gets the logger type values.
 * @return the logger type values
 */
private static String[] getLoggerTypeValues() {
  // Two values, with index 0 "legacy", used for the Logging.logger.type choice list.
  if (loggerTypeValues == null) {
	loggerTypeValues = new String[2];
	loggerTypeValues[0] = "legacy";
	loggerTypeValues[1] = "log4j";
  }
  return loggerTypeValues;
}

/**
 * Gets the logger type labels.
 * @return the logger type labels
 */
private static String[] getLoggerTypeLabels() {
  // Fills loggerTypeLabels with the same two strings as loggerTypeValues, in the same order.
  if (loggerTypeLabels == null) {
	loggerTypeLabels = new String[2];
	loggerTypeLabels[0] = "legacy";
	loggerTypeLabels[1] = "log4j";
  }
  return loggerTypeValues;
}

/**
 * Gets the log layout values.
 * @return the log layout values
 */
private static String[] getLayoutValues() {
  // Five values paired by index with getLayoutLabels. For example, "csv" at index 4 goes with
  // CSV_LAYOUT_LABEL. The file, UDP and TCP layout keys all use them.
  if (layoutValues == null) {
	layoutValues = new String[5];
	layoutValues[0] = "mds";
	layoutValues[1] = "bes";
	layoutValues[2] = "HTML";
	layoutValues[3] = "XML";
	layoutValues[4] = "csv";
  }
  return layoutValues;
}

/**
 * Gets the log layout labels.
 * @return the log layout labels
 */
private static String[] getLayoutLabels() {
  // Resource keys are in the same order as getLayoutValues and are fetched once.
  if (layoutLabels == null) {
	layoutLabels = new String[5];
	layoutLabels[0] = SharedLogger.getResource("DEFAULT_LAYOUT_LABEL");
	layoutLabels[1] = SharedLogger.getResource("BES_LAYOUT_LABEL");
	layoutLabels[2] = SharedLogger.getResource("HTML_LAYOUT_LABEL");
	layoutLabels[3] = SharedLogger.getResource("XML_LAYOUT_LABEL");
	layoutLabels[4] = SharedLogger.getResource("CSV_LAYOUT_LABEL");
  }
  return layoutLabels;
}

/**
 * Gets the logging language values.
 * @return the logging language values.
 */
private static String[] getLanguageValues() {
  // Two language codes; index 0 pairs with the first entry of getLanguageLabels.
  if (languageValues == null) {
	languageValues = new String[2];
	languageValues[0] = "en";
	languageValues[1] = "fr";
  }
  return languageValues;
}

/**
 * Gets the logging language labels.
 * @return the logging language labels
 */
private static String[] getLanguageLabels() {
  // Unlike the log-level and layout labels, these are literal strings and not SharedLogger
  // resources.
  if (languageLabels == null) {
	languageLabels = new String[2];
	languageLabels[0] = "English";
	languageLabels[1] = "Fran\u00ef\u00bf\u00bdais";
  }
  return languageLabels;
}

/**
 * Gets the java internationalization country codes.
 * @return the java internationalization country codes
 */
private static String[] getCountryValues() {
  // Produces availableLocales.length + 1 entries. Index 0 is blank and index i+1 is the country
  // code of availableLocales[i], so the order follows the display-country sort.
  if (countryValues == null) {
	// The first country is blank for the default value.
	Vector countryValuesVector = new Vector();
	// The leading empty string makes slot 0 the default choice. Every real entry therefore sits
	// one position after its locale's index.
	countryValuesVector.add("");
	// Only country codes are collected, so any two locales that survived the sort still contribute
	// one entry each.
	for (int i = 0; i < availableLocales.length; i++) {
	  countryValuesVector.add(availableLocales[i].getCountry());
	}
	// With three sorted locales, for example, the array has length 4: "" followed by the three
	// codes.
	countryValues = new String[countryValuesVector.size()];
	countryValuesVector.toArray(countryValues);
  }
  return countryValues;
}

/**
 * Gets the java internationalization country code labels.
 * @return the java internationalization country code labels
 */
private static String[] getCountryLabels() {
  // Built in lockstep with getCountryValues. It has the same length, and index i here labels index
  // i there.
  if (countryLabels == null) {
	Vector countryLabelsVector = new Vector();
	// Label for the blank value at index 0, taken from the DEFAULT_LOCALE_COUNTRY resource.
	countryLabelsVector.add(SharedLogger.getResource("DEFAULT_LOCALE_COUNTRY"));
	for (int i = 0; i < availableLocales.length; i++) {
	  // Uses the same getDisplayCountry text that served as the sort key, so labels appear in
	  // ascending order after the default entry.
	  countryLabelsVector.add(availableLocales[i].getDisplayCountry());
	}
	countryLabels = new String[countryLabelsVector.size()];
	countryLabelsVector.toArray(countryLabels);
  }
  return countryLabels;
}

  /**
   * The public entry point: returns a ConfigItem for any key string, typed if a prototype was
   * registered and untyped otherwise.
   */
  public static ConfigItem getMDSProperty(String propertyName) {
    // HashMap accepts a null key. Since no null key is registered, a null propertyName takes the
    // else branch.
    ConfigItem sampleProperty = (ConfigItem)mdsPropertyTypeMap_.get(propertyName);
    if (sampleProperty != null) {
      // Hands back what copy() produces for the shared prototype, not the map entry itself.
      return sampleProperty.copy();
    }
    else {
      // Builds a new object on each call for keys without a prototype. Two calls with the same
      // unregistered key give two distinct instances.
      return new LengthBoundedSetting(propertyName,true);
    }
  }
}
