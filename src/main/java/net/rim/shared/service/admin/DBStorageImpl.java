/*
 * Reads and writes server configuration, routing and access-control data in a relational database,
 * through a JDBC service fetched lazily from the application's service broker. Static tables link
 * configuration property names to database column names. Rows from vMDSConfig or vIMConfig are
 * copied into an MDSConfiguration, and changed properties are written back as one UPDATE. Other
 * methods add, delete and read device (PIN/email) mappings and proxy mappings, load ACL joins, and
 * stamp the host name and version. Nearly every database method calls acquireJDBCService, takes a
 * session and runs its statements, then closes the result set and releases the session in finally.
 * Instance fields carry state between calls: the service reference, a log-once error flag, and two
 * flags that configuration loads set and updateLocalhostName later reads.
 */
package net.rim.shared.service.admin;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.ipproxyservice.Version;
import net.rim.application.logging.ApplicationLogger;
import net.rim.protocol.im.service.IMServiceFactory;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.shared.SharedLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.command.CommandResult;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.authorization.AuthorizationDatastoreBase;
import net.rim.shared.service.authorization.JoinSelectResult;
import net.rim.shared.service.jdbc.JDBCService;
import net.rim.shared.service.jdbc.JDBCSession;
import net.rim.utility.ParameterDecorator;
import net.rim.utility.ParameterSubstitution;
import net.rim.web.httpproxy.HttpProxyManager;
import net.rim.web.httpproxy.ManualHttpProxyConfiguration;
import net.rim.web.utilities.base64.Base64;

/**
 * This class implements the AdminStorageInterface and is used to retrieve configuration
 * information from the MDS\IMProxy database.
 */
class DBStorageImpl implements AdminStorageInterface {

    /**
     * Filled by acquireJDBCService on first use and then reused. It stays null when the "db"
     * feature is absent, so several methods test it themselves after calling acquireJDBCService.
     */
    protected JDBCService adminjdbcService_ = null;
    /**
     * Links configuration property names to vMDSConfig/MDSConfig column names. This class reads it
     * both ways: by column name when loading rows, and by property name when building SELECT and
     * UPDATE text.
     */
    private static TwoWayMap columnMappings_ = new TwoWayMap();
    /**
     * The same kind of link for the IM configuration read from vIMConfig; only
     * updateIMConfiguration reads it.
     */
    private static TwoWayMap imColumnMappings_ = new TwoWayMap();
    /**
     * Set once a PIN/email mapping query failure has been logged, and cleared after any row is
     * read. A refresh that keeps failing therefore logs one entry until a successful row resets
     * it.
     */
    private boolean DBErrorLogged = false;

    /**
     * Set by updateMDSConfiguration when the MachineName column is null; updateLocalhostName then
     * writes the local host name into MDSConfig. Nothing in this class sets it back to false, but
     * that SQL only touches rows whose MachineName is still null.
     */
    private boolean currentMDSMachineNameUpdate = false;
    /**
     * IM counterpart of the flag above, set by updateIMConfiguration and read by
     * updateLocalhostName for the IMConfig table.
     */
    private boolean currentIMMachineNameUpdate = false;

    /**
     * Base query of the device map view; refreshPinEmailData appends a WHERE clause when it looks
     * up a single PIN, email or id.
     */
    private final static String DEVICEMAP_REFRESH_QUERY = "SELECT * from vMDSMap4";
    /**
     * Joins principals to URL patterns through their shared role name and pattern id.
     * refreshAccessControlData may append a principal filter and always appends an ORDER BY, which
     * is why the text ends in a space and has no trailing clause.
     */
    private final static String ACL_REFRESH_QUERY = "SELECT vMDSPrincipalRoles.principalName, "
            + "vMDSUrlPatterns.serviceName, vMDSUrlPatterns.pattern, vMDSUrlPatternRoles.policy "
            + "FROM vMDSUrlPatterns, vMDSUrlPatternRoles, vMDSPrincipalRoles WHERE "
            + "vMDSPrincipalRoles.roleName = vMDSUrlPatternRoles.roleName AND "
            + "vMDSUrlPatterns.patternID = vMDSUrlPatternRoles.patternID ";

    /**
     * Status text stored under "DatabaseConnections" whenever a database call fails. It stays
     * empty unless the static block below finds a '#' after the first character of the resource
     * text.
     */
    private static String DB_CONNECTION_ERROR_STRING = "";

