/*
 * Reads and writes server configuration, device-to-PIN mappings, proxy URL mappings and principal
 * role data through a JDBC service that each instance acquires lazily and then keeps. Two static
 * name maps are looked up in both directions to translate between configuration property names and
 * database column names, so loading, web-server registration and saving all share one table. Most
 * database methods take a pooled session, run parameterized statements, then close the result set
 * and release the session in finally. Write methods attempt a rollback and rethrow failures as
 * PushServiceException. A configuration load sets AdminService2.besName and the MachineName flags,
 * which updateHostNames and updateVersion rely on, so a load must come first.
 */
package net.rim.ippp.admin;

import net.rim.shared.service.admin.MDSProperty;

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
import net.rim.ippp.proxy.selector.ManualProxyProvider;
import net.rim.ippp.proxy.selector.ProxyProviderFactory;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.ippp.jdbc.DbConnection;
import net.rim.ippp.jdbc.JdbcService;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.a.b.g.w.messaging.ImServices;
import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.ippp.util.ObjectFormatter;
import net.rim.ippp.util.ToStringConverter;
import net.rim.shared.SharedLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.authorization.AuthorizationDatastoreBase;
import net.rim.shared.service.authorization.JoinSelectResult;
import net.rim.web.utilities.base64.Base64;

/**
 * Instances hold state: the acquired service and three flags. The load method and updateHostNames
 * must therefore run on the same instance for the MachineName write-back to happen.
 */
public class MdsDatabaseStore implements AdminTaskRunner {
    /**
     * JDBC service used for all queries; acquired lazily by ensureJdbcService().
     */
    public JdbcService jdbcService = null;

    /**
     * Maps property names to database column names and back
     */
    private static BiMap besNameMap = new BiMap();
    /**
     * The vIMConfig counterpart of besNameMap, used when the MDSType system property is "BBIM".
     * Several entries repeat those of besNameMap, for example SRP.Port to SRPPort and the
     * Statistics settings.
     */
    private static BiMap imNameMap = new BiMap();
    /**
     * Used by queryDevices to suppress DB query error logging.
     */
    private boolean deviceErrorLogged = false;
    /**
     * Raised by loadMdsConfiguration when the MachineName column was null and the local host name
     * was put into the configuration instead. updateHostNames then writes that name back to
     * MDSConfig.
     */
    private boolean machineNameSet = false;
    /**
     * Same role as machineNameSet, but raised by loadImConfiguration and consumed by the IMConfig
     * update in updateHostNames.
     */
    private boolean imMachineNameSet = false;

    /**
     * The base device query. queryDevices appends exactly one WHERE clause to it for lookup by
     * e-mail, Id or Pin, so this text must not carry a WHERE of its own.
     */
    private static final String SELECT_ALL_MAP_QUERY = "SELECT * from vMDSMap4";

    /**
     * Joins patterns, pattern roles and principal roles on roleName and patternID. The text ends
     * inside a WHERE clause so queryPrincipalRoles can append an AND filter and the ORDER BY.
     * queryPrincipalRoles reads the four selected columns by position 1 to 4, so their order here
     * is fixed.
     */
    private static final String PRINCIPAL_ROLES_QUERY = 
        "SELECT vMDSPrincipalRoles.principalName, vMDSUrlPatterns.serviceName, vMDSUrlPatterns.pattern, vMDSUrlPatternRoles.policy " + 
        "FROM vMDSUrlPatterns, vMDSUrlPatternRoles, vMDSPrincipalRoles " + 
        "WHERE vMDSPrincipalRoles.roleName = vMDSUrlPatternRoles.roleName " +
        "AND vMDSUrlPatterns.patternID = vMDSUrlPatternRoles.patternID ";


     /**
      * Written as the DatabaseConnections status variable whenever a load or release fails. It
      * stays empty unless the resource text has a '#' after its first character.
      */
     private static String dbName = "";