    static {

        // Construct the database connection error string by clipping off everything
        // from the '#' on, to correctly handle the variable substitution.
        String resource = SharedLogger.getResource("EV_MDS_DISC_DB");
        // Position of the first '#' in the resource, where its substitution part begins.
        int indexOfComma = resource.indexOf('#');

        // If the '#' is at index 0 or absent, the string is left empty instead of cut. For
        // example, a resource "Disconnected #0" has '#' at index 13 and gives the prefix
        // "Disconnected ".
        if (indexOfComma > 0)
            DB_CONNECTION_ERROR_STRING = resource.substring(0, indexOfComma);

        // Statically initialize the mapping from property names to
        // the database column names.
        columnMappings_.put("BESName", "BESServerName");
        // Property and column share the name BesID, so this entry maps the name to itself in both
        // directions.
        columnMappings_.put("BesID", "BesID");
        columnMappings_.put("application.handler.http.AuthenticationSupport", "AuthenticationSupport");
        columnMappings_.put("application.handler.http.AuthenticationTimeout", "AuthenticationTimeout");
        columnMappings_.put("application.handler.http.CookieSupport", "CookieSupport");
        columnMappings_.put("application.handler.http.proxyPort", "ProxyPort");
        columnMappings_.put("application.handler.https.proxyPort", "ProxySSLPort");
        columnMappings_.put("application.handler.http.proxyHost", "ProxyHost");
        columnMappings_.put("application.handler.http.device.connection.timeout",
                "DeviceConnectionTimeout");
        columnMappings_.put("application.handler.http.server.connection.timeout",
                "ServerConnectionTimeout");
        columnMappings_.put("IPPP.connection.MaxNumberOfKBytesToSend",
                "MaxNumberOfKBytesToSend");
        columnMappings_.put("IPPP.queue.flowcontrol.timeout", "FlowcontrolTimeout");
        columnMappings_.put("IPPP.queue.flowcontrol.window.size", "FlowcontrolWindowSize");
        columnMappings_.put("SRP.AuthenticationString", "SRPAuthentication");
        columnMappings_.put("SRP.InetAddress", "SRPInetAddress");
        columnMappings_.put("SRP.Port", "SRPPort");
        columnMappings_.put("SRP.UID", "SRPuid");
        // CurrentHostName reads the MachineName column. When that column is null, both load
        // methods put the local host name in its place and raise a flag for updateLocalhostName.
        columnMappings_.put("CurrentHostName", "MachineName");
        columnMappings_.put("WebServer.listen.port", "WebServerListenPort");
        columnMappings_.put("application.handler.StatusProviders.OCSP.Responder.Default",
                "OCSPResponderURL");
        columnMappings_.put("application.handler.ldap.DEFAULT_SERVER", "LDAPHost");
        columnMappings_.put("application.handler.ldap.DEFAULT_PORT", "LDAPPort");
        columnMappings_.put("application.handler.ldap.DEFAULT_QUERY", "LDAPBaseQuery");
        columnMappings_.put("application.handler.ldap.DEFAULT_LIMIT", "LDAPQueryLimit");
        columnMappings_.put("application.handler.ldap.COMPRESSION",
                "LDAPEnableDataCompression");
        columnMappings_.put("Http.conn.maxNumOfRedirect", "HTTPConnMaxRedirect");
        columnMappings_.put("application.handler.https.allowUntrustedServer",
                "HTTPSAllowUntrustedServers");
        columnMappings_.put("application.handler.StatusProviders.OCSP.UseDeviceResponders",
                "OCSPUseDeviceResponders");
        columnMappings_.put("application.handler.StatusProviders.OCSP.UseCertResponders",
                "OCSPUseCertExtensionResponders");
        columnMappings_.put("application.handler.tls.allowUntrustedServer",
                "TLSAllowUntrustedServers");
        columnMappings_.put("WebServer.PushServerEnabled", "IsPushServer");
        columnMappings_.put("WebServer.listen.sslport", "WebServerListenSSLPort");
        columnMappings_.put("ACL.Authorization.Datastore", "ACLAuthorizationDatastore");
        columnMappings_.put("Database.DBCycleTimer", "DBCycleTimer");
        columnMappings_.put("Statistics.HistorySizeDays", "StatsHistDays");
        columnMappings_.put("Statistics.IntervalLengthMinutes", "StatsInterLen");
        columnMappings_.put("Statistics.SaveIntervalLengthMinutes", "StatsSaveInterLen");
        columnMappings_.put("Statistics.MemorySizeHours", "StatsMemHours");
        columnMappings_.put("Statistics.Backfill", "StatsBackfill");
        columnMappings_.put("application.handler.defaulthandler.channel", "UsePersistentSocket");
        columnMappings_.put("ThreadPool.NumberOfThreads", "ThreadPoolNumber");
        columnMappings_.put("application.handler.http.proxyUser", "ProxyUser");
        // The ProxyPassword column holds Base64 text. updateMDSConfiguration decodes it on read,
        // and buildUpdateConfigurationStatement encodes a non-empty value on write.
        columnMappings_.put("application.handler.http.proxyPass", "ProxyPassword");
        columnMappings_.put("application.handler.http.proxyEnabled", "HttpProxyEnabled");
        columnMappings_.put("application.handler.http.proxyAutoConfig", "ProxyAutoConfig");
        columnMappings_.put("application.handler.http.proxyAutoConfigURL", "ProxyAutoConfigURL");
        columnMappings_.put("IPPP.push.listen.tcp.port", "TCPListenPort");
        columnMappings_.put("ACL.Mask", "ACLMask");
        // MDSHost is also the column that updateLocalhostName overwrites with the fully qualified
        // local host name.
        columnMappings_.put("WebServer.listen.host", "MDSHost");
        columnMappings_.put("SRP.GUID", "Groupid");

        columnMappings_.put("Logging.file.log.level", "LoggingFileLogLevel");
        columnMappings_.put("Logging.file.layout", "LoggingFileLayout");
        columnMappings_.put("Logging.file.location", "LoggingFileLocation");
        columnMappings_.put("Logging.file.name", "LoggingFileName");
        columnMappings_.put("Logging.UDP.log.level", "LoggingUDPLogLevel");
        columnMappings_.put("Logging.UDP.layout", "LoggingUDPLayout");
        columnMappings_.put("Logging.UDP.location", "LoggingUDPLocation");
        columnMappings_.put("Logging.TCP.log.level", "LoggingTCPLogLevel");
        columnMappings_.put("Logging.TCP.layout", "LoggingTCPLayout");
        columnMappings_.put("Logging.TCP.location", "LoggingTCPLocation");
        columnMappings_.put("Logging.console.log.level", "LoggingConsoleLogLevel");
        columnMappings_.put("Logging.ntevent.log.level", "LoggingNTEventLogLevel");
        columnMappings_.put("Logging.locale.language", "LoggingLocaleLanguage");
        columnMappings_.put("Logging.locale.country", "LoggingLocaleCountry");
        columnMappings_.put("Logging.timer", "LoggingTimer");
        columnMappings_.put("IPPP.logging", "LoggingIPPP");
        columnMappings_.put("UDP.logging", "LoggingUDP");
        columnMappings_.put("GME.logging", "LoggingGME");
        columnMappings_.put("SRP.logging", "LoggingSRP");
        // When loaded, this property is also parsed with Integer.parseInt and passed to
        // setApplicationHandlerLoggingProperties, so the column must hold an integer.
        columnMappings_.put("application.handler", "LoggingApplicationHandler");
        columnMappings_.put("Push.Use.Database", "PushUseDatabase");
        columnMappings_.put("push.timer.delay", "PushTimerDelay");
        columnMappings_.put("push.message.maxage", "PushMessageMaxAge");
        columnMappings_.put("push.application.reliable.ports", "PushApplicationReliablePorts");
        columnMappings_.put("push.max.connections", "PushMaxConnections");
        columnMappings_.put("push.max.QueuedConnections", "PushMaxQueuedConnections");

        columnMappings_.put("SecurID.AuthenticationSupport", "RSAAuthSupport");
        columnMappings_.put("SecurID.AuthenticationTimeout", "RSAAuthTimeout");
        columnMappings_.put("SecurID.InactivityTimeout", "RSAInactivityTimeout");
        // When loaded, this value also sets the IP layer's number of active queues through
        // Integer.parseInt, so it must be numeric.
        columnMappings_.put("IPPP.Request.queuesize", "MaxConcConn");
        columnMappings_.put("application.handler.crl.DEFAULT_URL", "CRLServerURL");

        //
        //IM Specific properties
        //
        imColumnMappings_.put("BESName", "BESServerName");
        // The host here and the port three entries below are compared with the running values
        // during an IM load, and a difference forces an IM logout.
        imColumnMappings_.put("improxy.host", "Host");
        imColumnMappings_.put("improxy.lcs.userdomain", "DomainName");
        imColumnMappings_.put("improxy.port", "Port");
        imColumnMappings_.put("improxy.mobile.status", "ShowMobile");
        imColumnMappings_.put("improxy.session.timeout", "InactivityTimeout");
        imColumnMappings_.put("improxy.transport", "Transport");
        imColumnMappings_.put("improxy.type", "Type");
        // When loaded, BBIM.logging is parsed as an int and passed to
        // setApplicationHandlerLoggingProperties, the same as application.handler for MDS.
        imColumnMappings_.put("BBIM.logging", "LoggingBBIM");

        imColumnMappings_.put("GME.logging", "LoggingGME");
        imColumnMappings_.put("SRP.logging", "LoggingSRP");
        imColumnMappings_.put("SRP.AuthenticationString", "SRPAuthentication");
        imColumnMappings_.put("SRP.InetAddress", "SRPInetAddress");
        imColumnMappings_.put("CurrentHostName", "MachineName");
        imColumnMappings_.put("SRP.Port", "SRPPort");
        imColumnMappings_.put("SRP.UID", "SRPuid");
        // This put repeats the earlier BESName entry with the same column, so the table holds one
        // BESName entry.
        imColumnMappings_.put("BESName", "BESServerName");
        imColumnMappings_.put("BesID", "BesID");
        imColumnMappings_.put("Statistics.HistorySizeDays", "StatsHistDays");
        imColumnMappings_.put("Statistics.IntervalLengthMinutes", "StatsInterLen");
        imColumnMappings_.put("Statistics.SaveIntervalLengthMinutes", "StatsSaveInterLen");
        imColumnMappings_.put("Statistics.MemorySizeHours", "StatsMemHours");
        imColumnMappings_.put("Statistics.Backfill", "StatsBackfill");
        imColumnMappings_.put("ACL.Mask", "ACLMask");
        imColumnMappings_.put("improxy.maxsessions", "MaxSessions");
        imColumnMappings_.put("improxy.idletimeout", "IdleTimeout");

    }

    /**
     * Expands '?' placeholders into literal SQL text for the device-mapping insert and delete
     * methods, which hand session.executeUpdate a finished string instead of a prepared statement
     * with bound parameters.
     */
    private static final ParameterSubstitution paramSub = new ParameterSubstitution();
    static {
        // configure the paramSub to decorate Strings and Numbers per usual for SQL literals
        paramSub.setDecoratorForClass("java.lang.String", new ParameterDecorator() {
            // Strings become quoted literals. For example, O'Neil becomes 'O''Neil', so the text
            // stays one literal in the statement.
            public String decorateParameter(Object s) {
                // embedded quotes are doubled so the value stays a single literal
                return "\'" + s.toString().replace("'", "''") + "\'";
            }
        });
        // Numbers are written as their toString form without quotes; for example, Integer 42
        // becomes 42.
        paramSub.setDecoratorForClass("java.lang.Number", new ParameterDecorator() {
            public String decorateParameter(Object n) {
                return n.toString();
            }
        });
    }

    // The JDBC-ODBC bridge driver is treated as not supporting Unicode strings
    private static boolean jdbcDriverSupportsUnicodeString = !RimPublicProperties.getInstance()
            .getProperty("Database.Driver", "sun.jdbc.odbc.JdbcOdbcDriver").equals(
                    "sun.jdbc.odbc.JdbcOdbcDriver");

    /**
     * With the "db" feature off it returns quietly and leaves the reference null. With the feature
     * on, the service is fetched once from the broker, and a null result throws
     * EV_JDBC_DB_UNAVAILABLE on this and every later call.
     */
    private void acquireJDBCService() throws ServiceException {
        if (!Features.hasFeature("db"))
            return;

        // retrieve the JDBC service from broker
        if (adminjdbcService_ == null) // Get JDBC service object
            adminjdbcService_ = (JDBCService) IPProxyServiceApplication.getServiceBroker()
                    .acquireService("JDBC");

        // Check
        if (adminjdbcService_ == null)
            throw new ServiceException(SharedLogger.getResource("EV_JDBC_DB_UNAVAILABLE"));
    }

    /**
     * Retrieves the MDS configuration names from the database. If they cannot be read,
     * the BESName from the lookup hint (or "MDS") is returned instead.
     * @param lookupHint properties holding the fallback BESName
     * @return String[] of MDS Configuration Names
     * @throws ServiceException
     */
    public String[] getMDSConfigurationNames(Properties lookupHint) throws ServiceException {
        // Both start as null so the finally block can tell what was opened before a failure.
        JDBCSession session = null;
        ResultSet rs = null;

        try {
            // Get Database information
            acquireJDBCService();

            ArrayList besNamesList = new ArrayList();
            session = adminjdbcService_.aquireSession();
            PreparedStatement ps = session.prepareStatement(
                    "SELECT BESServerName FROM vMDSConfig");
            rs = session.executeQuery(ps);

            // A Unicode-capable driver returns the column as a String. For the JDBC-ODBC bridge
            // the raw bytes are decoded as UTF-16LE, two bytes per character with the low byte
            // first.
            while (rs.next())
                if (jdbcDriverSupportsUnicodeString)
                    besNamesList.add(rs.getString(1));
                else {
                    byte[] besNameBytes = rs.getBytes(1);
                    besNamesList.add(new String(besNameBytes, "UTF-16LE"));
                }

            // With no rows, toArray fills the supplied one-element array and returns it holding a
            // single null, not the fallback name below.
            return (String[]) besNamesList.toArray(new String[1]);
        } catch (Throwable t) {
        } finally {
            // The result set is closed before the session is released. rs is non-null only after a
            // session was acquired, so session is set whenever close runs.
            try {
                if (rs != null) {
                    session.closeResultSet(rs);
                    rs = null;
                }
            } catch (Exception e) {
            }
            try {
                // releaseSession is called whenever the service exists, even if aquireSession
                // never returned. Any failure while releasing is ignored.
                if (adminjdbcService_ != null) {
                    adminjdbcService_.releaseSession(session);
                    session = null;
                }
            } catch (Throwable e) {
            }
        }

        // Reached only when the try block threw, because the empty catch above swallows every
        // Throwable, including a missing service. The fallback is the hint's BESName, or "MDS"
        // when the hint has none.
        return new String[] { lookupHint.getProperty("BESName", "MDS") };
    }

    /** 
     * Updates an MDSConfiguration.
     * @param exampleConfig
     * @return true if the update succeeded, false otherwise
     * @throws net.rim.shared.service.ServiceException
     */
    public boolean updateConfiguration(MDSConfiguration exampleConfig) throws ServiceException {
        // The MDSType system property must be set, because equals is called on it. "BBIM" loads
        // from the IM view; any other value loads from the MDS view.
        try {
            if (System.getProperty("MDSType").equals("BBIM"))
                updateIMConfiguration(exampleConfig);
            else
                updateMDSConfiguration(exampleConfig);
            // True once a load finishes. A ServiceException from either loader is turned into
            // false, while runtime exceptions still propagate to the caller.
            return true;
        } catch (ServiceException e) {
            return false;
        }
    }

    /**
     * Selects the vMDSConfig row for the configuration's BESName and copies each mapped, non-null
     * column into it, by turning each column name back into a property name. Afterwards it sets
     * the static BESName fields, may force SRP.InetAddress to loopback, and drops an empty HTTP
     * proxy host.
     */
    private void updateMDSConfiguration(MDSConfiguration exampleConfig) throws ServiceException {

        ResultSet rs = null;
        JDBCSession session = null;

        // Called outside the try block, so a ServiceException here reaches the caller without the
        // status update and logging done by the catch below.
        acquireJDBCService();

        try {
            String query = "SELECT * from vMDSConfig WHERE BESServerName = ?";

            session = adminjdbcService_.aquireSession();
            PreparedStatement ps = session.prepareStatement(query);

            // The configuration must already hold a BESName property; its value selects the row to
            // load.
            String besNameParm = exampleConfig.getMDSProperty("BESName").getValue();
            ps.setString(1, besNameParm); // 1st query parameter
            rs = session.executeQuery(ps);

            if (rs != null) {

                // Only the first matching row is read. When no row matches, the configuration and
                // the static BESName fields are left as they were.
                if (rs.next()) {

                    ResultSetMetaData rsmd = rs.getMetaData();
                    String besName = null;

                    for (int index = 1; index <= rsmd.getColumnCount(); index++) {

                        String columnName = rsmd.getColumnName(index);
                        // Columns the mapping does not list, such as view ids, are skipped.
                        String mdsPropName = (String) columnMappings_.get(columnName);

                        if (mdsPropName == null)
                            continue;

                        try {
                            String dbValue = rs.getString(index);

                            // A null MachineName is replaced by the local host name, and the flag
                            // tells updateLocalhostName to write that name back later. Other null
                            // columns leave their property untouched.
                            if ((dbValue == null)
                                    && ("CurrentHostName".equals(mdsPropName))) {
                                currentMDSMachineNameUpdate = true;
                                exampleConfig.setPropertyValue(mdsPropName, InetAddress.getLocalHost().getHostName());
                            } else if (dbValue != null) {
                                if ("BESName".equals(mdsPropName)) {
                                    // Remembered so the static name fields can be set after the
                                    // loop.
                                    besName = dbValue;
                                } else if ("application.handler.http.proxyPass".equals(mdsPropName)) {
                                    // Base64-decoded before it is stored, so the configuration
                                    // holds the plain password.
                                    dbValue = Base64.decode(dbValue); // The database is storing encoded
                                    // values, so we decode them.
                                }

                                // set the property in the provided MDSConfiguration
                                exampleConfig.setPropertyValue(mdsPropName, dbValue, true);

                                // if it should occur that we set the property logging in the application then we should also make adjustments to the Logging properties
                                if ("application.handler".equals(mdsPropName))
                                    AdminServiceImpl.setApplicationHandlerLoggingProperties(exampleConfig,
                                            Integer.parseInt(dbValue));

                                // A non-numeric value makes Integer.parseInt throw
                                // NumberFormatException. That is not an
                                // InvalidPropertyValueException, so it ends the whole load through
                                // the outer catch.
                                if ("IPPP.Request.queuesize".equals(mdsPropName))
                                    IPLayerSharedData.setNumberOfActiveQueues(Integer.parseInt(dbValue));
                            }
                        } catch (InvalidPropertyValueException mse) {
                            // A value the configuration rejects is logged at level 4, and the loop
                            // goes on with the next column.
                            SharedLogger.log(4, mse.getMessage());
                        }
                    }

                    // always update the BESName and BESNameSimple regardless of whether the "BESName" 
                    // property was a part of the database results or not
                    AdminServiceImpl.BESName = besName;
                    // The simple name replaces '/' with '-' and '=' with '_'; for example,
                    // "CN=A/O=B" becomes "CN_A-O_B".
                    AdminServiceImpl.BESNameSimple = besName.replace('/', '-').replace('=', '_');

                    // Override SRP.InetAddress unless RemoteSRP is set or we are in Relay Mode
                    if (System.getProperty("RemoteSRP") == null && !AdminServiceImpl.relayMode)
                        exampleConfig.setPropertyValue("SRP.InetAddress", "127.0.0.1");

                    // handle special-case for HTTP Proxy support. Null value implies that the proxyHost isn't populated, therefore we don't want to set
                    if ((exampleConfig.getPropertyValue("application.handler.http.proxyHost") == null)) {
                        // With no proxy host the port is removed as well, so no proxy port remains
                        // without a host.
                        exampleConfig.removeMDSProperty("application.handler.http.proxyHost");
                        exampleConfig.removeMDSProperty("application.handler.http.proxyPort");
                    }

                }
            }
        } catch (Exception e) {

            // On any failure the status variable is set to the connection-error text, the message
            // is logged at level 4, and it is rethrown as a ServiceException.
            StatisticsLogger.setStatusVariable("DatabaseConnections", DB_CONNECTION_ERROR_STRING);

            // Some exceptions have no message. Then the class name is used; for example, a bare
            // NullPointerException gives "java.lang.NullPointerException".
            String msg = ((e.getMessage() == null) ? e.getClass().getName() : e.getMessage());

            SharedLogger.log(4,
                    SharedLogger.getResource("JDBC_CONN_ERR") + ": " + msg);

            throw new ServiceException(msg);
        } finally {
            try {
                // The result set is closed before the session is released; a failure while closing
                // is ignored.
                if (rs != null) {
                    session.closeResultSet(rs);
                    rs = null;
                }
            } catch (Exception ignored) {
            }
            try {
                if (adminjdbcService_ != null) {
                    adminjdbcService_.releaseSession(session);
                    session = null;
                }
            } catch (Throwable e) {
                // A failure to release the session is recorded and logged but not rethrown, so it
                // cannot replace an exception already leaving the try block.
                StatisticsLogger.setStatusVariable("DatabaseConnections", DB_CONNECTION_ERROR_STRING);

                String msg = ((e.getMessage() == null) ? e.getClass().getName() : e.getMessage());

                SharedLogger.log(4,
                        SharedLogger.getResource("JDBC_CONN_ERR") + ": " + msg);
            }
        }
    }