    static {
        // Extract the database name from the resource string
        String discDB = SharedLogger.getResource("EV_MDS_DISC_DB");
        // Only the text before the first '#' is kept. For a resource "abc#def", pos is 3 and
        // dbName becomes "abc". A '#' at index 0, or no '#' at all, leaves dbName empty.
        int pos = discDB.indexOf('#');
        if (pos > 0)
            dbName = discDB.substring(0, pos);

        // MDS Properties
        besNameMap.put("BESName", "BESServerName");
        // Keys are MDSConfiguration property names; values are columns of vMDSConfig and
        // MDSConfig. A column without an entry is skipped when loading. A changed property without
        // an entry is never written by buildUpdateStatement.
        besNameMap.put("BesID", "BesID");
        besNameMap.put("application.handler.http.AuthenticationSupport", "AuthenticationSupport");
        besNameMap.put("application.handler.http.AuthenticationTimeout", "AuthenticationTimeout");
        besNameMap.put("application.handler.http.CookieSupport", "CookieSupport");
        besNameMap.put("application.handler.http.proxyPort", "ProxyPort");
        besNameMap.put("application.handler.https.proxyPort", "ProxySSLPort");
        besNameMap.put("application.handler.http.proxyHost", "ProxyHost");
        besNameMap.put("application.handler.http.device.connection.timeout", "DeviceConnectionTimeout");
        besNameMap.put("application.handler.http.server.connection.timeout", "ServerConnectionTimeout");
        besNameMap.put("IPPP.connection.MaxNumberOfKBytesToSend", "MaxNumberOfKBytesToSend");
        besNameMap.put("IPPP.queue.flowcontrol.timeout", "FlowcontrolTimeout");
        besNameMap.put("IPPP.queue.flowcontrol.window.size", "FlowcontrolWindowSize");
        besNameMap.put("SRP.AuthenticationString", "SRPAuthentication");
        besNameMap.put("SRP.InetAddress", "SRPInetAddress");
        besNameMap.put("SRP.Port", "SRPPort");
        besNameMap.put("SRP.UID", "SRPuid");
        // CurrentHostName maps to MachineName. The loaders treat a null MachineName specially:
        // they substitute the local host name and flag it for write-back.
        besNameMap.put("CurrentHostName", "MachineName");
        besNameMap.put("WebServer.listen.port", "WebServerListenPort");
        besNameMap.put("application.handler.StatusProviders.OCSP.Responder.Default", "OCSPResponderURL");
        besNameMap.put("application.handler.ldap.DEFAULT_SERVER", "LDAPHost");
        besNameMap.put("application.handler.ldap.DEFAULT_PORT", "LDAPPort");
        besNameMap.put("application.handler.ldap.DEFAULT_QUERY", "LDAPBaseQuery");
        besNameMap.put("application.handler.ldap.DEFAULT_LIMIT", "LDAPQueryLimit");
        besNameMap.put("application.handler.ldap.COMPRESSION", "LDAPEnableDataCompression");
        besNameMap.put("Http.conn.maxNumOfRedirect", "HTTPConnMaxRedirect");
        besNameMap.put("application.handler.https.allowUntrustedServer", "HTTPSAllowUntrustedServers");
        besNameMap.put("application.handler.StatusProviders.OCSP.UseDeviceResponders", "OCSPUseDeviceResponders");
        besNameMap.put("application.handler.StatusProviders.OCSP.UseCertResponders", "OCSPUseCertExtensionResponders");
        besNameMap.put("application.handler.tls.allowUntrustedServer", "TLSAllowUntrustedServers");
        besNameMap.put("WebServer.PushServerEnabled", "IsPushServer");
        besNameMap.put("WebServer.listen.sslport", "WebServerListenSSLPort");
        // createAuthDatastore reads a property of this same name from RimPublicProperties to
        // choose the datastore class to instantiate.
        besNameMap.put("ACL.Authorization.Datastore", "ACLAuthorizationDatastore");
        besNameMap.put("Database.DBCycleTimer", "DBCycleTimer");
        besNameMap.put("Statistics.HistorySizeDays", "StatsHistDays");
        besNameMap.put("Statistics.IntervalLengthMinutes", "StatsInterLen");
        besNameMap.put("Statistics.SaveIntervalLengthMinutes", "StatsSaveInterLen");
        besNameMap.put("Statistics.MemorySizeHours", "StatsMemHours");
        besNameMap.put("Statistics.Backfill", "StatsBackfill");
        besNameMap.put("application.handler.defaulthandler.channel", "UsePersistentSocket");
        besNameMap.put("ThreadPool.NumberOfThreads", "ThreadPoolNumber");
        besNameMap.put("application.handler.http.proxyUser", "ProxyUser");
        // The ProxyPassword column holds the Base64 form. loadMdsConfiguration decodes it, and
        // buildUpdateStatement encodes a non-empty value before saving.
        besNameMap.put("application.handler.http.proxyPass", "ProxyPassword");
        besNameMap.put("application.handler.http.proxyEnabled", "HttpProxyEnabled");
        besNameMap.put("application.handler.http.proxyAutoConfig", "ProxyAutoConfig");
        besNameMap.put("application.handler.http.proxyAutoConfigURL", "ProxyAutoConfigURL");
        besNameMap.put("IPPP.push.listen.tcp.port", "TCPListenPort");
        besNameMap.put("ACL.Mask", "ACLMask");
        // registerWebServers reads this MDSHost column. updateHostNames overwrites it with the
        // canonical local host name.
        besNameMap.put("WebServer.listen.host", "MDSHost");
        besNameMap.put("SRP.GUID", "Groupid");
        besNameMap.put("Logging.file.log.level", "LoggingFileLogLevel");
        besNameMap.put("Logging.file.layout", "LoggingFileLayout");
        besNameMap.put("Logging.file.location", "LoggingFileLocation");
        besNameMap.put("Logging.file.name", "LoggingFileName");
        besNameMap.put("Logging.UDP.log.level", "LoggingUDPLogLevel");
        besNameMap.put("Logging.UDP.layout", "LoggingUDPLayout");
        besNameMap.put("Logging.UDP.location", "LoggingUDPLocation");
        besNameMap.put("Logging.TCP.log.level", "LoggingTCPLogLevel");
        besNameMap.put("Logging.TCP.layout", "LoggingTCPLayout");
        besNameMap.put("Logging.TCP.location", "LoggingTCPLocation");
        besNameMap.put("Logging.console.log.level", "LoggingConsoleLogLevel");
        besNameMap.put("Logging.ntevent.log.level", "LoggingNTEventLogLevel");
        besNameMap.put("Logging.locale.language", "LoggingLocaleLanguage");
        besNameMap.put("Logging.locale.country", "LoggingLocaleCountry");
        besNameMap.put("Logging.timer", "LoggingTimer");
        besNameMap.put("IPPP.logging", "LoggingIPPP");
        besNameMap.put("UDP.logging", "LoggingUDP");
        besNameMap.put("GME.logging", "LoggingGME");
        besNameMap.put("SRP.logging", "LoggingSRP");
        // The property named exactly application.handler carries the logging mask. Its loaded
        // value is parsed as a decimal int and passed to AdminService2.setLoggingFlags.
        besNameMap.put("application.handler", "LoggingApplicationHandler");
        besNameMap.put("Push.Use.Database", "PushUseDatabase");
        besNameMap.put("push.timer.delay", "PushTimerDelay");
        besNameMap.put("push.message.maxage", "PushMessageMaxAge");
        besNameMap.put("push.application.reliable.ports", "PushApplicationReliablePorts");
        besNameMap.put("push.max.connections", "PushMaxConnections");
        besNameMap.put("push.max.QueuedConnections", "PushMaxQueuedConnections");
        besNameMap.put("SecurID.AuthenticationSupport", "RSAAuthSupport");
        besNameMap.put("SecurID.AuthenticationTimeout", "RSAAuthTimeout");
        besNameMap.put("SecurID.InactivityTimeout", "RSAInactivityTimeout");
        // Besides being stored in the configuration, the loaded MaxConcConn value is parsed as an
        // int and applied through LowerLayerRegistry.setRecvQueueLimit.
        besNameMap.put("IPPP.Request.queuesize", "MaxConcConn");
        besNameMap.put("application.handler.crl.DEFAULT_URL", "CRLServerURL");

        // IM Properties
        imNameMap.put("BESName", "BESServerName");
        // During loadImConfiguration, improxy.host and improxy.port are compared with the values
        // held before the load. A difference restarts the current ImServices service.
        imNameMap.put("improxy.host", "Host");
        imNameMap.put("improxy.lcs.userdomain", "DomainName");
        imNameMap.put("improxy.port", "Port");
        imNameMap.put("improxy.mobile.status", "ShowMobile");
        imNameMap.put("improxy.session.timeout", "InactivityTimeout");
        imNameMap.put("improxy.transport", "Transport");
        imNameMap.put("improxy.type", "Type");
        // For the IM load, BBIM.logging plays the part that application.handler plays for the MDS
        // load: it resets the logging flags.
        imNameMap.put("BBIM.logging", "LoggingBBIM");
        imNameMap.put("GME.logging", "LoggingGME");
        imNameMap.put("SRP.logging", "LoggingSRP");
        imNameMap.put("SRP.AuthenticationString", "SRPAuthentication");
        imNameMap.put("SRP.InetAddress", "SRPInetAddress");
        // A null MachineName in vIMConfig raises imMachineNameSet, in the same way this entry does
        // for the MDS load.
        imNameMap.put("CurrentHostName", "MachineName");
        imNameMap.put("SRP.Port", "SRPPort");
        imNameMap.put("SRP.UID", "SRPuid");
        imNameMap.put("BESName", "BESServerName");
        imNameMap.put("BesID", "BesID");
        imNameMap.put("Statistics.HistorySizeDays", "StatsHistDays");
        imNameMap.put("Statistics.IntervalLengthMinutes", "StatsInterLen");
        imNameMap.put("Statistics.SaveIntervalLengthMinutes", "StatsSaveInterLen");
        imNameMap.put("Statistics.MemorySizeHours", "StatsMemHours");
        imNameMap.put("Statistics.Backfill", "StatsBackfill");
        imNameMap.put("ACL.Mask", "ACLMask");
        imNameMap.put("improxy.maxsessions", "MaxSessions");
        imNameMap.put("improxy.idletimeout", "IdleTimeout");
    }

    /**
     * Acquires the JDBC service if the database feature is enabled; throws if the
     * service is unavailable.
     */
    private void ensureJdbcService() throws PushServiceException {
        // Without the "db" feature, this returns quietly and jdbcService stays as it was. That is
        // why several callers repeat the null check and throw EV_JDBC_DB_UNAVAILABLE themselves.
        if (!Features.hasFeature("db")) {
            // Not allowed to open DB connection: return before creating the JDBC service
            return;
        }
        // The broker is asked only while the field is null. A successful lookup is reused for the
        // life of the instance; a failed one is retried on the next call.
        if (jdbcService == null) {
            jdbcService =
                (JdbcService) IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");
        }
        // Ensure service is available before using it
        if (jdbcService == null) {
            // Reached only when the feature is present but the broker returned no JDBC service.
            throw new PushServiceException(SharedLogger.getResource("EV_JDBC_DB_UNAVAILABLE"));
        }
    }

    /**
     * If any BESServerName entries are found in vMDSConfig, return them. Otherwise, return an array
     * with a single element: the default BESName, if it exists, or the string "MDS"
     */
    public String[] getBesServerNames(Properties props) throws PushServiceException {
        String[] result = null;
        ResultSet rs = null;
        DbConnection dbConnection = null;

        try {
            ensureJdbcService();
            // boxes gets one entry per vMDSConfig row, in the order the driver returns them;
            // duplicate names are kept.
            ArrayList boxes = new ArrayList();
            String brands =
                "SELECT BESServerName FROM vMDSConfig";
            dbConnection = jdbcService.acquireSession();
            PreparedStatement pstmt = dbConnection.prepareStatement(brands);
            rs = dbConnection.executeQuery(pstmt);
            while (rs.next()) {
                // nonOdbcDriver is true for any configured driver other than the JDBC-ODBC bridge.
                // With the bridge, the column is read as raw bytes and decoded as UTF-16LE, so
                // non-ASCII server names keep their characters.
                if (nonOdbcDriver)
                    boxes.add(rs.getString(1));
                else {
                    byte[] bb = rs.getBytes(1);
                    boxes.add(new String(bb, "UTF-16LE"));
                }
            }
            // A query with no rows yields the fallback as well. Any
            // Throwable on the way, including a failed query or a missing JDBC service, is
            // replaced by the single fallback name: the BESName property, or "MDS".
            if (boxes.isEmpty())
                boxes.add(props.getProperty("BESName", "MDS"));
            // boxes is never empty at this point. With exactly one name the one-element array
            // passed in is filled and returned; with more names toArray allocates a larger one.
            result = (String[])boxes.toArray(new String[1]);
        } catch (Throwable t) {
            result = new String[1];
            result[0] = props.getProperty("BESName", "MDS");
        } finally {
            // rs is non-null only after executeQuery returned, which means dbConnection was
            // already assigned, so closeResultSet runs on a live session.
            try {
                if (rs != null) {
                    dbConnection.closeResultSet(rs);
                    rs = null;
                }
            } catch (Exception e) {
            }
            try {
                // releaseSession runs even when acquireSession failed and dbConnection is still
                // null. Any error it raises is swallowed, so the fallback result is still
                // returned.
                if (jdbcService != null) {
                    jdbcService.releaseSession(dbConnection);
                }
            } catch (Throwable t) {
            }
            
        }
        return result;
    }