    /**
     * Follows the same flow as updateMDSConfiguration, but reads vIMConfig through the IM mapping.
     * It also logs the IM service out when the stored host or port differs from the running value,
     * so the next connection uses the new settings.
     */
    private void updateIMConfiguration(MDSConfiguration exampleConfig) throws ServiceException {

        ResultSet rs = null;
        JDBCSession session = null;

        acquireJDBCService();

        try {
            //
            // Obtain the host and port values
            // then verify afterwards whether these have changed, If so, then
            // trigger a logout request which should cause the IMServer to
            // reconnect with the new settings.
            //
            String originalHost = RimPublicProperties.getInstance().getProperty("improxy.host");
            // Both originals are read before the loop, so the database values are compared with
            // the running ones. -1 is the default port when the property is absent.
            int originalPort = RimPublicProperties.getInstance().getIntProperty("improxy.port", -1);

            String query = "SELECT * from vIMConfig WHERE BESServerName = ?";

            session = adminjdbcService_.aquireSession();
            PreparedStatement ps = session.prepareStatement(query);

            // As in the MDS path, a BESName property must already be present to select the row.
            String besNameParm = exampleConfig.getMDSProperty("BESName").getValue();
            ps.setString(1, besNameParm); // 1st query parameter
            rs = session.executeQuery(ps);

            if (rs != null) {

                if (rs.next()) {

                    ResultSetMetaData rsmd = rs.getMetaData();
                    String besName = null;

                    for (int index = 1; index <= rsmd.getColumnCount(); index++) {

                        String columnName = rsmd.getColumnName(index);
                        String propName = (String) imColumnMappings_.get(columnName);

                        if (propName == null)
                            continue;

                        try {
                            String dbValue = rs.getString(index);

                            // A null MachineName is replaced by the local host name and raises the
                            // IM flag that updateLocalhostName reads.
                            if ((dbValue == null) && ("CurrentHostName".equals(propName))) {
                                currentIMMachineNameUpdate = true;
                                exampleConfig.setPropertyValue(propName, InetAddress.getLocalHost().getHostName());
                            } else if (dbValue != null) {
                                if ("BESName".equals(propName)) {
                                    besName = dbValue;
                                }

                                // set the property in the provided MDSConfiguration
                                exampleConfig.setPropertyValue(propName, dbValue, true);

                                // Any host that differs from the original, compared
                                // case-sensitively, triggers a logout, and so does any host when
                                // no original was set.
                                if ("improxy.host".equals(propName) && !dbValue.equals(originalHost)) {
                                    IMServiceFactory.getService().serviceLogout();
                                }

                                // For example, an original port 5061 and a database value "5062"
                                // trigger a logout. Non-numeric text is ignored and causes no
                                // logout.
                                if ("improxy.port".equals(propName)) {
                                    try {
                                        if (dbValue != null && originalPort != Integer.parseInt(
                                                dbValue))
                                            IMServiceFactory.getService().serviceLogout();
                                    } catch (NumberFormatException ignore) {
                                    }
                                }

                                // A non-numeric BBIM.logging value throws NumberFormatException,
                                // which ends the load through the outer catch.
                                if ("BBIM.logging".equals(propName))
                                    AdminServiceImpl.setApplicationHandlerLoggingProperties(exampleConfig,
                                            Integer.parseInt(dbValue));
                            }
                        } catch (InvalidPropertyValueException mse) {
                            // A rejected value is logged, and loading goes on with the next
                            // column.
                            SharedLogger.log(4, mse.getMessage());
                        }
                    }

                    // always update the BESName and BESNameSimple regardless of whether the "BESName" 
                    // property was a part of the database results or not
                    AdminServiceImpl.BESName = besName;
                    // Derives the simple name the same way as the MDS path: '/' becomes '-' and
                    // '=' becomes '_'.
                    AdminServiceImpl.BESNameSimple = besName.replace('/', '-').replace('=', '_');

                    // Override SRP.InetAddress unless RemoteSRP is set or we are in Relay Mode
                    if (System.getProperty("RemoteSRP") == null && !AdminServiceImpl.relayMode)
                        exampleConfig.setPropertyValue("SRP.InetAddress", "127.0.0.1");
                }
            }
        } catch (Exception e) {

            // Failure handling matches the MDS loader: set the status variable, log at level 4,
            // rethrow with the message or the class name.
            StatisticsLogger.setStatusVariable("DatabaseConnections", DB_CONNECTION_ERROR_STRING);

            String msg = ((e.getMessage() == null) ? e.getClass().getName() : e.getMessage());

            SharedLogger.log(4,
                    SharedLogger.getResource("JDBC_CONN_ERR") + ": " + msg);

            throw new ServiceException(msg);
        } finally {
            try {
                if (rs != null) {
                    session.closeResultSet(rs);
                    rs = null;
                }
            } catch (Exception ignored) {
            }
            try {
                if (adminjdbcService_ != null) {
                    adminjdbcService_.releaseSession(session);
                    session = null;
                }
            } catch (Throwable e) {
                // A failure to release is logged but not rethrown, so an earlier exception from
                // the try block is kept.
                StatisticsLogger.setStatusVariable("DatabaseConnections", DB_CONNECTION_ERROR_STRING);

                String msg = ((e.getMessage() == null) ? e.getClass().getName() : e.getMessage());

                SharedLogger.log(4,
                        SharedLogger.getResource("JDBC_CONN_ERR") + ": " + msg);
            }

        }
    }

    /**
     * Refresh host and port mapping information for the WebServers
     */
    public void refreshServerProxies() throws ServiceException {
        // Registers, through DeviceMappings.setServerProxy, one web-server proxy for each
        // configuration row that has both a server name and a listen port.
        ResultSet rs = null;
        JDBCSession session = null;

        acquireJDBCService();

        // Builds "SELECT BESServerName, MDSHost, WebServerListenPort FROM vMDSConfig" from the
        // mapping table, so the column names come only from the static block.
        StringBuffer query = new StringBuffer("SELECT ");

        query.append(columnMappings_.get("BESName")).append(", ");
        query.append(columnMappings_.get("WebServer.listen.host")).append(", ");
        query.append(columnMappings_.get("WebServer.listen.port"));
        query.append(" FROM vMDSConfig");

        try {
            session = adminjdbcService_.aquireSession();
            PreparedStatement ps = session.prepareStatement(query.toString());
            rs = session.executeQuery(ps);

            if (rs != null) {

                while (rs.next()) {
                    ResultSetMetaData rsmd = rs.getMetaData();
                    String besName = null;
                    String webServHost = null;
                    String webServPort = null;

                    for (int index = 1; index <= rsmd.getColumnCount(); index++) {

                        String columnName = rsmd.getColumnName(index);
                        // Columns are matched back to property names instead of by position, so
                        // the loop does not depend on column order.
                        String mdsPropName = (String) columnMappings_.get(columnName);

                        if (mdsPropName == null)
                            continue;

                        String dbValue = rs.getString(index);

                        if ("BESName".equals(mdsPropName)) {
                            besName = dbValue;
                        } else if ("WebServer.listen.host".equals(mdsPropName))
                            webServHost = dbValue;
                        else if ("WebServer.listen.port".equals(mdsPropName))
                            webServPort = dbValue;
                    }

                    // only servers with a name and a port are registered
                    if (besName != null && besName.length() > 0 && webServPort != null && webServPort.length() != 0) {
                        // A missing host defaults to "localhost". For example, a row ("BES1",
                        // null, "8080") registers BES1 at localhost:8080.
                        if (webServHost == null)
                            webServHost = "localhost";

                        DeviceMappings.setServerProxy(besName, webServHost, webServPort);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is rethrown with toString text, which holds the exception class name
            // followed by its message.
            throw new ServiceException(e.toString());
        } finally {
            try {
                if (rs != null) {
                    session.closeResultSet(rs);
                    rs = null;
                }
            } catch (Exception e) {
            }

            try {
                if (adminjdbcService_ != null) {
                    adminjdbcService_.releaseSession(session);
                    session = null;
                }
            } catch (Throwable t) {
                // A failure to release is logged under the connection-error status and not
                // rethrown.
                StatisticsLogger.setStatusVariable("DatabaseConnections", DB_CONNECTION_ERROR_STRING);

                String msg = ((t.getMessage() == null) ? t.getClass().getName() : t.getMessage());

                SharedLogger.log(4,
                        SharedLogger.getResource("JDBC_CONN_ERR") + ": " + msg);
            }
        }
    }

    /**
     * Sends an update query to the database to store the changed properties of the MDS configuration.
     * @throws ServiceException
     */
    public void saveMDSConfiguration(MDSConfiguration mdsConfig) throws ServiceException {
        // acquireJDBCService returns normally with a null service when the "db" feature is off;
        // this check turns that case into EV_JDBC_DB_UNAVAILABLE.
        acquireJDBCService();
        if (adminjdbcService_ == null)
            throw new ServiceException(SharedLogger.getResource("EV_JDBC_DB_UNAVAILABLE"));

        JDBCSession session = null;
        try {
            session = adminjdbcService_.aquireSession();

            // Returns null when no changed property maps to a column, and then no statement is
            // executed.
            PreparedStatement stmt = buildUpdateConfigurationStatement(session, mdsConfig);
            // if the statement is not null then we want to execute (i.e null implies that
            // there were no database updates to be performed.

            if (stmt != null)
                session.executeUpdate(stmt);

            // in order to be consistent we want to set the isNew to false (it will be false
            // whether it was true or not)
            mdsConfig.setIsNew(false);

        } catch (Throwable e) {
            // Any failure is rethrown as ServiceException, and setIsNew(false) is then skipped.
            throw new ServiceException(e.toString());
        } finally {
            try {
                if (adminjdbcService_ != null) {
                    adminjdbcService_.releaseSession(session);
                    session = null;
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Collects the properties whose watcher reports a change and turns each into a "column = ?"
     * term by looking up its name in the mapping. It then adds a WHERE clause keyed by the
     * configuration's service name. For example, with changed ProxyPort and LoggingTimer the text
     * is "UPDATE MDSConfig SET ProxyPort = ?,LoggingTimer = ? WHERE ServerConfigId = (SELECT id
     * FROM ServerConfig WHERE ServiceName = ?)".
     */
    private PreparedStatement buildUpdateConfigurationStatement(JDBCSession session, MDSConfiguration mdsConfig) throws SQLException {

        String[] mdsPropertyNames = mdsConfig.getPropertyNames();
        List changedMDSProperties = new ArrayList();

        // acquire so we know what properties actually changed
        for (int i = 0; i < mdsPropertyNames.length; i++) {
            MDSProperty prop = mdsConfig.getMDSProperty(mdsPropertyNames[i]);
            // A property without a watcher counts as unchanged and is never written.
            PropertyValueWatcher watcher = prop.getPropertyValueWatcher();
            if (watcher != null && watcher.isValueChanged())
                changedMDSProperties.add(prop);
        }

        StringBuffer sqlStmt = new StringBuffer("UPDATE MDSConfig SET ");
        List values = new ArrayList();

        boolean hasChanges = false;

        for (int i = 0; i < changedMDSProperties.size(); i++) {
            MDSProperty prop = (MDSProperty) changedMDSProperties.get(i);
            String propName = prop.getName();
            // Changed properties that have no column mapping are left out of the UPDATE.
            String dbName = (String) columnMappings_.get(propName);

            if (dbName != null) {
                Object sqlValue = null;
                // Only a non-empty proxy password is Base64-encoded; a null or empty one is
                // written through the else branch unchanged.
                if ("application.handler.http.proxyPass".equals(propName) && prop.getValue() != null && prop.getValue().length() != 0)  {
                    // in this special case the value is Base64 encoded before it is stored in the database
                    MDSProperty copy = prop.copy();
                    // Encoding is applied to the object returned by prop.copy(), not to prop
                    // itself. If setValue rejects the encoded text, the exception is ignored and
                    // the copy's previous value is used.
                    try {
                        String val = copy.getValue();
                        if (val != null)
                            copy.setValue(Base64.encode(val));
                        else
                            copy.setValue(null);
                    } catch (InvalidPropertyValueException e) {
                    }
                    sqlValue = copy.getSQLValue();
                } else
                    sqlValue = prop.getSQLValue();

                // From here on at least one "column = ?," term exists, so values and placeholders
                // stay in step.
                hasChanges = true;
                sqlStmt.append(dbName + " = ?,");
                values.add(sqlValue);
            }
        }

        if (!hasChanges)
            return null;

        // now substitute out the final "," with "where" clause
        sqlStmt.setLength(sqlStmt.length() - 1); // trim off last ","
        // The trimmed character is always the comma after the last term, because at least one term
        // was added.
        sqlStmt.append(" WHERE ServerConfigId = ");
        sqlStmt.append("(SELECT id FROM ServerConfig WHERE ServiceName = ?)");
        // The service name is added last, to match the placeholder in the sub-select.
        values.add(mdsConfig.getName());

        // Debugging
        SharedLogger.log(4, sqlStmt.toString());
        // The statement text is logged at level 4 before it is prepared; the values are not
        // logged.
        PreparedStatement updateStmt = session.prepareStatement(sqlStmt.toString());

        // setup the parameters
        for (int i = 0; i < values.size(); i++) {
            Object nextValue = values.get(i);
            // Strings are bound as VARCHAR. Other values from getSQLValue, and nulls, use the
            // driver's default setObject mapping.
            if (nextValue instanceof String)
                updateStmt.setObject(i + 1, nextValue, Types.VARCHAR);
            else
                updateStmt.setObject(i + 1, nextValue);

        }

        return updateStmt;
    }

    /**
     * Retrieves a list of device mappings from the admin storage. 
     * @return List of DeviceMapping objects.
     */
    public DeviceMapping[] getDeviceMappings(String serverName) throws ServiceException {
        // A null server name throws NullPointerException before any database work is done.
        if (serverName == null)
            throw new NullPointerException();

        String sql = "SELECT Email, PIN from vMDSMap4 WHERE BESName = ? ORDER BY BESName";

        acquireJDBCService();

        JDBCSession session = null;
        ResultSet rs = null;

        // Needed because acquireJDBCService returns with a null service when the "db" feature is
        // off.
        if (adminjdbcService_ == null)
            throw new ServiceException(SharedLogger.getResource("EV_JDBC_DB_UNAVAILABLE"));

        try {
            session = adminjdbcService_.aquireSession();
            PreparedStatement ps = session.prepareStatement(sql);
            ps.setString(1, serverName); // 1st query parameter

            rs = session.executeQuery(ps);
            List deviceMappingList = new ArrayList();

            while (rs.next()) {
                String email = rs.getString("Email");
                // The Pin column holds hex text; for example, "2A3B4C5D" parses to 708529245. A
                // null or non-hex value throws, and the whole call fails with ServiceException.
                long pin = Long.parseLong(rs.getString("Pin"), 16);
                DeviceMapping dp = new DeviceMapping(serverName, email, pin);

                deviceMappingList.add(dp);
            }

            return (DeviceMapping[]) deviceMappingList.toArray(new DeviceMapping[] {});
        } catch (Throwable t) {
            // The ServiceException carries only the cause's message, which may be null.
            throw new ServiceException(t.getMessage());
        } finally {
            try {
                if (rs != null) {
                    session.closeResultSet(rs);
                    rs = null;
                }
            } catch (Throwable e) {
            }
            try {
                if (adminjdbcService_ != null) {
                    adminjdbcService_.releaseSession(session);
                    session = null;
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Removes device mappings from the admin storage.
     * @param dp List of device mappings to remove from storage.
     * @return command result for removal of mappings.
     */
    public CommandResult deleteDeviceMappings(DeviceMapping[] dp) throws ServiceException {
        // Each device's three values are written into this text by paramSub, which gives literal
        // SQL per device.
        String sql = "DELETE FROM MDSMap WHERE BESName=? AND Email=? AND PIN=? ";

        acquireJDBCService();

        JDBCSession session = null;
        CommandResult dm_results = new CommandResult();

        if (adminjdbcService_ == null)
            throw new ServiceException(SharedLogger.getResource("EV_JDBC_DB_UNAVAILABLE"));

        try {
            // The datastore is created and initialised before the session is taken, from the class
            // named in ACL.Authorization.Datastore.
            AuthorizationDatastoreBase authorizationDb = getAuthorizationDb(RimPublicProperties.getInstance());
            session = adminjdbcService_.aquireSession();
            List sqlParamsList = new ArrayList();
            for (int i = 0; i < dp.length; i++) {
                // Just delete all mappings
                sqlParamsList.add(dp[i].getServerName());
                sqlParamsList.add(dp[i].getEmail());
                // The PIN is written as upper-case hex, the same form addDeviceMappings stores;
                // for example, 708529245 becomes "2A3B4C5D".
                sqlParamsList.add(Long.toHexString(dp[i].getPIN()).toUpperCase());
                session.executeUpdate(paramSub.substituteParameters(sql, "\\?", sqlParamsList));
                // Success is recorded before the ACL cleanup. If that cleanup throws, the
                // exception propagates and this result object is never returned.
                dm_results.addReturnValue(String.valueOf(i), dp[i] + " " + ApplicationLogger.getResource("DELETED_SUCCESSFULLY"));
                authorizationDb.deletePrincipal(session, dp[i].getEmail());
                StringBuffer prefixBuf = new StringBuffer("DESTINATION");
                prefixBuf.append('=').append(dp[i].getEmail());
                authorizationDb.deleteUrlPatternsByPrefix(session, prefixBuf.toString());
                // The parameter list is reused, so clearing it keeps each statement at exactly
                // three values.
                sqlParamsList.clear();
            }
        } catch (Throwable t) {
            // On any failure the session's transaction is rolled back, and a rollback error is
            // ignored so the original message is the one reported.
            try {
                if (session != null)
                    session.rollbackTransaction();
            } catch (SQLException sqle) {
            }
            throw new ServiceException(t.getMessage());
        } finally {
            try {
                if (adminjdbcService_ != null) {
                    adminjdbcService_.releaseSession(session);
                    session = null;
                }
            } catch (Throwable e) {
            }
        }
        return dm_results;
    }

    /**
     * Adds a list of device mappings to the admin storage.
     * @param dp List of device mappings to add to storage.
     * @return command result for addition
     */
    public CommandResult addDeviceMappings(DeviceMapping[] dp) throws ServiceException {
        acquireJDBCService();

        JDBCSession session = null;
        CommandResult dm_results = new CommandResult();

        if (adminjdbcService_ == null)
            throw new ServiceException(SharedLogger.getResource("EV_JDBC_DB_UNAVAILABLE"));

        try {
            session = adminjdbcService_.aquireSession();
            List sqlParamsList = new ArrayList();
            for (int i = 0; i < dp.length; i++) {
                // A PIN of 0 is inserted directly with "0" as its text, for example, and no
                // duplicate check is made for it.
                if (new Long(dp[i].getPIN()).longValue() == 0) {
                    // records without a PIN are inserted directly
                    String sql = "INSERT INTO MDSMap (BESName,Email,Pin) VALUES (?,?,?)";
                    sqlParamsList.add(dp[i].getServerName());
                    sqlParamsList.add(dp[i].getEmail());
                    sqlParamsList.add(Long.toHexString(dp[i].getPIN()).toUpperCase());
                    session.executeUpdate(paramSub.substituteParameters(sql, "\\?", sqlParamsList));
                } else {
                    // RIM PIN records with a known email address
                    sqlParamsList.add(dp[i].getServerName());
                    // Emails with a PIN are stored in lower case; the zero-PIN branch above keeps
                    // the case as given.
                    sqlParamsList.add(dp[i].getEmail().toLowerCase());// ensures only small case is stored
                    sqlParamsList.add(Long.toHexString(dp[i].getPIN()).toUpperCase());
                    // The PIN is added twice: once as the inserted value and once for the COUNT(*)
                    // sub-select.
                    sqlParamsList.add(Long.toHexString(dp[i].getPIN()).toUpperCase());

                    // To avoid duplicate PINs we use an INSERT ... SELECT instead of the
                    // INSERT ... VALUES ...
                    String sql = "INSERT INTO MDSMap (BESName, Email, Pin) SELECT ?, ?, ? "
                            + "WHERE (SELECT COUNT(*) FROM MDSMap WHERE Pin=?)=0";
                    // The SELECT produces one row only when no MDSMap row already has this Pin. So
                    // nRows is 1 for a new PIN and 0 for a duplicate.
                    int nRows = session.executeUpdate(paramSub.substituteParameters(sql, "\\?", sqlParamsList));

                    // A duplicate records an error and throws. The catch below rolls back and
                    // throws a new ServiceException with the same message, so this result object
                    // is not returned.
                    if (nRows < 1) {
                        dm_results.addError(String.valueOf(i), dp[i] + " " + ApplicationLogger.getResource("DUPLICATE_PIN"));
                        throw new ServiceException(SharedLogger.getResource("DUPLICATE_PIN"));
                    }
                }

                dm_results.addReturnValue(String.valueOf(i), dp[i] + " " + ApplicationLogger.getResource("ADDED_SUCCESSFULLY"));
                sqlParamsList.clear();
            }
        } catch (Throwable t) {
            try {
                if (session != null)
                    session.rollbackTransaction();
            } catch (SQLException sqle) {
            }
            throw new ServiceException(t.getMessage());
        } finally {
            try {
                if (adminjdbcService_ != null) {
                    adminjdbcService_.releaseSession(session);
                    session = null;
                }
            } catch (Throwable e) {
            }
        }

        return dm_results;
    }

    /**
     * Retrieves a list of proxy mappings from the admin storage.  
     * @return List of ProxyMapping objects.
     */
    public ProxyMapping[] getProxyMappings(String serverName) throws ServiceException {
        // Returns null for a null server name, where getDeviceMappings throws instead.
        if (serverName == null)
            return null;

        String sql = "SELECT URLRegExpr, ProxyString FROM vMDSProxyMap WHERE BESName=? ORDER BY BESName";

        acquireJDBCService();

        JDBCSession session = null;
        ResultSet rs = null;

        if (adminjdbcService_ == null)
            throw new ServiceException(SharedLogger.getResource("EV_JDBC_DB_UNAVAILABLE"));

        try {
            session = adminjdbcService_.aquireSession();
            PreparedStatement ps = session.prepareStatement(sql);
            ps.setString(1, serverName); // 1st query parameter

            rs = session.executeQuery(ps);

            List proxyMappingList = new ArrayList();

            while (rs.next()) {
                String urlRegExpr = rs.getString("URLRegExpr");
                String proxyString = rs.getString("ProxyString");

                ProxyString proxies = null;
                // If the ProxyString constructor throws, the mapping gets a null ProxyString. If
                // only getProxies throws, the constructed object is kept. In both cases the
                // problem is logged at level 2 and the row is still returned.
                try {
                    proxies = new ProxyString(proxyString);
                    proxies.getProxies(); // verify API actually can produce proxies
                } catch (ProxyStringParseException se) {
                    SharedLogger.log(2,
                            SharedLogger.getResource("PROXY_MAPPING_ERROR_LOAD_FROM_DB")
                            + " " + se.getMessage());
                }

                ProxyMapping pm = new ProxyMapping(serverName, urlRegExpr, proxies);

                proxyMappingList.add(pm);
            }

            return (ProxyMapping[]) proxyMappingList.toArray(new ProxyMapping[] {});
        } catch (Throwable t) {
            throw new ServiceException(t.getMessage());
        } finally {
            try {
                if (rs != null) {
                    session.closeResultSet(rs);
                    rs = null;
                }
            } catch (Exception e) {
            }

            try {
                if (adminjdbcService_ != null) {
                    adminjdbcService_.releaseSession(session);
                    session = null;
                }
            } catch (Throwable t) {
                StatisticsLogger.setStatusVariable("DatabaseConnections", DB_CONNECTION_ERROR_STRING);

                String msg = ((t.getMessage() == null) ? t.getClass().getName() : t.getMessage());

                SharedLogger.log(4,
                        SharedLogger.getResource("JDBC_CONN_ERR") + ": " + msg);
            }
        }
    }

    /**
     * Adds a list of proxy mappings to the admin storage.
     * @param pm List of proxy mappings to add to storage.
     * @return command result for the addition.
     */
    public CommandResult addProxyMappings(ProxyMapping[] pm) throws ServiceException {
        JDBCSession session = null;
        acquireJDBCService();

        CommandResult pm_results = new CommandResult();

        if (adminjdbcService_ == null)
            throw new ServiceException(SharedLogger.getResource("EV_JDBC_DB_UNAVAILABLE"));

        try {

            // One prepared statement is reused, with its three parameters bound again for each
            // mapping.
            String sql = "INSERT INTO MDSProxyMap (BESName,URLRegExpr,ProxyString) " + "VALUES (?,?,?)";

            session = adminjdbcService_.aquireSession();
            PreparedStatement stmt = session.prepareStatement(sql);

            for (int i = 0; i < pm.length; i++) {
                stmt.setObject(1, pm[i].getBESName(), Types.VARCHAR);
                stmt.setObject(2, pm[i].getURLRegExpr(), Types.VARCHAR);
                // The mapping's ProxyString must be non-null here; a null one throws and rolls
                // back the whole call.
                stmt.setObject(3, pm[i].getProxyString().getProxyString(), Types.VARCHAR);
                session.executeUpdate(stmt);
                pm_results.addReturnValue(String.valueOf(i), pm[i] + " " + ApplicationLogger.getResource("ADDED_SUCCESSFULLY"));
            }
        } catch (Throwable t) {

            // Rollback errors are ignored, so the ServiceException carries the original failure.
            try {
                if (session != null)
                    session.rollbackTransaction();
            } catch (SQLException sqle) {
            }
            throw new ServiceException(t.getMessage());
        } finally {
            try {
                if (adminjdbcService_ != null) {
                    adminjdbcService_.releaseSession(session);
                    session = null;
                }
            } catch (Throwable t) {
                StatisticsLogger.setStatusVariable("DatabaseConnections", DB_CONNECTION_ERROR_STRING);

                String msg = ((t.getMessage() == null) ? t.getClass().getName() : t.getMessage());

                SharedLogger.log(4,
                        SharedLogger.getResource("JDBC_CONN_ERR") + ": " + msg);
            }
        }
        return pm_results;
    }

    /**
     * Removes proxy mappings to the admin storage.
     * @param pm List of proxy mappings to remove from storage.
     * @return command result for the removal
     */
    public CommandResult deleteProxyMappings(ProxyMapping[] pm) throws ServiceException {
        JDBCSession session = null;
        acquireJDBCService();

        CommandResult pm_results = new CommandResult();

        if (adminjdbcService_ == null)
            throw new ServiceException(SharedLogger.getResource("EV_JDBC_DB_UNAVAILABLE"));

        try {
            session = adminjdbcService_.aquireSession();
            PreparedStatement stmt = null;

            for (int i = 0; i < pm.length; i++) {
                String proxyString = pm[i].getProxyString().getProxyString();
                // In SQL "= NULL" matches no row, so a null proxy string needs IS NULL and only
                // two parameters.
                if (proxyString == null) {
                    // A new statement is prepared for each mapping because its text depends on
                    // whether the proxy string is null.
                    stmt = session.prepareStatement("DELETE FROM MDSProxyMap WHERE BESName=? AND URLRegExpr=? AND ProxyString IS NULL");
                } else {
                    stmt = session.prepareStatement("DELETE FROM MDSProxyMap WHERE BESName=? AND URLRegExpr=? AND ProxyString=?");
                    stmt.setObject(3, proxyString, Types.VARCHAR);
                }
                stmt.setObject(1, pm[i].getBESName(), Types.VARCHAR);
                stmt.setObject(2, pm[i].getURLRegExpr(), Types.VARCHAR);

                session.executeUpdate(stmt);
                pm_results.addReturnValue(String.valueOf(i), pm[i] + " " + ApplicationLogger.getResource("DELETED_SUCCESSFULLY"));
            }
        } catch (Throwable t) {
            try {
                if (session != null)
                    session.rollbackTransaction();
            } catch (SQLException sqle) {
            }
            throw new ServiceException(t.getMessage());
        } finally {
            try {
                if (adminjdbcService_ != null) {
                    adminjdbcService_.releaseSession(session);
                    session = null;
                }
            } catch (Throwable t) {
                StatisticsLogger.setStatusVariable("DatabaseConnections", DB_CONNECTION_ERROR_STRING);

                String msg = ((t.getMessage() == null) ? t.getClass().getName() : t.getMessage());

                SharedLogger.log(4,
                        SharedLogger.getResource("JDBC_CONN_ERR") + ": " + msg);
            }
        }

        return pm_results;
    }

    /**
     * Stores the local host name in the MDSConfig and IMConfig tables
     */
    public void updateLocalhostName(Properties systemProperties) {
        // One buffer is reused for the MDS statements, each time cleared with setLength(0).
        StringBuffer strbuf = new StringBuffer();

        String oldHostname = systemProperties.getProperty("WebServer.listen.host");
        String newHostname = "localhost";
        String fullyQualifiedHostname = "localhost";

        // Both names stay "localhost" if the local host cannot be resolved; the lookup failure is
        // logged at level 4.
        try {
            newHostname = InetAddress.getLocalHost().getHostName();
            fullyQualifiedHostname = InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException ex) {
            SharedLogger.log(4, ex.getMessage());
        }

        boolean hostnameChanged = (!(newHostname.equalsIgnoreCase(oldHostname)));
        if (hostnameChanged) {
            oldHostname = newHostname;
            newHostname = newHostname;
        }

        // The MDSHost column is always refreshed
        {

            // Three independent blocks follow, each with its own session. A failure in one is
            // logged and the next still runs, but a null session in either of the first two
            // returns from the whole method.
            JDBCSession session = null;

            try {

                acquireJDBCService();
                session = adminjdbcService_.aquireSession();

                if (session != null) {
                    strbuf.setLength(0);
                    // MDSHost is always set to the fully qualified name. The row is chosen by the
                    // static AdminServiceImpl.BESName, so a configuration load must have set it
                    // first.
                    strbuf.append("UPDATE MDSConfig SET MDSHost = ? ");
                    strbuf.append("WHERE Id = (Select Id from vMDSConfig where BESServerName = ?)");

                    PreparedStatement ps = session.prepareStatement(strbuf.toString());
                    ps.setObject(1, fullyQualifiedHostname, Types.VARCHAR);
                    ps.setObject(2, AdminServiceImpl.BESName, Types.VARCHAR);

                    session.executeUpdate(ps);

                } else {
                    // Without a session the method logs and returns, which skips the MachineName
                    // updates below.
                    SharedLogger.log(2, SharedLogger.getResource("EV_JDBC_CONF_RETRIEVAL"));
                    return;
                }
            } catch (Throwable ex) {
                SharedLogger.log(2,
                        SharedLogger.getResource("EV_JDBC_CONF_UPDATE") + " " + ex);
            } finally {
                try {
                    if (adminjdbcService_ != null) {
                        adminjdbcService_.releaseSession(session);
                        session = null;
                    }
                } catch (Exception ex) {
                    SharedLogger.log(4, ex.getMessage());
                }
            }
        }

        // Do the hostname update for the MDS Name
        if (currentMDSMachineNameUpdate) {

            JDBCSession session = null;
            try {

                acquireJDBCService();
                session = adminjdbcService_.aquireSession();

                if (session != null) {
                    strbuf.setLength(0);
                    strbuf.append("UPDATE MDSConfig SET MachineName = ? ");
                    // The "is null" guard keeps a MachineName that is already set; the short host
                    // name is written, not the fully qualified one.
                    strbuf.append("WHERE MDSConfig.MachineName is null and (Id = (Select Id from vMDSConfig where BESServerName = ?))");

                    PreparedStatement ps = session.prepareStatement(strbuf.toString());
                    ps.setObject(1, newHostname, Types.VARCHAR);
                    ps.setObject(2, AdminServiceImpl.BESName, Types.VARCHAR);

                    session.executeUpdate(ps);

                } else {
                    SharedLogger.log(2, SharedLogger.getResource("EV_JDBC_CONF_RETRIEVAL"));
                    return;
                }
            } catch (Throwable ex) {
                SharedLogger.log(2,
                        SharedLogger.getResource("EV_JDBC_CONF_UPDATE") + " " + ex);
            } finally {
                try {
                    if (adminjdbcService_ != null) {
                        adminjdbcService_.releaseSession(session);
                        session = null;
                    }
                } catch (Exception ex) {
                    SharedLogger.log(4, ex.getMessage());
                }
            }
        }

        // Do the hostname update for the IM Name
        if (currentIMMachineNameUpdate) {

            JDBCSession session = null;
            try {

                acquireJDBCService();
                session = adminjdbcService_.aquireSession();

                if (session != null) {
                    StringBuffer hostBuf = new StringBuffer();

                    hostBuf.setLength(0);
                    // Same guarded update against IMConfig; a null session here only logs, because
                    // this is the last block.
                    hostBuf.append("UPDATE IMConfig SET MachineName = ? ");
                    hostBuf.append("WHERE IMConfig.MachineName is null and (Id = (Select Id from vIMConfig where BESServerName = ?))");

                    PreparedStatement ps = session.prepareStatement(hostBuf.toString());
                    ps.setObject(1, newHostname, Types.VARCHAR);
                    ps.setObject(2, AdminServiceImpl.BESName, Types.VARCHAR);

                    session.executeUpdate(ps);

                } else
                    SharedLogger.log(2, SharedLogger.getResource("EV_JDBC_CONF_RETRIEVAL"));
            } catch (Throwable ex) {
                SharedLogger.log(2,
                        SharedLogger.getResource("EV_JDBC_CONF_UPDATE") + " " + ex);
            } finally {
                try {
                    if (adminjdbcService_ != null) {
                        adminjdbcService_.releaseSession(session);
                        session = null;
                    }
                } catch (Exception ex) {
                    SharedLogger.log(4, ex.getMessage());
                }
            }

        }
    }

    /**
     * Stores the current version string in the IMConfig or MDSConfig table
     */
    public void updateVersion() {
        StringBuffer strbuf = new StringBuffer();

        JDBCSession session = null;

        // Writes the version into IMConfig when MDSType is "BBIM" and into MDSConfig otherwise.
        // Either way the row is found through the static AdminServiceImpl.BESName.
        if (System.getProperty("MDSType").equals("BBIM")) {
            try {

                acquireJDBCService();
                session = adminjdbcService_.aquireSession();

                if (session != null) {
                    strbuf.setLength(0);
                    strbuf.append("UPDATE IMConfig SET Version = ? ");
                    strbuf.append("WHERE (Id = (Select Id from vIMConfig where BESServerName = ?))");

                    PreparedStatement ps = session.prepareStatement(strbuf.toString());
                    // Failures in either branch are logged at level 2 and never thrown to the
                    // caller.
                    ps.setObject(1, Version.getVersionString(), Types.VARCHAR);
                    ps.setObject(2, AdminServiceImpl.BESName, Types.VARCHAR);

                    session.executeUpdate(ps);

                } else
                    SharedLogger.log(2, SharedLogger.getResource("EV_JDBC_CONF_RETRIEVAL"));
            } catch (Throwable ex) {
                SharedLogger.log(2,
                        SharedLogger.getResource("EV_JDBC_CONF_UPDATE") + " " + ex);
            } finally {
                try {
                    if (adminjdbcService_ != null) {
                        adminjdbcService_.releaseSession(session);
                        session = null;
                    }
                } catch (Exception ex) {
                    SharedLogger.log(4, ex.getMessage());
                }
            }
        } else {
            try {

                acquireJDBCService();
                session = adminjdbcService_.aquireSession();

                if (session != null) {
                    strbuf.setLength(0);
                    strbuf.append("UPDATE MDSConfig SET Version = ? ");
                    strbuf.append("WHERE (Id = (Select Id from vMDSConfig where BESServerName = ?))");

                    PreparedStatement ps = session.prepareStatement(strbuf.toString());
                    ps.setObject(1, Version.getVersionString(), Types.VARCHAR);
                    ps.setObject(2, AdminServiceImpl.BESName, Types.VARCHAR);

                    session.executeUpdate(ps);

                } else
                    SharedLogger.log(2, SharedLogger.getResource("EV_JDBC_CONF_RETRIEVAL"));
            } catch (Throwable ex) {
                SharedLogger.log(2,
                        SharedLogger.getResource("EV_JDBC_CONF_UPDATE") + " " + ex);
            } finally {
                try {
                    if (adminjdbcService_ != null) {
                        adminjdbcService_.releaseSession(session);
                        session = null;
                    }
                } catch (Exception ex) {
                    SharedLogger.log(4, ex.getMessage());
                }
            }
        }

    }

    /**
     * Refresh all dynamic proxy information.
     */
    public void refreshProxyMappings() {
        // Does nothing until some earlier call has acquired the JDBC service.
        if (adminjdbcService_ == null)
            return;

        // Proxy configuration 1 is cast to ManualHttpProxyConfiguration and refreshed; any other
        // type at that index would throw ClassCastException.
        boolean success = ((ManualHttpProxyConfiguration) HttpProxyManager.getInstance().getHttpProxyConfiguration(1)).refresh();

        if (!success) {
        }
    }

    /**
     * Does a query against the vMDSMap table in the database to retrieve
     * routing information.
     * @param propValues server mappings keyed by BES name.
     * @param pinEmailOrSubId either pin/email address or uid (if passed as null
     * then the complete map is queried).
     * @return The MappingRecord if found, null if not found
     */
    public MappingRecord refreshPinEmailData(Hashtable propValues, String pinEmailOrSubId) throws ServiceException {
        // The helper returns null when the query fails, and that case also yields null here.
        Hashtable mappings = refreshPinEmailData(propValues, pinEmailOrSubId, true);

        // An empty result also gives null, so callers cannot tell "no match" from "query failed".
        if (mappings == null || mappings.size() == 0)
            return null;

        // With several matches, the entry returned follows Hashtable enumeration order, not row
        // order.
        return (MappingRecord) mappings.get(mappings.keys().nextElement());
    }

    /**
     * Does a query against the vMDSMap table in the database to retrieve
     * routing information.
     * @param propValues server mappings keyed by BES name.
     * @return Hashtable of MappingRecords corresponding to the values in the map table
     */
    public Hashtable refreshPinEmailData(Hashtable propValues) throws ServiceException {
        // Returns every mapping, keyed as described in the helper, or null if the query failed.
        return refreshPinEmailData(propValues, null, false);
    }

    /**
     * Chooses the filter by the argument's form: text with '@' is an email, a leading 'u' or 'U'
     * means a hexadecimal Id, and anything else is a PIN. With a null argument the whole view is
     * read. allowOnlyOne does not change the query.
     */
    private Hashtable refreshPinEmailData(Hashtable propValues, String pinEmailOrSubId, boolean allowOnlyOne) throws ServiceException {

        JDBCSession session = null;
        ResultSet rs = null;
        Hashtable pinMappings = null;
        int lineCount = 0;

        try {
            acquireJDBCService();
            session = adminjdbcService_.aquireSession();

            if (session != null) {
                String sql = DEVICEMAP_REFRESH_QUERY;

                PreparedStatement ps;
                if (pinEmailOrSubId != null) {
                    if (pinEmailOrSubId.indexOf('@') != -1) {
                        // The query parameter is an email address
                        ps = session.prepareStatement(sql + " WHERE Email = ?");
                        ps.setObject(1, pinEmailOrSubId, Types.VARCHAR); // 1st query parameter

                    } else if (pinEmailOrSubId.startsWith("u") || pinEmailOrSubId.startsWith("U")) {
                        // The query parameter is a labelID now identified by id
                        ps = session.prepareStatement(sql + " WHERE Id = ?");
                        // For example, "u1f" parses the hex "1f" to 31 and binds "31". A non-hex
                        // suffix throws NumberFormatException, which the catch below turns into a
                        // null result.
                        ps.setObject(1, String.valueOf(Integer.parseInt(pinEmailOrSubId.substring(1), 16)), Types.VARCHAR); // 1st query parameter
                    } else {
                        // The query parameter is a pin number
                        ps = session.prepareStatement(sql + " WHERE Pin = ?");
                        // PINs are matched in upper case, the form the add methods store; for
                        // example, "2a3b4c5d" becomes "2A3B4C5D".
                        ps.setObject(1, pinEmailOrSubId.toUpperCase(), Types.VARCHAR); // 1st query parameter
                    }
                } else {
                    ps = session.prepareStatement(sql);
                }

                rs = session.executeQuery(ps);

                if (rs != null) {
                    pinMappings = new Hashtable();

                    ResultSetMetaData meta = rs.getMetaData();
                    int columnCount = meta.getColumnCount();
                    // Column names are cached once, so each row is matched without further
                    // metadata calls.
                    String[] columnNames = new String[columnCount];

                    for (int i = 1; i <= columnCount; i++)
                        columnNames[i - 1] = meta.getColumnName(i);

                    while (rs.next()) {
                        lineCount++;

                        String beServerName = null;
                        String pin = null;
                        String email = null;
                        int id = 0;
                        byte[] lur = null;
                        String pushEndPoint = null;
                        String groupName = null;

                        for (int i = 1; i <= columnCount; i++) {
                            String columnName = columnNames[i - 1];

                            // Columns are matched by name, ignoring case, so the view's column
                            // order does not matter.
                            if (columnName.equalsIgnoreCase("BESName"))
                                beServerName = rs.getString(i);
                            else if (columnName.equalsIgnoreCase("Pin")) {
                                pin = rs.getString(i);
                                // Pin and Email are lower-cased and trimmed, so map keys are lower
                                // case even though queries use upper-case PINs.
                                if (pin != null)
                                    pin = pin.toLowerCase().trim();
                            } else if (columnName.equalsIgnoreCase("Email")) {
                                email = rs.getString(i);
                                if (email != null)
                                    email = email.toLowerCase().trim();
                            } else if (columnName.equalsIgnoreCase("Id"))
                                id = rs.getInt(i);
                            else if (columnName.equalsIgnoreCase("Lurnum")) {
                                lur = rs.getBytes(i);
                            } else if (columnName.equalsIgnoreCase("DisplayName")) {
                                pushEndPoint = rs.getString(i);
                            } else if (columnName.equalsIgnoreCase("GroupName")) {
                                groupName = rs.getString(i);
                            } else {
                                try {
                                    // Every other column is still read, and any error from reading
                                    // it is ignored.
                                    rs.getString(i);
                                } catch (Throwable t) {
                                }
                            }
                        }

                        // Rows without a BES name, PIN or email are skipped. A BES name missing
                        // from propValues leaves serverMapping null; the NullPointerException is
                        // caught below and the whole call returns null.
                        if (beServerName != null) {
                            ServerMapping serverMapping = (ServerMapping) propValues.get(beServerName);

                            if (pin != null && email != null) {
                                // Id 0 keys the record by its PIN. Any other id keys it by "u"
                                // plus lower-case hex, for example 31 becomes "u1f", the same form
                                // the lookup above accepts. A later row with the same key replaces
                                // an earlier one.
                                if (id == 0) {
                                    MappingRecord mapping = new MappingRecord(beServerName, serverMapping.getMDSHost(), serverMapping.getPort(), pin, email, groupName);
                                    pinMappings.put(pin, mapping);
                                } else {
                                    String key = "u" + Integer.toHexString(id).toLowerCase();

                                    MappingRecord mapping = new MappingRecord(beServerName, serverMapping.getMDSHost(), serverMapping.getPort(), pin, email, key, groupName);
                                    pinMappings.put(key, mapping);
                                }
                            }
                        }

                        // Reset after each row that is read, so the next failure is logged again.
                        DBErrorLogged = false;
                    }
                }
            }
        } catch (Exception e) {
            // A failure discards any partial results, and only the first failure in a run of
            // failures is logged.
            pinMappings = null;
            if (!DBErrorLogged) {
                SharedLogger.log(4, "Device PIN-Email mapping error: " + e.getMessage());
                DBErrorLogged = true;
            }
        } finally {
            try {
                if (rs != null) {
                    session.closeResultSet(rs);
                    rs = null;
                }
            } catch (Exception e) {
            }

            try {
                if (adminjdbcService_ != null) {
                    adminjdbcService_.releaseSession(session);
                    session = null;
                }
            } catch (Exception e) {
            }
        }

        return pinMappings;
    }

    /**
     * Creates and Initializes a database authorization datastore.
     */
    private AuthorizationDatastoreBase getAuthorizationDb(Properties lookupHint) throws Exception {
        // Loads the datastore class named by ACL.Authorization.Datastore, by default the JDBC
        // datastore. It must have a public no-argument constructor, and it is initialised with the
        // same properties.
        AuthorizationDatastoreBase adatabase = (AuthorizationDatastoreBase) Class.forName(lookupHint.getProperty(
                "ACL.Authorization.Datastore",
                "net.rim.shared.service.authorization.JDBCAuthorizationDatastore")).newInstance();

        adatabase.init(lookupHint);
        return adatabase;
    }

    public Hashtable refreshAccessControlData() throws ServiceException {
        // Returns every principal's list of join results, keyed by the trimmed, lower-cased
        // principal name.
        return refreshAccessControlData(null, false);
    }

    public java.util.List refreshAccessControlData(String princCompare) throws ServiceException {
        java.util.List joinResultList = (java.util.List) refreshAccessControlData(princCompare, true).get(princCompare);
        // A principal with no rows gets an empty list instead of null.
        if (joinResultList == null)
            joinResultList = new java.util.ArrayList();

        return joinResultList;
    }

    private Hashtable refreshAccessControlData(String princCompare, boolean allowOnlyOne) throws ServiceException {
        StringBuffer sql = new StringBuffer(ACL_REFRESH_QUERY);
        if (princCompare != null) {
            sql.append(" AND vMDSPrincipalRoles.principalName = ?");
        }
        // Descending policy order puts higher policy values first in each principal's list.
        sql.append(" ORDER BY vMDSUrlPatternRoles.policy DESC");
        acquireJDBCService();

        JDBCSession session = null;
        ResultSet rs = null;
        Hashtable principalMap = new Hashtable();

        // Needed because acquireJDBCService returns with a null service when the "db" feature is
        // off.
        if (adminjdbcService_ == null)
            throw new ServiceException(SharedLogger.getResource("EV_JDBC_DB_UNAVAILABLE"));

        try {
            session = adminjdbcService_.aquireSession();
            PreparedStatement ps = session.prepareStatement(sql.toString());

            if (princCompare != null)
                ps.setObject(1, princCompare, Types.VARCHAR); // 1st query parameter

            rs = session.executeQuery(ps);

            while (rs.next()) {
                // A null in any of the first three columns throws on trim and fails the whole call
                // with ServiceException.
                String principalName = rs.getString(1).trim().toLowerCase();
                String service = rs.getString(2).trim();
                String pattern = rs.getString(3).trim();
                int policy = rs.getInt(4);

                JoinSelectResult jsResult = new JoinSelectResult();
                jsResult.setPrincipal(principalName);
                jsResult.setService(service);
                jsResult.setPattern(pattern);
                jsResult.setPolicy(policy);
                java.util.List joinResultList = null;

                // Rows are grouped per principal, and each list keeps the policy order of the
                // query.
                if (principalMap.containsKey(principalName))
                    joinResultList = (java.util.List) principalMap.get(principalName);
                else {
                    joinResultList = new java.util.ArrayList();
                    principalMap.put(principalName, joinResultList);
                }

                joinResultList.add(jsResult);
            }
        } catch (Throwable t) {
            throw new ServiceException(t.getMessage());
        } finally {
            try {
                if (rs != null) {
                    session.closeResultSet(rs);
                    rs = null;
                }
            } catch (Throwable t) {
            }
            try {
                if (adminjdbcService_ != null) {
                    adminjdbcService_.releaseSession(session);
                    session = null;
                }
            } catch (Throwable t) {
            }
        }
        return (Hashtable) principalMap;
    }

}