    /**
     * Only an MDSType value of exactly "BBIM" selects the vIMConfig loader. Any other value,
     * including an unset property, selects vMDSConfig. A PushServiceException from either loader,
     * which they use for database and parsing failures alike, is reported as false.
     */
    public boolean loadConfiguration(MDSConfiguration conf) throws PushServiceException {
        try {
            if ("BBIM".equals(System.getProperty("MDSType"))){
                loadImConfiguration(conf);
            }
            else {
                loadMdsConfiguration(conf);
            }
            return true;
        }
        catch (PushServiceException pse) {
            return false;
        }
    }

    private void loadMdsConfiguration(MDSConfiguration conf) throws PushServiceException {
        ResultSet rs = null;
        DbConnection dbConnection = null;

        // ensureJdbcService runs outside the try. An unavailable service is therefore thrown
        // straight to the caller, without the JDBC_CONN_ERR log entry or the status update.
        ensureJdbcService();

        try {
            // Only the row whose BESServerName equals the current BESName is read. If no row
            // matches, the configuration is left unchanged and the method returns normally.
            String query = "SELECT * from vMDSConfig WHERE BESServerName = ?";
            dbConnection = jdbcService.acquireSession(); // Get a connection from the pool
            PreparedStatement pstmt = dbConnection.prepareStatement(query);
            // BESName must already be present in conf, because its value is the key of the row to
            // load.
            pstmt.setString(1, conf.getMDSProperty("BESName").getValue());
            rs = dbConnection.executeQuery(pstmt);
            if (rs != null) {
                if (rs.next()) {
                    // Get the ResultSet meta data
                    ResultSetMetaData rsmd = rs.getMetaData();
                    String besName = null;
                    // Each column name is translated through besNameMap into a property name.
                    // Adding a column to the view has no effect until it is mapped there.
                    for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                        String name = rsmd.getColumnName(i);
                        String value = null;
                        name = (String)besNameMap.get(name);
                        if (name != null) {
                            try {
                                value = rs.getString(i);
                                // A null MachineName is replaced by the local host name, and
                                // machineNameSet is raised so updateHostNames writes it back.
                                // Unlike the other columns, this value is set without the force
                                // flag.
                                if (value == null && "CurrentHostName".equals(name)) {
                                    machineNameSet = true;
                                    value = InetAddress.getLocalHost().getHostName();
                                    conf.setPropertyValue(name, value);
                                } else {
                                    // Any other null column is skipped, so the property keeps
                                    // whatever value conf already holds.
                                    if (value != null) {
                                        if ("BESName".equals(name))
                                            besName = value;
                                        // The password is kept in plain form in memory.
                                        // buildUpdateStatement Base64-encodes it again when it is
                                        // saved.
                                        if ("application.handler.http.proxyPass".equals(name))
                                            value = Base64.decode(value);
                                        // Force the new value to be saved
                                        conf.setPropertyValue(name, value, true);
                                        // A non-numeric mask throws NumberFormatException. That is
                                        // not an InvalidValueException, so it ends the whole load
                                        // through the outer catch rather than skipping one column.
                                        if ("application.handler".equals(name)) {
                                            AdminService2.setLoggingFlags(conf, Integer.parseInt(value));
                                        }
                                        if ("IPPP.Request.queuesize".equals(name)) {
                                            LowerLayerRegistry.setRecvQueueLimit(Integer.parseInt(value));
                                        }
                                        
                                    }
                                }
                            } catch (InvalidValueException ive) {
                                // A value the configuration rejects is logged at level 4, and the
                                // remaining columns are still processed.
                                SharedLogger.log(4, ive.getMessage());
                            }
                        }
                    }
                    // besName comes from the BESServerName column of the loaded row. AdminService2
                    // publishes it, and updateHostNames and updateVersion use it as the key of
                    // their UPDATE statements.
                    AdminService2.besName = besName;
                    // Slashes become hyphens and equals signs become underscores, so "a/b=c" is
                    // published as "a-b_c".
                    AdminService2.sanitizedBesName = besName.replace('/', '-').replace('=', '_');
                    // Unless a remote SRP is configured, the local host address is used
                    if (System.getProperty("RemoteSRP") == null && !AdminService2.relayMode) {
                        conf.setPropertyValue("SRP.InetAddress", "127.0.0.1");
                    }

                    // If no proxy host is configured, clear proxy settings
                    if (conf.getPropertyValue("application.handler.http.proxyHost") == null) {
                        conf.removeMDSProperty("application.handler.http.proxyHost");
                        conf.removeMDSProperty("application.handler.http.proxyPort");
                    }
                }
            }
        } catch (Exception e) {
            // Any Exception inside the try, such as a SQL error, a bad number or an unknown host,
            // is handled here. It sets the DatabaseConnections status to dbName and logs
            // JDBC_CONN_ERR with the message, or with the class name when the message is null. It
            // is then rethrown as PushServiceException.
            StatisticsLogger.setStatusVariable("DatabaseConnections", dbName);
            String msg = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
            SharedLogger.log(4, SharedLogger.getResource("JDBC_CONN_ERR") + ": " + msg);
            throw new PushServiceException(msg);
        }
        finally {
            try {
                if (rs != null) {
                    dbConnection.closeResultSet(rs);
                    rs = null;
                }
            } catch (Exception e) {
            }
            try {
                if (jdbcService != null) {
                    jdbcService.releaseSession(dbConnection);
                }
            } catch (Throwable t) {
            	// A failed release is logged like a connection error but not rethrown, so it
            	// cannot replace an exception already on its way out.
            	StatisticsLogger.setStatusVariable("DatabaseConnections", dbName);
            	String msg = t.getMessage() == null ? t.getClass().getName() : t.getMessage();
            	SharedLogger.log(4, SharedLogger.getResource("JDBC_CONN_ERR") + ": " + msg);
            }
        }
    }

    private void loadImConfiguration(MDSConfiguration conf) throws PushServiceException {
        ResultSet rs = null;
        DbConnection dbConnection = null;

        ensureJdbcService();

        try {
            // The previous host and port are taken from RimPublicProperties before the query, so a
            // changed value can trigger a restart. When improxy.port is unset, -1 stands in for
            // it.
            String oldImHost=RimPublicProperties.getInstance().getProperty("improxy.host");
            int oldImPort=RimPublicProperties.getInstance().getIntProperty("improxy.port",-1);
            String query = "SELECT * from vIMConfig WHERE BESServerName = ?";
            dbConnection = jdbcService.acquireSession(); // Get a connection from the pool
            PreparedStatement pstmt = dbConnection.prepareStatement(query);
            pstmt.setString(1, conf.getMDSProperty("BESName").getValue());
            rs = dbConnection.executeQuery(pstmt);
            if (rs != null) {
                if (rs.next()) {
                    // Get the ResultSet meta data
                    ResultSetMetaData rsmd = rs.getMetaData();
                    String besName = null;
                    for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                        String name = rsmd.getColumnName(i);
                        String value = null;
                        // Columns are translated through imNameMap; vIMConfig columns without an
                        // entry are skipped.
                        name = (String)imNameMap.get(name);
                        if (name != null) {
                            try {
                                value = rs.getString(i);
                                // A null MachineName here raises imMachineNameSet, and
                                // updateHostNames then fills the IMConfig row.
                                if (value == null && "CurrentHostName".equals(name)) {
                                    imMachineNameSet = true;
                                    value = InetAddress.getLocalHost().getHostName();
                                    conf.setPropertyValue(name, value);
                                } else {
                                    if (value != null) {
                                        if ("BESName".equals(name)) {
                                            besName = value;
                                        }
                                        // Force the new value to be saved
                                        conf.setPropertyValue(name, value, true);
                                        
                                        // if host changed restart it
                                        if("improxy.host".equals(name)&& !value.equals(oldImHost)) ImServices.currentService().restart();
                                        // A port that does not parse as an int is still stored in
                                        // conf. Because the NumberFormatException is swallowed, it
                                        // never triggers a restart. For example, old port 5061 and
                                        // new "5062" restart once, while "abc" does not.
                                        if("improxy.port".equals(name)){
                                          try{
                                            if(value!=null&&oldImPort!=Integer.parseInt(value)) ImServices.currentService().restart();
                                          }
                                          catch(NumberFormatException nfe){}                                              
                                        }
                                        // if logging changed reinitialize logging
                                        if("BBIM.logging".equals(name)){
                                            // As in the MDS load, a non-numeric BBIM.logging value
                                            // aborts the whole load through the outer catch.
                                            AdminService2.setLoggingFlags(conf, Integer.parseInt(value));
                                        }                                            
                                    }
                                }
                            } catch (InvalidValueException ive) {
                                SharedLogger.log(4, ive.getMessage());
                            }
                        }
                    }
                    // Unlike loadMdsConfiguration, no proxy host or port properties are removed
                    // after an IM load.
                    AdminService2.besName = besName;
                    AdminService2.sanitizedBesName = besName.replace('/', '-').replace('=', '_');
                    // Unless a remote SRP is configured, the local host address is used
                    if (System.getProperty("RemoteSRP") == null && !AdminService2.relayMode) {
                        conf.setPropertyValue("SRP.InetAddress", "127.0.0.1");
                    }
                }
            }
        } catch (Exception e) {
            StatisticsLogger.setStatusVariable("DatabaseConnections", dbName);
            String msg = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
            SharedLogger.log(4, SharedLogger.getResource("JDBC_CONN_ERR") + ": " + msg);
            throw new PushServiceException(msg);
        }
        finally {
            try {
                if (rs != null) {
                    dbConnection.closeResultSet(rs);
                    rs = null;
                }
            } catch (Exception e) {
            }
            try {
                if (jdbcService != null) {
                    jdbcService.releaseSession(dbConnection);
                }
            } catch (Throwable t) {
                StatisticsLogger.setStatusVariable("DatabaseConnections", dbName);
                String msg = t.getMessage() == null ? t.getClass().getName() : t.getMessage();
                SharedLogger.log(4, SharedLogger.getResource("JDBC_CONN_ERR") + ": " + msg);
            }
        }
    }

    /**
     * Read values for: BESServerName, MDSHost, WebServerListenPort for each server and register
     * them with DeviceMappingCache.
     */
    public void registerWebServers() throws PushServiceException {
        ResultSet rs = null;
        DbConnection dbConnection = null;

        ensureJdbcService();
        // The column list is built from besNameMap, so the SELECT names BESServerName, MDSHost and
        // WebServerListenPort. Changing those entries changes this query too.
        StringBuffer qbuf = new StringBuffer("SELECT ");
        qbuf.append(besNameMap.get("BESName")).append(", ");
        qbuf.append(besNameMap.get("WebServer.listen.host")).append(", ");
        qbuf.append(besNameMap.get("WebServer.listen.port"));
        qbuf.append(" FROM vMDSConfig");
        try {
            dbConnection = jdbcService.acquireSession(); // Get a connection from the pool
            PreparedStatement pstmt = dbConnection.prepareStatement(qbuf.toString());
            rs = dbConnection.executeQuery(pstmt);
            if (rs != null) {
                // Unlike the loaders, this reads every vMDSConfig row, one per server.
                while (rs.next()) {
                    // Get the ResultSet meta data
                    ResultSetMetaData rsmd = rs.getMetaData();
                    String besName = null;
                    String host = null;
                    String port = null;
                    for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                        String name = rsmd.getColumnName(i);
                        String value = null;
                        // Column names are mapped back to property names before comparison, so the
                        // three values are recognised whatever positions the driver reports.
                        name = (String)besNameMap.get(name);
                        if (name != null) {
                            value = rs.getString(i);
                            if ("BESName".equals(name)) {
                                besName = value;
                            } else if ("WebServer.listen.host".equals(name)) {
                                host = value;
                            } else if ("WebServer.listen.port".equals(name)) {
                                port = value;
                            }
                        }
                    }
                    // If BESName and port are set, update the cache
                    if (besName != null && besName.length() > 0 && port != null && port.length() != 0) {
                        if (host == null)
                            host = "localhost";
                        DeviceMappingCache.addServerMapping(besName, host, port);
                    }
                }
            }
        } catch (Exception e) {
            // The exception is rethrown through toString, so the message includes its class name;
            // nothing is logged here.
            throw new PushServiceException(e.toString());
        }
        finally {
            try {
                if (rs != null) {
                    dbConnection.closeResultSet(rs);
                    rs = null;
                }
            } catch (Exception e) {
            }
            try {
                if (jdbcService != null) {
                    jdbcService.releaseSession(dbConnection);
                }
            } catch (Throwable t) {
                StatisticsLogger.setStatusVariable("DatabaseConnections", dbName);
                String msg = t.getMessage() == null ? t.getClass().getName() : t.getMessage();
                SharedLogger.log(4, SharedLogger.getResource("JDBC_CONN_ERR") + ": " + msg);
            }
        }
    }

    /**
     * Create a JDBC connection and call a helper method (buildUpdateStatement) to build
     * the update statement. If there are any properties to save, execute the statement
     * and then mark the configuration as no longer new.
     */
    public void saveConfiguration(MDSConfiguration besprops) throws PushServiceException {
        ensureJdbcService();

        // This check is needed because ensureJdbcService returns without error when the "db"
        // feature is off.
        if (jdbcService == null) {
            throw new PushServiceException(SharedLogger.getResource("EV_JDBC_DB_UNAVAILABLE"));
        }
        DbConnection dbConnection = null;
        try {
            dbConnection = jdbcService.acquireSession(); // Get a connection from the pool
            // A null statement means no changed property maps to a column. setIsNew(false) still
            // runs in that case.
            PreparedStatement pstmt = buildUpdateStatement(dbConnection, besprops);
            if (pstmt != null) {
                dbConnection.executeUpdate(pstmt); // Save the changes
            }
            besprops.setIsNew(false);
        } catch (Throwable t) {
            // Any failure, including a SQLException while building the statement, leaves the
            // configuration flagged as new; no rollback is attempted here.
            throw new PushServiceException(t.toString());
        }
        finally {
            try {
                if (jdbcService != null) {
                    jdbcService.releaseSession(dbConnection);
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Build the update JDBC statement. Loop through the list of changed properties. The proxy
     * password is Base64-encoded before it is saved.
     * 
     * @param dbConnection
     *            database connection access obtained already by thread
     * @param serverConfig
     *            MDSConfiguration object containing properties for the brand to be saved
     * @return PreparedStatement, or null if there is nothing to save
     * @throws SQLException
     */
    private PreparedStatement buildUpdateStatement(DbConnection dbConnection, MDSConfiguration serverConfig)
        throws SQLException {
        // Collect up all the changed properties into an ArrayList
        String[] prNames = serverConfig.getPropertyNames();
        ArrayList changedProps = new ArrayList();
        for (int i = 0; i < prNames.length; i++) {
            MDSProperty mdsprop = serverConfig.getMDSProperty(prNames[i]);
            // Only properties whose ValueTracker reports a change are collected. Properties
            // without a tracker are never written.
            ValueTracker vt = mdsprop.getValueTracker();
            if (vt != null && vt.isChanged())
                changedProps.add(mdsprop);
        }

        StringBuffer buf = new StringBuffer("UPDATE MDSConfig SET ");
        ArrayList updateProps = new ArrayList();
        boolean updated = false;
        for (int i = 0; i < changedProps.size(); i++) {
            MDSProperty prop = (MDSProperty)changedProps.get(i);
            String name = prop.getName();
            // The map is looked up by property name here, the reverse of the loaders, which look
            // up by column name. Changed properties with no column are left out of the UPDATE.
            String fieldName = (String)besNameMap.get(name);
            if (fieldName != null) {
                // When the proxyPass is not empty the value is encoded before saving.
                Object value = null;
                // Only a non-empty password is encoded, and the encoded value goes onto the object
                // returned by prop.copy() rather than onto prop. An empty password is saved as it
                // stands.
                if ("application.handler.http.proxyPass".equals(name)
                    && prop.getValue() != null && prop.getValue().length() != 0) {
                    MDSProperty enc_prop = prop.copy();
                    try {
                        String encStr = enc_prop.getValue();
                        if (encStr != null)
                            enc_prop.setValue(Base64.encode(encStr));
                        else
                            enc_prop.setValue(null);
                    } catch (InvalidValueException ive) {
                    }
                    value = enc_prop.getObjectValue();
                } else {
                    value = prop.getObjectValue();
                }
                updated = true;
                // Each mapped property appends "Column = ?," and adds its value to updateProps at
                // the same time, which keeps placeholder positions and list indexes aligned.
                buf.append(fieldName + " = ?,");
                updateProps.add(value);
            }
        }

        // No properties to save
        if (!updated)
            return null;

        // Removes the trailing comma. For ProxyPort and ProxyHost the text becomes "UPDATE
        // MDSConfig SET ProxyPort = ?,ProxyHost = ?" before the WHERE clause is appended.
        buf.setLength(buf.length() - 1);
        buf.append(" WHERE ServerConfigId = (SELECT id FROM ServerConfig WHERE ServiceName = ?)");
        // The configuration name fills the last placeholder and selects the ServerConfig row by
        // ServiceName. With two changed columns it becomes parameter 3.
        updateProps.add(serverConfig.getName());

        // The logged SQL contains only placeholders, so no property values, including the encoded
        // password, reach the log.
        SharedLogger.log(4, buf.toString());
        PreparedStatement pstmt = dbConnection.prepareStatement(buf.toString());
        for (int i = 0; i < updateProps.size(); i++) {
            Object prop = updateProps.get(i);
            // Strings are bound explicitly as VARCHAR. Every other value, including null, goes
            // through the two-argument setObject and the driver's default mapping.
            if (prop instanceof String)
                pstmt.setObject(i + 1, prop, Types.VARCHAR);
            else
                pstmt.setObject(i + 1, prop);
        }
        return pstmt;
    }

    /**
     * Fetches all devices belonging to a particular BES host on the MDS.
     */
    public DataSourceConfig[] getDevicesForBes(String besName) throws PushServiceException {
        // A null server name is rejected before any database work is done.
        if (besName == null)
            throw new NullPointerException();
        String query = "SELECT Email, PIN from vMDSMap4 WHERE BESName = ? ORDER BY BESName";
        ensureJdbcService();
        DbConnection dbConnection = null;
        ResultSet rs = null;
        if (jdbcService == null) {
            throw new PushServiceException(SharedLogger.getResource("EV_JDBC_DB_UNAVAILABLE"));
        }
        try {
            dbConnection = jdbcService.acquireSession(); // Get a connection from the pool
            PreparedStatement pstmt = dbConnection.prepareStatement(query);
            pstmt.setString(1, besName);
            rs = dbConnection.executeQuery(pstmt);
            ArrayList list = new ArrayList();
            while (rs.next()) {
                String email = rs.getString("Email");
                // PINs are stored as hexadecimal text, so "2A" parses to 42. A null or non-hex PIN
                // aborts the whole call with PushServiceException.
                long pin = Long.parseLong(rs.getString("Pin"), 16);
                list.add(new DataSourceConfig(besName, email, pin));
            }
            // No matching rows gives a zero-length array rather than null.
            return (DataSourceConfig[])list.toArray(new DataSourceConfig[0]);
        } catch (Throwable t) {
            throw new PushServiceException(t.getMessage());
        }
        finally {
            try {
                if (rs != null) {
                    dbConnection.closeResultSet(rs);
                    rs = null;
                }
            }
            catch (Throwable t) {
            }
            try {
                if (jdbcService != null) {
                    jdbcService.releaseSession(dbConnection);
                }
            }
            catch (Throwable t) {
            }
        }
    }

    /**
     * Delete devices from MDSMap for the devices passed in.
     */
    public CommandResult removeDevices(DataSourceConfig[] devices) throws PushServiceException {
        String query = "DELETE FROM MDSMap WHERE BESName=? AND Email=? AND PIN=? ";
        ensureJdbcService();
        DbConnection dbConnection = null;
        CommandResult result = new CommandResult();
        if (jdbcService == null) {
            throw new PushServiceException(SharedLogger.getResource("EV_JDBC_DB_UNAVAILABLE"));
        }
        try {
            // The authorization datastore is created before any row is deleted. If its class
            // cannot be loaded or initialised, the call fails before touching MDSMap.
            AuthorizationDatastoreBase ds = createAuthDatastore(RimPublicProperties.getInstance());
            dbConnection = jdbcService.acquireSession(); //get a connection from the pool
            // One prepared statement is reused for all devices, with its three parameters rebound
            // on each pass.
            PreparedStatement pstmt = dbConnection.prepareStatement(query);
            for (int i = 0; i < devices.length; i++) {
                pstmt.setObject(1, devices[i].getBesName(), Types.VARCHAR);
                pstmt.setObject(2, devices[i].getEmail(), Types.VARCHAR);
                // The PIN is compared in the uppercase hex form that addDevices writes; PIN 42
                // matches "2A".
                pstmt.setObject(3, Long.toHexString(devices[i].getPin()).toUpperCase(), Types.VARCHAR);
                dbConnection.executeUpdate(pstmt);
                result.setOption(String.valueOf(i), devices[i] + " " + ApplicationLogger.getResource("DELETED_SUCCESSFULLY"));
                ds.removePrincipal(dbConnection, devices[i].getEmail());

                StringBuffer strBuf = new StringBuffer("DESTINATION");
                strBuf.append('=').append(devices[i].getEmail());
                ds.removeRoleEntry(dbConnection, strBuf.toString());
            }
        } catch (Throwable t) {
            try {
                // A rollback is attempted, and a SQLException from it is ignored so that the
                // caller sees the original message.
                dbConnection.rollback();
            } catch (SQLException sqle) {
            }
            throw new PushServiceException(t.getMessage());
        }
        finally {
            try {
                if (jdbcService != null) {
                    jdbcService.releaseSession(dbConnection);
                }
            } catch (Throwable t) {
            }
        }
        return result;
    }

    /**
     * Add a device to MDSMap. We expect all the fields to be set and any error in putting the device in
     * the database will result in a thrown PushServiceException.
     */
    public CommandResult addDevices(DataSourceConfig[] devices) throws PushServiceException {
        ensureJdbcService();
        DbConnection dbConnection = null;
        CommandResult result = new CommandResult();
        if (jdbcService == null) {
            throw new PushServiceException(SharedLogger.getResource("EV_JDBC_DB_UNAVAILABLE"));
        }
        try {
            dbConnection = jdbcService.acquireSession(); //get a connection from the pool
            String stmt = null;
            PreparedStatement pstmt = null;
            for (int i = 0; i < devices.length; i++) {
                // A zero PIN is inserted directly, with no duplicate check and the e-mail's case
                // kept. Any other PIN goes through the guarded insert below, with the e-mail
                // lowercased.
                if (new Long(devices[i].getPin()).longValue() == 0) {
                    stmt = "INSERT INTO MDSMap (BESName,Email,Pin) VALUES (?,?,?)";
                    pstmt = dbConnection.prepareStatement(stmt);
                    pstmt.setObject(1, devices[i].getBesName(), Types.VARCHAR);
                    pstmt.setObject(2, devices[i].getEmail(), Types.VARCHAR);
                    pstmt.setObject(3, Long.toHexString(devices[i].getPin()).toUpperCase(), Types.VARCHAR);
                    dbConnection.executeUpdate(pstmt);
                } else {
                    // The INSERT ... SELECT adds a row only when the COUNT subquery is 0. That is
                    // why parameters 3 and 4 carry the same uppercase hex PIN.
                    stmt = "INSERT INTO MDSMap (BESName, Email, Pin) SELECT ?, ?, ? WHERE (SELECT COUNT(*) FROM MDSMap WHERE Pin=?)=0";
                    pstmt = dbConnection.prepareStatement(stmt);
                    pstmt.setObject(1, devices[i].getBesName(), Types.VARCHAR);
                    pstmt.setObject(2, devices[i].getEmail().toLowerCase(), Types.VARCHAR);
                    pstmt.setObject(3, Long.toHexString(devices[i].getPin()).toUpperCase(), Types.VARCHAR);
                    pstmt.setObject(4, Long.toHexString(devices[i].getPin()).toUpperCase(), Types.VARCHAR); // 4th insertion point
                    //only add this string if there's no such pin in the dB already
                    int addRv = dbConnection.executeUpdate(pstmt);
                    // No row inserted means the PIN already exists
                    if (addRv < 1) {
                        // The duplicate is recorded with setData and then thrown. Later devices in
                        // the array are not processed, and the catch attempts a rollback.
                        result.setData(
                            String.valueOf(i),
                            devices[i] + " " + ApplicationLogger.getResource("DUPLICATE_PIN"));
                        throw new PushServiceException(SharedLogger.getResource("DUPLICATE_PIN"));
                    }
                }
                result.setOption(String.valueOf(i), devices[i] + " " + ApplicationLogger.getResource("ADDED_SUCCESSFULLY"));
            }
        } catch (Throwable t) {
            try {
                dbConnection.rollback();
            } catch (SQLException sqle) {
            }
            throw new PushServiceException(t.getMessage());
        }
        finally {
            try {
                if (jdbcService != null) {
                    jdbcService.releaseSession(dbConnection);
                }
            } catch (Throwable t) {
            }
        }
        return result;
    }

    /**
     * Get the list of proxy url patterns from the vMDSProxyMap view (JDBC)
     */
    public UrlPattern[] getProxyMappings(String besname) throws PushServiceException {
        // A null server name returns null rather than an empty array, so callers must handle both
        // outcomes.
        if (besname == null)
            return null;
        String query = "SELECT URLRegExpr, ProxyString FROM vMDSProxyMap WHERE BESName=? ORDER BY BESName";
        ensureJdbcService();
        DbConnection dbConnection = null;
        ResultSet rs = null;
        if (jdbcService == null) {
            throw new PushServiceException(SharedLogger.getResource("EV_JDBC_DB_UNAVAILABLE"));
        }
        try {
            dbConnection = jdbcService.acquireSession(); // Get a connection from the pool
            PreparedStatement pstmt = dbConnection.prepareStatement(query);
            pstmt.setString(1, besname);
            rs = dbConnection.executeQuery(pstmt);
            ArrayList list = new ArrayList();
            while (rs.next()) {
                String url = rs.getString("URLRegExpr");
                String value = rs.getString("ProxyString");
                ProxyEntry proxyEntry = null;
                try {
                    // getHosts is called here so that a ProxyString rejected with
                    // ConfigurationException2 is logged at level 2. The pattern is still added
                    // with a possibly null entry, so one bad row does not drop the others.
                    proxyEntry = new ProxyEntry(value);
                    proxyEntry.getHosts();
                } catch (ConfigurationException2 cfe) {
                    SharedLogger.log(2, SharedLogger.getResource("PROXY_MAPPING_ERROR_LOAD_FROM_DB") + " " + cfe.getMessage());
                }
                list.add(new UrlPattern(besname, url, proxyEntry));
            }
            return (UrlPattern[])list.toArray(new UrlPattern[0]);
        } catch (Throwable t) {
            throw new PushServiceException(t.getMessage());
        }
        finally {
            try {
                if (rs != null) {
                    dbConnection.closeResultSet(rs);
                    rs = null;
                }
            } catch (Exception e) {
            }
            try {
                if (jdbcService != null) {
                    jdbcService.releaseSession(dbConnection);
                }
            } catch (Throwable t) {
                 StatisticsLogger.setStatusVariable("DatabaseConnections", dbName);
                 String msg = t.getMessage() == null ? t.getClass().getName() : t.getMessage();
                 SharedLogger.log(4, SharedLogger.getResource("JDBC_CONN_ERR") + ": " + msg);
             }
        }
    }

    /**
     * Add the list of proxy strings to the Proxy Mapping table.
     */
    public CommandResult addProxyMappings(UrlPattern[] proxymapArray) throws PushServiceException {
        DbConnection dbConnection = null;
        ensureJdbcService();
        CommandResult result = new CommandResult();
        if (jdbcService == null) {
            throw new PushServiceException(SharedLogger.getResource("EV_JDBC_DB_UNAVAILABLE"));
        }
        try {
            String stmt = "INSERT INTO MDSProxyMap (BESName,URLRegExpr,ProxyString) VALUES (?,?,?)";
            dbConnection = jdbcService.acquireSession(); // Get a connection from the pool
            PreparedStatement pstmt = dbConnection.prepareStatement(stmt);
            for (int i = 0; i < proxymapArray.length; i++) {
                pstmt.setObject(1, proxymapArray[i].getBesName(), Types.VARCHAR);
                pstmt.setObject(2, proxymapArray[i].getUrlPattern(), Types.VARCHAR);
                // Each pattern needs a non-null ProxyEntry; its proxy string is stored as the
                // ProxyString column.
                pstmt.setObject(3, proxymapArray[i].getProxyEntry().getProxyString(), Types.VARCHAR);
                dbConnection.executeUpdate(pstmt);
                result.setOption(String.valueOf(i), proxymapArray[i] + " " + ApplicationLogger.getResource("ADDED_SUCCESSFULLY"));
            }
        } catch (Throwable t) {
            try {
                dbConnection.rollback();
            } catch (SQLException sqle) {
            }
            throw new PushServiceException(t.getMessage());
        }
        finally {
            try {
                if (jdbcService != null) {
                    jdbcService.releaseSession(dbConnection);
                }
            } catch (Throwable t) {
                StatisticsLogger.setStatusVariable("DatabaseConnections", dbName);
                String msg = t.getMessage() == null ? t.getClass().getName() : t.getMessage();
                SharedLogger.log(4, SharedLogger.getResource("JDBC_CONN_ERR") + ": " + msg);
            }
        }
        return result;
    }

    /**
     * Remove the list of proxy strings from the Proxy Mapping table.
     */
    public CommandResult removeProxyMappings(UrlPattern[] proxymapArray) throws PushServiceException {
        DbConnection dbConnection = null;
        ensureJdbcService();
        PreparedStatement pstmt = null;
        CommandResult result = new CommandResult();
        if (jdbcService == null) {
            throw new PushServiceException(SharedLogger.getResource("EV_JDBC_DB_UNAVAILABLE"));
        }
        try {
            dbConnection = jdbcService.acquireSession(); // Get a connection from the pool
            for (int i = 0; i < proxymapArray.length; i++) {
                String conf = proxymapArray[i].getProxyEntry().getProxyString();
                // A null proxy string has to be matched with IS NULL.
                if (conf == null) {
                    pstmt =
                        dbConnection.prepareStatement(
                            "DELETE FROM MDSProxyMap WHERE BESName=? AND URLRegExpr=? AND ProxyString IS NULL");
                } else {
                    pstmt =
                        dbConnection.prepareStatement(
                            "DELETE FROM MDSProxyMap WHERE BESName=? AND URLRegExpr=? AND ProxyString=?");
                    pstmt.setObject(3, conf, Types.VARCHAR);
                }
                // Parameters 1 and 2 are bound after the statement is chosen because both forms
                // share them. Parameter 3 exists only in the non-null form, and a new statement is
                // prepared for every element.
                pstmt.setObject(1, proxymapArray[i].getBesName(), Types.VARCHAR);
                pstmt.setObject(2, proxymapArray[i].getUrlPattern(), Types.VARCHAR);
                dbConnection.executeUpdate(pstmt);
                result.setOption(String.valueOf(i), proxymapArray[i] + " " + ApplicationLogger.getResource("DELETED_SUCCESSFULLY"));
            }
        } catch (Throwable t) {
            try {
                dbConnection.rollback();
            } catch (SQLException sqle) {
            }
            throw new PushServiceException(t.getMessage());
        }
        finally {
            try {
                if (jdbcService != null) {
                    jdbcService.releaseSession(dbConnection);
                }
            } catch (Throwable t) {
                 StatisticsLogger.setStatusVariable("DatabaseConnections", dbName);
                 String msg = t.getMessage() == null ? t.getClass().getName() : t.getMessage();
                 SharedLogger.log(4, SharedLogger.getResource("JDBC_CONN_ERR") + ": " + msg);
             }
        }
        return result;
    }

    /**
     * Update host names in the database: MDSHost is always refreshed, MachineName fields only
     * where they were found empty when the configuration was loaded.
     */
    public void updateHostNames(Properties props) {
        StringBuffer qbuf = new StringBuffer();
        PreparedStatement pstmt = null;
        // The MDSHost column is always refreshed
        boolean needsUpdated = true;
        String machineName = "localhost";
        String cononicalName = "localhost";
        try {
            // If the local host cannot be resolved, both names keep the value "localhost".
            machineName = InetAddress.getLocalHost().getHostName();
            cononicalName = InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException e) {
            SharedLogger.log(4, e.getMessage());
        }

        String confHost = props.getProperty("WebServer.listen.host");

        if (!machineName.equalsIgnoreCase(confHost)) {
            needsUpdated = true; //host name has changed
            confHost = machineName;
        }

        // Update MDS with correct host names
        if (needsUpdated) {
            DbConnection dbConnection = null;
            try {
                ensureJdbcService();
                // A null session is logged and ends the whole method, so the MachineName updates
                // below are skipped as well.
                dbConnection = jdbcService.acquireSession();
                if (dbConnection == null) {
                    SharedLogger.log(2, SharedLogger.getResource("EV_JDBC_CONF_RETRIEVAL"));
                    return;
                }

                qbuf.setLength(0);
                qbuf.append("UPDATE MDSConfig SET MDSHost = ? ");
                // The row is found through vMDSConfig by AdminService2.besName, so a configuration
                // load must have set that name first.
                qbuf.append("WHERE Id = (Select Id from vMDSConfig where BESServerName = ?)");
                pstmt = dbConnection.prepareStatement(qbuf.toString());
                // MDSHost receives the canonical host name, while the MachineName updates below
                // use the plain host name.
                pstmt.setObject(1, cononicalName, Types.VARCHAR);
                pstmt.setObject(2, AdminService2.besName, Types.VARCHAR);
                dbConnection.executeUpdate(pstmt);
            } catch (Throwable tx) {
                // Errors are only logged. Apart from a null session, a failed update does not stop
                // the next one, and the method never throws.
                SharedLogger.log(2, SharedLogger.getResource("EV_JDBC_CONF_UPDATE") + " " + tx);
            }
            finally {
                try {
                    if (jdbcService != null) {
                        jdbcService.releaseSession(dbConnection);
                    }
                } catch (Exception e) {
                    SharedLogger.log(4, e.getMessage());
                }
            }
        }
        if (machineNameSet) {
            DbConnection dbConnection = null;
            try {
                ensureJdbcService();
                dbConnection = jdbcService.acquireSession();
                if (dbConnection == null) {
                    SharedLogger.log(2, SharedLogger.getResource("EV_JDBC_CONF_RETRIEVAL"));
                    return;
                }

                qbuf.setLength(0);
                qbuf.append("UPDATE MDSConfig SET MachineName = ? ");
                // Only a row whose MachineName is still null is changed, so an existing name is
                // never overwritten.
                qbuf.append("WHERE MDSConfig.MachineName is null and (Id = (Select Id from vMDSConfig where BESServerName = ?))");
                pstmt = dbConnection.prepareStatement(qbuf.toString());
                pstmt.setObject(1, machineName, Types.VARCHAR);
                pstmt.setObject(2, AdminService2.besName, Types.VARCHAR);
                dbConnection.executeUpdate(pstmt);
            } catch (Throwable tx) {
                SharedLogger.log(2, SharedLogger.getResource("EV_JDBC_CONF_UPDATE") + " " + tx);
            }
            finally {
                try {
                    if (jdbcService != null) {
                        jdbcService.releaseSession(dbConnection);
                    }
                } catch (Exception e) {
                    SharedLogger.log(4, e.getMessage());
                }
            }
        }
        if (imMachineNameSet) {
            DbConnection dbConnection = null;
            try {
                ensureJdbcService();
                dbConnection = jdbcService.acquireSession();
                if (dbConnection == null) {
                    SharedLogger.log(2, SharedLogger.getResource("EV_JDBC_CONF_RETRIEVAL"));
                    return;
                }

                qbuf.setLength(0);
                qbuf.append("UPDATE IMConfig SET MachineName = ? ");
                // This is the IMConfig counterpart of the update above. It also writes only into a
                // null MachineName, and it uses the vIMConfig row of the same besName.
                qbuf.append("WHERE IMConfig.MachineName is null and (Id = (Select Id from vIMConfig where BESServerName = ?))");
                pstmt = dbConnection.prepareStatement(qbuf.toString());
                pstmt.setObject(1, machineName, Types.VARCHAR);
                pstmt.setObject(2, AdminService2.besName, Types.VARCHAR);
                dbConnection.executeUpdate(pstmt);
            } catch (Throwable tx) {
                SharedLogger.log(2, SharedLogger.getResource("EV_JDBC_CONF_UPDATE") + " " + tx);
            }
            finally {
                try {
                    if (jdbcService != null) {
                        jdbcService.releaseSession(dbConnection);
                    }
                } catch (Exception e) {
                    SharedLogger.log(4, e.getMessage());
                }
            }
        }
    }

    public void updateVersion() {
        StringBuffer qbuf = new StringBuffer();
        PreparedStatement pstmt = null;
        DbConnection dbConnection = null;
        // The MDSType system property must be set, because its value is dereferenced directly
        // here. "BBIM" updates IMConfig, and any other value updates MDSConfig, each with
        // Version.getVersionString().
        if (System.getProperty("MDSType").equals("BBIM")){
            try {
                ensureJdbcService();
                dbConnection = jdbcService.acquireSession();
                if (dbConnection == null) {
                    SharedLogger.log(2, SharedLogger.getResource("EV_JDBC_CONF_RETRIEVAL"));
                    return;
                }
    
                qbuf.setLength(0);
                qbuf.append("UPDATE IMConfig SET Version = ? ");
                qbuf.append("WHERE (Id = (Select Id from vIMConfig where BESServerName = ?))");
                pstmt = dbConnection.prepareStatement(qbuf.toString());
                pstmt.setObject(1, Version.getVersionString(), Types.VARCHAR);
                pstmt.setObject(2, AdminService2.besName, Types.VARCHAR);
                dbConnection.executeUpdate(pstmt);
            }
            catch (Throwable tx) {
                SharedLogger.log(2, SharedLogger.getResource("EV_JDBC_CONF_UPDATE") + " " + tx);
            }
            finally {
                try {
                    if (jdbcService != null) {
                        jdbcService.releaseSession(dbConnection);
                    }
                } catch (Exception e) {
                    SharedLogger.log(4, e.getMessage());
                }
            }
        }   
        else {
            try {
                ensureJdbcService();
                dbConnection = jdbcService.acquireSession();
                if (dbConnection == null) {
                    SharedLogger.log(2, SharedLogger.getResource("EV_JDBC_CONF_RETRIEVAL"));
                    return;
                }
    
                qbuf.setLength(0);
                qbuf.append("UPDATE MDSConfig SET Version = ? ");
                qbuf.append("WHERE (Id = (Select Id from vMDSConfig where BESServerName = ?))");
                pstmt = dbConnection.prepareStatement(qbuf.toString());
                pstmt.setObject(1, Version.getVersionString(), Types.VARCHAR);
                pstmt.setObject(2, AdminService2.besName, Types.VARCHAR);
                dbConnection.executeUpdate(pstmt);
            }
            catch (Throwable tx) {
                SharedLogger.log(2, SharedLogger.getResource("EV_JDBC_CONF_UPDATE") + " " + tx);
            }
            finally {
                try {
                    if (jdbcService != null) {
                        jdbcService.releaseSession(dbConnection);
                    }
                } catch (Exception e) {
                    SharedLogger.log(4, e.getMessage());
                }
            }
        }
    }
    /**
     * Reloads the manual proxy provider if the JDBC service has been acquired.
     */
    public void checkBrokerStatus() {

        // Nothing is reloaded until some database method on this instance has acquired the JDBC
        // service.
        if (jdbcService == null)
            return;

        // The provider registered under id 1 must be a ManualProxyProvider, or the cast throws
        // ClassCastException.
        if (!((ManualProxyProvider)ProxyProviderFactory.getInstance().getProvider(1)).reload()) {
        }
    }

    /**
     * Queries the vMDSMap4 view to retrieve a device's relevant data. If the
     * <code>besName</code> parameter is not <code>null</code>, it is used as an e-mail address,
     * a PIN or a user id ("u" followed by the hex id) and only the first match is returned
     * (<code>null</code> if there is none).
     */
    public DeviceRecord getFirstDevice(Hashtable gatewayRoutes, String besName) throws PushServiceException {
        Hashtable deviceMap = queryDevices(gatewayRoutes, besName, true);
        // A null table (no session or no result set) and an empty table both produce null.
        if (deviceMap == null || deviceMap.size() == 0)
            return null;
        // The record returned is under whichever key the Hashtable enumerates first. When several
        // rows match, that choice does not follow the query's row order.
        return (DeviceRecord)deviceMap.get(deviceMap.keys().nextElement());
    }

    /**
     * Returns all device mappings in the database as a <code>Hashtable</code>.
     */
    public Hashtable getDeviceMap(Hashtable gatewayRoutes) throws PushServiceException {
        // With no besName, every vMDSMap4 row is loaded into the table.
        return queryDevices(gatewayRoutes, null, false);
    }

    private Hashtable queryDevices(Hashtable gatewayRoutes, String besName, boolean cacheFirstOnly)
        throws PushServiceException {
        ResultSet rs = null;
        DbConnection dbConnection = null;
        // Devices read so far; also returned after an error
        Hashtable deviceTable = null;
        try {
            ensureJdbcService();
            dbConnection = jdbcService.acquireSession();
            // A missing session, and further down a missing result set, yield null, which
            // getFirstDevice treats as no device.
            if (dbConnection == null) //no connection
                return null;
            String query = SELECT_ALL_MAP_QUERY;
            PreparedStatement pstmt;

            // Look up by e-mail address, by user id ("u" + hex id) or by PIN
            if (besName != null) {
                // The key is classified in this order: an '@' means e-mail, a leading u or U means
                // a hex user id, and anything else is a PIN. For example, "u1f" queries Id = "31"
                // and "2a" queries Pin = "2A".
                if (besName.indexOf('@') != -1) {
                    pstmt = dbConnection.prepareStatement(query + " WHERE Email = ?");
                    pstmt.setObject(1, besName, Types.VARCHAR);
                }
                else if (besName.startsWith("u") || besName.startsWith("U")) {
                    pstmt = dbConnection.prepareStatement(query + " WHERE Id = ?");
                    // A non-hex suffix throws NumberFormatException before the table exists. The
                    // catch logs it once, and the method returns null.
                    pstmt.setObject(1, String.valueOf(Integer.parseInt(besName.substring(1), 16)), Types.VARCHAR);
                }
                else {
                    pstmt = dbConnection.prepareStatement(query + " WHERE Pin = ?");
                    pstmt.setObject(1, besName.toUpperCase(), Types.VARCHAR);
                }
            } else {
                pstmt = dbConnection.prepareStatement(query);
            }

            // Execute the query
            rs = dbConnection.executeQuery(pstmt);
            if (rs == null) //database does not have data
                return null;

            // Add the key/value pairs to a Hashtable
            deviceTable = new Hashtable();

            // Create Lookup for column name
            ResultSetMetaData rsmd = rs.getMetaData();
            int numColumns = rsmd.getColumnCount();

            // Column names are read from the metadata once, not once per row.
            String[] cNames = new String[numColumns];
            for (int i = 1; i <= numColumns; i++) {  
              cNames[i - 1] = rsmd.getColumnName(i); // get the column name
            }

            while (rs.next()) {
                String besNameValue = null;
                String pinValue = null;
                String emailValue = null;
                int userIdValue = 0;
                String groupValue = null;

                // Columns are matched by name, ignoring case, so their order in the view does not
                // matter.
                for (int i = 1; i <= numColumns; i++) {
                  String cName = cNames[i - 1];
                  
                  if (cName.equalsIgnoreCase("BESName")) { // retrieve value based on column
                    besNameValue = rs.getString(i);
                  }
                  else if (cName.equalsIgnoreCase("Pin")) {
                    pinValue = rs.getString(i);
                    // PINs are lowercased and trimmed before they become keys, so " 2A " is stored
                    // under "2a".
                    if(pinValue!=null) pinValue=pinValue.toLowerCase().trim();
                  }
                  else if (cName.equalsIgnoreCase("Email")) {
                    emailValue = rs.getString(i);

                    // E-mail addresses are stored lower case so that lookups are case-insensitive
                    if (emailValue != null) emailValue = emailValue.toLowerCase().trim();
                  }
                  else if (cName.equalsIgnoreCase("Id")) {
                    // getInt returns 0 for SQL NULL, so a null Id is handled the same way as a
                    // view with no Id column.
                    userIdValue = rs.getInt(i);
                  }
                  else if (cName.equalsIgnoreCase("Lurnum")) { // binary
                    rs.getBytes(i);
                  }
                  else if (cName.equalsIgnoreCase("DisplayName")) { //String
                    rs.getString(i);
                  }
                  else if (cName.equalsIgnoreCase("GroupName")) { //String
                    groupValue = rs.getString(i);
                  }
                  else {
                    try{
                      //String or Integer?
                      rs.getString(i);
                    } catch(Throwable th){
                      //ignore
                    }
                  }
                }
                
                // add values for building the device record hashtable
                if (besNameValue != null) {
                    // Every server name found must have an entry in gatewayRoutes. A missing route
                    // leaves route null, and the getHost call below then ends the whole query
                    // through the catch.
                    GatewayRoute route = (GatewayRoute)gatewayRoutes.get(besNameValue);
                    // Rows missing a PIN or an e-mail are left out of the table.
                    if (pinValue != null && emailValue != null) {
                      // Id 0 rows are keyed by PIN. Others are keyed by "u" plus the lowercase hex
                      // id, so Id 31 becomes "u1f", the same form queryDevices accepts as besName.
                      if (userIdValue == 0) {
                        //table has no userId column
                        deviceTable.put(pinValue, new DeviceRecord(
                                                    besNameValue,
                                                    route.getHost(),
                                                    route.getPort(),
                                                    pinValue,
                                                    emailValue,
                                                    groupValue));
                      } else {
                        String userIdKey = "u" + (Integer.toHexString(userIdValue)).toLowerCase();
                        deviceTable.put(userIdKey, new DeviceRecord(
                                                    besNameValue,
                                                    route.getHost(),
                                                    route.getPort(),
                                                    pinValue,
                                                    emailValue,
                                                    userIdKey,
                                                    groupValue));
                      }
                    }
                }
                // Each row read without error re-arms error logging, so the next failure after a
                // good row is logged again.
                deviceErrorLogged = false;
            }
            return deviceTable;
        } catch (Exception e) {
            // Only the first of consecutive failures is logged, which keeps calls that keep
            // failing from flooding the log. The partial table, or null if the failure came before
            // the table existed, is returned instead of an exception.
            if (!deviceErrorLogged) { //error has not been logged yet
                SharedLogger.log(4, "Device PIN-Email mapping error: " + e.getMessage());
                deviceErrorLogged = true;
            }
        }
        finally {
            try {
                // Clean up
                if (rs != null) {
                    dbConnection.closeResultSet(rs);
                    rs = null;
                }
            } catch (Exception e) {
            }
            try {
                if (jdbcService != null)
                    jdbcService.releaseSession(dbConnection);
            } catch (Exception e) {
            }

        }
        return deviceTable;
    }

    private AuthorizationDatastoreBase createAuthDatastore(Properties properties)
    throws Exception {
        // The class named by ACL.Authorization.Datastore, or JDBCAuthorizationDatastore by
        // default, must extend AuthorizationDatastoreBase and have an accessible no-argument
        // constructor. A new instance is created and initialised on every call.
        AuthorizationDatastoreBase ds = 
            (AuthorizationDatastoreBase) Class.forName(properties.getProperty("ACL.Authorization.Datastore", "net.rim.shared.service.authorization.JDBCAuthorizationDatastore")).newInstance();

        ds.init(properties);
        
        return ds;
    }
    
    /**
     * Keys are trimmed, lowercased principal names. Each value is a List of JoinSelectResult in
     * descending policy order.
     */
    public Hashtable getAllPrincipalRoles() throws PushServiceException {
        return queryPrincipalRoles(null, false);
    }

    public List getRolesForPrincipal(String principal) throws PushServiceException {
        // Keys in the table are trimmed and lowercased, so the principal should be passed in that
        // form for its list to be found.
        List result = (List)queryPrincipalRoles(principal, true).get(principal);
        if (result == null) {
            result = new ArrayList();
        }
        return result;
    }
    
    private Hashtable queryPrincipalRoles(String principal, boolean ignoreDup)  throws PushServiceException{
        StringBuffer query = new StringBuffer(PRINCIPAL_ROLES_QUERY);
        if (principal != null) {
            // This condition is appended after the base join conditions, which makes the principal
            // parameter 1, the only placeholder.
            query.append(" AND vMDSPrincipalRoles.principalName = ?");
        }
     
        // Order by policy - larger values first
        query.append(" ORDER BY vMDSUrlPatternRoles.policy DESC");
        
        // begin query process
        ensureJdbcService();
        ResultSet rs = null;
        DbConnection dbConnection = null;
        Hashtable masterRoleTable = new Hashtable();
        
        if (jdbcService == null) {
            throw new PushServiceException(SharedLogger.getResource("EV_JDBC_DB_UNAVAILABLE"));
        }
       
        try {
            dbConnection = jdbcService.acquireSession(); // get a connection from the pool
            PreparedStatement pstmt = dbConnection.prepareStatement(query.toString());
            if (principal != null) {
                pstmt.setObject(1, principal, Types.VARCHAR);
            }
           
            rs = dbConnection.executeQuery(pstmt);
            
            // loop through rows
            while (rs.next()) {
                // load data from each row
                String principalName = rs.getString(1).trim().toLowerCase();
                // The first three columns are trimmed without a null check. A null principal name,
                // service name or pattern therefore aborts the whole query as
                // PushServiceException.
                String servicePattern = rs.getString(2).trim();
                String pattern = rs.getString(3).trim();
                int policy = rs.getInt(4);
                JoinSelectResult jsr = new JoinSelectResult();
                jsr.setPrincipalName(principalName);
                jsr.setServiceName(servicePattern);
                jsr.setPattern(pattern);
                jsr.setPolicy(policy);

                List roleData;
                // Rows arrive in descending policy order, so each principal's list is built in
                // that order too.
                if (masterRoleTable.containsKey(principalName)) {
                    roleData = (List) masterRoleTable.get(principalName);
                } else {
                    roleData = new ArrayList();
                    masterRoleTable.put(principalName, roleData);
                }
                roleData.add(jsr); // add to 'bag' of role details
            }
        } catch (Throwable t) {
            throw new PushServiceException(t.getMessage());
        } finally {
            try {
                // cleanup
                if (rs != null) {   
                    dbConnection.closeResultSet(rs);
                    rs = null;
                }
            } catch (Throwable t) {}
            try {
                if (jdbcService != null) {
                    jdbcService.releaseSession(dbConnection);
                }
            } catch (Throwable t) {}
        }
        // When no rows match, an empty table is returned rather than null.
        return masterRoleTable;
    }

    /**
     * Type conversion helper for building and formatting SQL queries. Formatters must be added
     * to typeConverters for every type used by the JDBC logic.
     */
    private static final ObjectFormatter typeConverters = new ObjectFormatter();
    /**
     * Set once in the static block below and read by getBesServerNames to choose how the
     * server-name column is decoded.
     */
    private static boolean nonOdbcDriver;
    static {

        // Strings are rendered as quoted SQL literals, with each single quote doubled, so O'Brien
        // becomes 'O''Brien'.
        typeConverters.register("java.lang.String", new ToStringConverter() {
            public String convert(Object o) {
                // Single quotes are doubled so the value stays inside the SQL string literal
                return "'" + o.toString().replace("'", "''") + "'";
            }
        });

        typeConverters.register("java.lang.Number", new ToStringConverter() {
            public String convert(Object o) {
                return o.toString();
            }
        });

        // Used to correctly handle a Unicode field in a database
        String driver = RimPublicProperties.getInstance().getProperty("Database.Driver", "sun.jdbc.odbc.JdbcOdbcDriver");
        // Database.Driver defaults to the bridge class, so nonOdbcDriver stays false unless a
        // different driver is configured.
        if (driver.equals("sun.jdbc.odbc.JdbcOdbcDriver"))
            nonOdbcDriver = false;
        else
            nonOdbcDriver = true;
    } // end for class initialization block
}
