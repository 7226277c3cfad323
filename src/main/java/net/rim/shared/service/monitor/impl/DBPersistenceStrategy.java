package net.rim.shared.service.monitor.impl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.management.ManagementException;
import net.rim.shared.service.ServiceException;
import net.rim.shared.service.admin.TwoWayMap;
import net.rim.shared.service.jdbc.JDBCService;
import net.rim.shared.service.jdbc.JDBCServiceFactory;
import net.rim.shared.service.jdbc.JDBCSession;
import net.rim.shared.service.monitor.StatisticsMapping;
import net.rim.utility.JDBCTimestamp;

/**
 * Implements persisting to database.
 */
class DBPersistenceStrategy extends PersistenceStrategyBase implements PersistenceStrategy {
    /** Properties key for backfilling statistics */
    public static String BACKFILL_STATISTICS_KEY = "Monitor.BackfillStatistics";

    /** SQL aggregate function names used when building queries */
    public static final String SQL_FUNCTION_TOTAL = "SUM";
    public static final String SQL_FUNCTION_MIN = "MIN";
    public static final String SQL_FUNCTION_MAX = "MAX";
    public static final String SQL_FUNCTION_COUNT = "COUNT";
    public static final String SQL_FUNCTION_AVERAGE = "AVG";

    // DB table data
    private static final String MDS_STAT_TABLE = "MDSminuteStat";
    /**
     * Used only to prove the statistics table is reachable. The count itself is ignored.
     */
    private static final String MDS_STAT_TABLE_TEST_SQL = "SELECT COUNT(*) FROM " + MDS_STAT_TABLE;

    // Local references
    private static JDBCService monitorJDBCService = null;
    private static JDBCService configJDBCService = null;
    private String monitorDatabaseURL = null;

    // Whether availability has already been checked
    private static boolean checkedIsAvailable = false;

    // Statistic name to column name mapping, rebuilt in the constructor
    private static TwoWayMap columnMappings_ = new TwoWayMap();

    /**
     * @param prop Properties which describes DB details
     */
    DBPersistenceStrategy(Properties prop) {
        properties = prop;

        // Minute stat to database column mapping
        columnMappings_ = new TwoWayMap();
        // columnMappings_ is static and is replaced by every new instance, so the DBMS of the most
        // recently built instance decides the device connection column names for all instances.
        StatisticsMapping statMapping = StatisticsMapping.getInstance();
        columnMappings_.put(statMapping.getStatisticOperationName("MONITOR_JSPPAGE_AUTHORIZATIONEXCEPTION"),
                "AuthorizationExceptions");
        columnMappings_.put(statMapping.getStatisticOperationName("MONITOR_JSPPAGE_AUTHORIZATIONFAILURE"),
                "AuthorizationFailures");
        columnMappings_.put(statMapping.getStatisticOperationName("MONITOR_JSPPAGE_AUTHORIZATIONSUCCESS"),
                "AuthorizationSuccesses");
        columnMappings_.put(statMapping.getStatisticOperationName("MONITOR_JSPPAGE_DEVICECONNECTIONS"),
                "DeviceConnections");
        columnMappings_.put(statMapping.getStatisticOperationName("MONITOR_JSPPAGE_PUSHCONNECTIONS"),
                "PushConnections");
        columnMappings_.put(statMapping.getStatisticOperationName("MONITOR_JSPPAGE_NUMPACKETSFROMPUSHCONNECTIONS"),
                "NumPacketsFromPushConnections");
        columnMappings_.put(statMapping.getStatisticOperationName("MONITOR_JSPPAGE_MAXCONTENTSIZEOFPUSHCONNECTIONS"),
                "MaxPacketSizePushConnections");
        columnMappings_.put(statMapping.getStatisticOperationName("MONITOR_JSPPAGE_TOTALCONTENTSIZEOFPUSHCONNECTIONS"),
                "TotalPacketSizePushConnections");
        columnMappings_.put(statMapping.getStatisticOperationName("MONITOR_JSPPAGE_CONNECTIONFAILURE"),
                "ConnectionFailures");
        columnMappings_.put(statMapping.getStatisticOperationName("MONITOR_JSPPAGE_CONNECTIONSUCCESS"),
                "ConnectionSuccesses");
        columnMappings_.put(statMapping.getStatisticOperationName("MONITOR_JSPPAGE_CONNECTIONTRUNCATED"),
                "ConnectionsTruncated");
        // Database.DBMS must be set, otherwise this throws NullPointerException. Only the exact
        // value "DB2" selects the alternative column names.
        if (properties.getProperty("Database.DBMS").equals("DB2")) {
            // RIM DB DB2-based column names
            columnMappings_.put(statMapping.getStatisticOperationName("MONITOR_JSPPAGE_TOTALCONTENTSIZEOFDEVICECONNECTIONS"),
                    "TotPacketSizeDeviceConnections");
            columnMappings_.put(statMapping.getStatisticOperationName("MONITOR_JSPPAGE_NUMPACKETSFROMDEVICECONNECTIONS"),
                    "NumPacketsFromDeviceConnection");
        } else {
            // RIM DB SQL-based DB column names
            columnMappings_.put(statMapping.getStatisticOperationName("MONITOR_JSPPAGE_TOTALCONTENTSIZEOFDEVICECONNECTIONS"),
                    "TotalPacketSizeDeviceConnections");
            columnMappings_.put(statMapping.getStatisticOperationName("MONITOR_JSPPAGE_NUMPACKETSFROMDEVICECONNECTIONS"),
                    "NumPacketsFromDeviceConnections");
        }
        columnMappings_.put(statMapping.getStatisticOperationName("MONITOR_JSPPAGE_MAXCONTENTSIZEOFDEVICECONNECTIONS"),
                "MaxPacketSizeDeviceConnections");
        columnMappings_.put(statMapping.getStatisticOperationName("MONITOR_JSPPAGE_REFUSEDPACKETS"),
                "RefusedPackets");
        columnMappings_.put(statMapping.getStatisticOperationName("MONITOR_JSPPAGE_INVALIDPACKETS"),
                "InvalidPackets");
        columnMappings_.put(statMapping.getStatisticOperationName("MONITOR_JSPPAGE_DEVICEAUTHENTICATIONFAILURE"),
                "DeviceAuthenticationFailures");
        isAvailable = true;
    }

    /**
     * @return diff in ms between gmt and local time for now
     */
    static long toDisplayDiffBetweenGMTAndLocal() {
        long now = Calendar.getInstance().getTimeInMillis();
        // Negated zone offset at the current instant, so the result follows daylight saving on the
        // day of the call, not the day of the stored row. At UTC+2 getOffset returns 7,200,000 and
        // this returns -7,200,000.
        return -TimeZone.getDefault().getOffset(now);
    }

    /*
    * Checks if JDBC service is routable and database connection is available
    */
    private void checkStatisticsTable() throws PersistenceException {
        JDBCService current_jdbc = null;
        JDBCSession jdbcSession = null;
        ResultSet rs = null;

        try {
            current_jdbc = acquireJDBCService();
            if (current_jdbc == null) {
                throw new PersistenceException(SharedLogger.getResource("MONITOR_SERVICE_NO_DB_CONN"));
            }
            jdbcSession = current_jdbc.aquireSession();
            PreparedStatement pstmt = jdbcSession.prepareStatement(MDS_STAT_TABLE_TEST_SQL);
            rs = jdbcSession.executeQuery(pstmt);
        } catch (SQLException e) {
            throw new PersistenceException(SharedLogger.getResource(
                    "MONITOR_FAILED_INITIALIZE_DB_STRATEGY") + ": " + e.toString());
        } catch (ServiceException e) {
            throw new PersistenceException(SharedLogger.getResource(
                    "MONITOR_FAILED_INITIALIZE_DB_STRATEGY") + ": " + e.toString());
        } catch (ManagementException e) {
            throw new PersistenceException(SharedLogger.getResource(
                    "MONITOR_FAILED_INITIALIZE_DB_STRATEGY") + ": " + e.toString());
        } finally {
            if (current_jdbc != null) {
                try {
                    // Close errors are ignored so the session is still released.
                    jdbcSession.closeResultSet(rs);
                } catch (Exception e) {
                    // ignore
                }
                try {
                    current_jdbc.releaseSession(jdbcSession);
                } catch (ManagementException e) {
                    SharedLogger.log(4, SharedLogger.getResource(
                            "FAILED_RELEASE_JDBC_SESSION") + " : " + this.toString() + " - " + e.toString());
                }
            }
        }
    }

    /**
     * Checks the statistics table once and records whether the database is available.
     */
    private void checkIfAvailable() {
        // The flag is static, so the table check runs once per class load. A failed check is never
        // retried afterwards.
        if (!checkedIsAvailable) {
            try {
                checkStatisticsTable();
                isAvailable = true;
            } catch (PersistenceException e) {
                isAvailable = false;
            }
            checkedIsAvailable = true;
        }
    }

    /**
     * Synchronized so that only one thread creates the shared JDBC services.
     * @return the monitor JDBC service, or null if the database feature is not present
     * @throws net.rim.shared.service.ServiceException
     */
    protected synchronized JDBCService acquireJDBCService() throws ServiceException {
        try {
            // Without the db feature no service is created and null is returned. Callers test
            // monitorJDBCService for null before using it.
            if (!Features.hasFeature("db")) {
                return null;
            }
            // The config service is always the broker's JDBC service. BES id lookups use it even
            // when statistics go to a separate monitor database.
            if (configJDBCService == null) {
                configJDBCService = (JDBCService) IPProxyServiceApplication.getServiceBroker().acquireService("JDBC");
            }

            if (monitorJDBCService == null) {
                RimPublicProperties db_public_props = RimPublicProperties.getInstance();
                monitorDatabaseURL = db_public_props.getProperty("Database_monitor.URL");

                // With no separate monitor URL, statistics share the broker's JDBC service.
                if (monitorDatabaseURL == null) {
                    monitorJDBCService =
                            (JDBCService) IPProxyServiceApplication.getServiceBroker()
                                    .acquireService("JDBC");
                } else {
                    // The original properties are used as defaults, so keys not overridden here
                    // still resolve. Keys set on monProp do not change properties.
                    Properties monProp = new Properties(properties);
                    monProp.setProperty("Database.URL",
                            monitorDatabaseURL);
                    monProp.setProperty("Database.ConnectionTestSQL",
                            db_public_props.getProperty("Database_monitor.ConnectionTestSQL", ""));
                    String monitorUserID = db_public_props.getProperty("Database_monitor.UserID");
                    if (monitorUserID != null) {
                        properties.setProperty("Database.UserID", monitorUserID);
                    }
                    String monitorPassword = db_public_props.getProperty("Database_monitor.Password");
                    if (monitorPassword != null) {
                        properties.setProperty("Database.Password", monitorPassword);
                    }

                    monitorJDBCService = (JDBCService) new JDBCServiceFactory(monProp).createManagedObject();
                    // This service is built directly from a factory rather than taken from the
                    // service broker, so it is started here before first use.
                    monitorJDBCService.start();
                }
            }

            return monitorJDBCService;
        } catch (Exception e) {
            // Every failure here, including runtime errors, is reported as a ServiceException.
            throw new ServiceException(SharedLogger.getResource(
                    "MONITOR_SERVICE_ACQUIREJDBCCONN_EXCEPTION") + ": " + e.toString());
        }

    }

    /**
     * {@inheritDoc}
     */
    public List load(Collection persistConfig, long startTime, long stopTime) throws PersistenceException {
        checkIfAvailable();
        if (!isAvailable()) {
            throw new PersistenceException(SharedLogger.getResource("MONITOR_DB_STRATEGY_NOT_AVAILABLE"));
        }
        // Builds string of columns which are defined in persistConfig collection
        StringBuffer columns = new StringBuffer();
        for (Iterator i = persistConfig.iterator(); i.hasNext();) {
            PersistenceManager.PersistenceInfo pi = (PersistenceManager.PersistenceInfo) i.next();
            int[] fields = pi.getPersistentFields();
            // The lookup key is the statistic variable name with the field index appended as text,
            // so field 2 of "X" looks up "X2". Fields with no mapped column are left out of the
            // query.
            for (int j = 0; j < fields.length; ++j) {
                // Append all the values to a string
                String column = (String) columnMappings_.get(pi.varName_ + (fields[j]));
                if (column != null) {
                    columns.append("," + column);
                }
            }
        }

        // Initialize executable code result variables
        JDBCSession jdbcSession = null;
        List resultList = new ArrayList();
        ResultSet rs = null;

        // The column list already begins with a comma. The window is half-open, from startTime
        // inclusive to stopTime exclusive, and the BES id is an int written into the SQL text.
        try {
            // Execute database query
            String performanceSQL = "SELECT TimeInterval" + columns.toString() +
                    " FROM " + MDS_STAT_TABLE + " WHERE BESid=" + getBesId() + " AND TimeInterval >= ?" +
                    " AND TimeInterval < ?";

            acquireJDBCService();
            if (monitorJDBCService != null) {
                jdbcSession = monitorJDBCService.aquireSession();
                PreparedStatement pstmt = jdbcSession.prepareStatement(performanceSQL);
                // Bind order matches the SQL, with start first and stop second. The times are UTC
                // milliseconds converted to timestamps.
                pstmt.setTimestamp(1, JDBCTimestamp.utcToTimestamp(startTime, false));
                pstmt.setTimestamp(2, JDBCTimestamp.utcToTimestamp(stopTime, false));
                rs = jdbcSession.executeQuery(pstmt);

                // Convert database result into StatisticsSavePoint list
                ResultSetMetaData rsmd = rs.getMetaData();

                // Generates column names list
                List columnNamesList = new ArrayList();
                for (int count = 1; count <= rsmd.getColumnCount(); ++count) {
                    String colname = rsmd.getColumnName(count);
                    // The map is two-way. Looking up a column name gives back the statistic name,
                    // so only returned columns that map to a statistic are read.
                    if (columnMappings_.containsMapping(colname)) // Statistic must be mapped to a column
                    {
                        columnNamesList.add(colname);
                    }
                }
                String[] columnNames;
                columnNames = (String[]) columnNamesList.toArray(new String[1]);

                // iterate over all returned rows loading the value for each column name mapped
                int rowCount = 0;
                StatisticsSavePoint ssp = null;
                Number value = null;
                String statName = null;
                long timeMillis = 0; // db row time
                long gmtMillisForCurrentTimeZone = 0;
                // Each row becomes one save point, carrying the caller's persistence
                // configuration.
                while (rs.next()) {
                    // convert DB time in GMT to millis for current time zone
                    rowCount++;
                    timeMillis = rs.getTimestamp("TimeInterval").getTime();
                    // toDisplayDiffBetweenGMTAndLocal() is the negated zone offset, so subtracting
                    // it adds the offset back. At UTC+2 a row time of 10:00 gives 10:00 +
                    // 7,200,000 ms, which is 12:00.
                    gmtMillisForCurrentTimeZone = timeMillis - toDisplayDiffBetweenGMTAndLocal(); // adjust for GMT zone hr diff
                    ssp = new StatisticsSavePoint(gmtMillisForCurrentTimeZone);
                    ssp.setPersistenceInfo(persistConfig);
                    for (int j = 0; j < columnNames.length; j++)
                    {
                        String colname = columnNames[j];
                        statName = (String) columnMappings_.get(colname);
                        if (statName != null) {
                            // Every statistic column is read as an int.
                            value = new Integer(rs.getInt(colname));
                            ssp.setValue(statName, value);
                        }
                    }
                    resultList.add(ssp);
                }
            }
        } catch (Exception e) {
            throw new PersistenceException(e);
        } finally {
            // close database resource
            try {
                // This can fail when no session was acquired. The failure is ignored so the
                // release below still runs.
                jdbcSession.closeResultSet(rs);
                rs = null; // Reset rs value so no further attempt will be made to close it.
            } catch (Exception e) {
                // ignore - it could have failed because of the conditions that caused the exception above
            }

            try {
                if (monitorJDBCService != null) {
                    monitorJDBCService.releaseSession(jdbcSession);
                }
            } catch (Exception e) {
                System.out.println(e);
            }
            // rs is still set only when closeResultSet failed, so this is a direct close as a
            // fallback.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    // ignore
                }
            }
        }
        return resultList;
    }

    /**
     * {@inheritDoc}
     */
    public List loadAndEvaluate(String[] fullStatNames,
            int[] subFields,
            String[] functions,
            long startTime,
            long stopTime)
            throws PersistenceException {
        checkIfAvailable();
        if (!isAvailable()) {
            throw new PersistenceException(SharedLogger.getResource("MONITOR_DB_STRATEGY_NOT_AVAILABLE"));
        }

        // The capacity matches the input so that add(i, ...) can fill positions in order.
        ArrayList retval = new ArrayList(fullStatNames.length);
        JDBCSession jdbcSession = null;
        ResultSet rs = null;
        try {
            acquireJDBCService();
            if (monitorJDBCService == null) {
                throw new PersistenceException(SharedLogger.getResource("MONITOR_SERVICE_NO_DB_CONN"));
            }
            jdbcSession = monitorJDBCService.aquireSession();

            // grab the BES id
            int besId = getBesId();

            // Note that build query will return null if any of the inputs aren't defined
            for (int i = 0; i < fullStatNames.length; i++) {
                // Get query string
                String query = buildQuery(besId, fullStatNames[i], subFields[i], functions[i], startTime, stopTime);
                //Execute query
                if (query != null) {
                    PreparedStatement pstmt = jdbcSession.prepareStatement(query);
                    pstmt.setTimestamp(1, JDBCTimestamp.utcToTimestamp(startTime, false));
                    pstmt.setTimestamp(2, JDBCTimestamp.utcToTimestamp(stopTime, false));

                    // Execute query
                    rs = jdbcSession.executeQuery(pstmt);

                    // Extract result set
                    if (rs.next()) {
                        // Results are stored at the same index as the input statistic. Over an
                        // empty window an aggregate still returns one row, and getInt reads SQL
                        // NULL as 0.
                        retval.add(i, new Integer(rs.getInt(1)));
                    } else {
                        // null here means no row at all. This differs from the 0 stored when no
                        // query could be built.
                        retval.add(i, null);
                    }
                    try {
                        jdbcSession.closeResultSet(rs);
                        rs = null;
                    } catch (Exception e) {
                        // ignore
                    }
                } else {
                    // Put 0 into retval if query couldn't be defined
                    retval.add(i, new Integer(0));
                }
            }
        } catch (SQLException e) {
            throw new PersistenceException(e);
        } catch (ServiceException e) {
            throw new PersistenceException(e);
        } catch (ManagementException e) {
            throw new PersistenceException(e);
        } finally {
            try {
                jdbcSession.closeResultSet(rs);
                rs = null; // Reset rs value so no further attempt will be made to close it.
            } catch (Exception e) {
                // ignore - it could have failed because of the conditions that caused the exception above
            }

            if (monitorJDBCService != null) {
                try {
                    monitorJDBCService.releaseSession(jdbcSession);
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    // ignore
                }
            }
        }

        return retval;
    }

    /**
     * {@inheritDoc}
     */
    public void save(StatisticsSavePoint savePoint)
            throws PersistenceException {
        // Zero-value points return before the availability check, so they never touch the
        // database.
        if (savePoint.isZeroValuePoint()) {
            return;
        }
        checkIfAvailable();
        if (!isAvailable()) {
            throw new PersistenceException(SharedLogger.getResource("MONITOR_DB_STRATEGY_NOT_AVAILABLE"));
        }
        // With no persistence info there are no columns to insert, so nothing is written.
        if (savePoint.getPersistenceInfo().size() == 0) {
            return;
        }

        // String that will hold column name
        StringBuffer columns = new StringBuffer();
        // String that will hold value placeholder
        StringBuffer placeholders = new StringBuffer();
        // Values to be added to SQL placeholders
        List sqlTypeValues = new ArrayList();
        // Iterate over all persist info collection
        for (Iterator i = savePoint.getPersistenceInfo().iterator(); i.hasNext();) {
            PersistenceManager.PersistenceInfo pi = (PersistenceManager.PersistenceInfo) i.next();
            int[] fields = pi.getPersistentFields();
            // Put column names into columns string and placeholders to placeholders string
            for (int j = 0; j < fields.length; ++j) {
                String colname = (String) columnMappings_.get(pi.varName_ + (fields[j]));
                if (colname != null) // Statistic must be mapped to a column
                {
                    columns.append("," + colname);
                    placeholders.append(",?");

                    // Adds column value to value array list
                    Object number = savePoint.getValue(pi.varName_, fields[j]);
                    // Values are added in the same order as the column names and placeholders,
                    // which keeps the bind positions in step with the columns.
                    sqlTypeValues.add(number);
                }
            }
        }

        JDBCSession jdbcSession = null;
        try {
            // Create query
            String query = "INSERT INTO " + MDS_STAT_TABLE + " (TimeInterval,BESid" + columns.toString() + ") VALUES (?," +
                    getBesId() + placeholders.toString() + ")";

            acquireJDBCService();
            if (monitorJDBCService != null) {
                jdbcSession = monitorJDBCService.aquireSession();

                // Create prepared statement
                PreparedStatement pstmt = jdbcSession.prepareStatement(query);

                // Set data into prepared statement
                pstmt.setTimestamp(1, JDBCTimestamp.utcToTimestamp(savePoint.getTime(), false));
                for (int i = 0; i < sqlTypeValues.size(); i++) {
                    // Index 1 is TimeInterval and BESid is written into the SQL text, so the i-th
                    // collected value binds to placeholder i + 2. Each value must be a Number and
                    // is bound as an int, so fractional parts are dropped.
                    pstmt.setInt(i + 2, ((Number) sqlTypeValues.get(i)).intValue());
                }

                // Execute database insert
                jdbcSession.executeUpdate(pstmt);
            }
        } catch (Exception e) {
            throw new PersistenceException(e);
        } finally {
            try {
                if (monitorJDBCService != null) {
                    monitorJDBCService.releaseSession(jdbcSession);
                }
            } catch (Exception e) {
                // ignore
            }

        }
    }

    /**
     * deletes all the persisted data in the database up to and including datetime for the given BES
     * @param besName the BES whose data is deleted
     * @param datetime the date/time up to which data is deleted
     */
    public int purge(String besName, Date datetime) throws PersistenceException {
        JDBCSession jdbcSession = null;
        int purgeCount = 0;
        checkIfAvailable();
        if (!isAvailable()) {
            throw new PersistenceException(SharedLogger.getResource("MONITOR_DB_STRATEGY_NOT_AVAILABLE"));
        }
        try {

            // Purge looks up the id by the given name and does not use the configured BesID. Rows
            // are deleted up to and including datetime, while loads exclude their stop time.
            int besId = getBesId(besName);

            // Create query
            String query = "DELETE FROM " + MDS_STAT_TABLE + " WHERE TimeInterval <= ? AND BESid = " + besId;

            acquireJDBCService();
            if (monitorJDBCService != null) {
                jdbcSession = monitorJDBCService.aquireSession();
                // Create prepared statement
                PreparedStatement pstmt = jdbcSession.prepareStatement(query);
                // Set data into prepared statement
                pstmt.setTimestamp(1, JDBCTimestamp.utcToTimestamp(datetime.getTime(), false));
                // Execute database delete
                purgeCount = jdbcSession.executeUpdate(pstmt);
            }
        } catch (Exception e) {
            throw new PersistenceException(e);
        } finally {
            try {
                if (monitorJDBCService != null) {
                    monitorJDBCService.releaseSession(jdbcSession);
                }
            } catch (Exception e) {
                // ignore
            }
        }
        // Number of rows deleted. This is 0 when no database service is present.
        return purgeCount;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    /*
    * Utility to get the BesId for performance stats management
    */
    private int getBesId() throws ServiceException, ManagementException, SQLException {

        // use the configured id if present, otherwise look it up by BES name
        try {
            // An empty or non-numeric BesID falls back to a lookup by BES name. A successful
            // lookup stores the id in properties, so later calls skip the query.
            return Integer.parseInt(properties.getProperty("BesID", ""));
        } catch (NumberFormatException nfe) {
            return getBesId(properties.getProperty("BESName", ""));
        }

    }

    /*
    * Utility to get the BesId for a given BES for performance stats management
    */
    private int getBesId(String besName)
            throws ServiceException, ManagementException, SQLException {

        JDBCSession session = null;
        ResultSet rs = null;

        // get connection and disconnect on err
        acquireJDBCService();

        try {

            // Without a config service the id is 0.
            if (configJDBCService == null) {
                return 0;
            }

            session = configJDBCService.aquireSession();

            // execute the query and move to the first row if we have BESid value
            PreparedStatement pstmt = session.prepareStatement(
                    "SELECT BESid FROM vMDSConfig" + " WHERE BESServerName=?");
            pstmt.setString(1, besName);
            rs = session.executeQuery(pstmt);
            int value = 0;
            // When no row matches, 0 is returned and nothing is cached, so the next call queries
            // again.
            if (rs.next()) {
                value = rs.getInt(1);
                properties.setProperty("BesID", String.valueOf(value));
            }

            return value;

        } finally {

            try {
                session.closeResultSet(rs);
                rs = null; // Reset rs value so no further attempt will be made to close it.
            } catch (Exception e) {
                // ignore - it could have failed because of the conditions that caused the exception above
            }

            try {
                if (configJDBCService != null) {
                    configJDBCService.releaseSession(session);
                }
            } catch (ManagementException e) {
                // ignore
            }
        }

    }

    /*
    * Build the sql string using the parameters
    * Uninitialized stats are ignored
    */
    private String buildQuery(int besId, String fullStatName,
            int subField, String function, long startTime, long stopTime) {
        // A missing name or function yields no query, and the caller stores 0.
        if ((fullStatName != null) && (function != null)) // Set of data has to be defined
        {
            // create SQL query
            StringBuffer query = new StringBuffer();
            query.append("SELECT ");
            // The WHERE clause is the same for every function. Its two placeholders are bound as
            // start and then stop.
            StringBuffer queryStart = new StringBuffer();

            // Following data are used for all defined parameters
            queryStart.append(" FROM " + MDS_STAT_TABLE + // same for all stat names
                    " WHERE BESid=" + besId +
                    " AND TimeInterval >= ?" +
                    " AND TimeInterval < ?");

            String columnName; // Name of column which will be used for SQL function operation

            // Build function string
            if (function.equals("AVERAGE")) {
                // Sub field 6 is not a column of its own. The average is the summed sub field 2
                // column divided by the summed sub field 3 column, over the whole time window.
                if (subField == 6) {
                    // use the additional sub stats (sub indexes 2 and 3) to compute average
                    columnName = (String) columnMappings_.get(fullStatName + 2);
                    String denomColumnName =
                            (String) columnMappings_.get(fullStatName + 3);
                    // build the sql  if we know the column names
                    if ((columnName == null) || (denomColumnName == null)) {
                        // Both columns must be mapped. Otherwise the caller stores 0 for this
                        // statistic.
                        return null;
                    }
                    // For example, "SELECT SUM(a) /SUM(b) FROM ...", where a and b are the columns
                    // mapped to the name with "2" and "3" appended.
                    query.append(SQL_FUNCTION_TOTAL).append("(").append(columnName).append(") /");
                    query.append(SQL_FUNCTION_TOTAL).append("(").append(denomColumnName).append(")");
                } else {
                    columnName = (String) columnMappings_.get(fullStatName + subField);
                    if (columnName == null) // Column name hasn't been found
                    {
                        return null;
                    }
                    query.append(SQL_FUNCTION_AVERAGE).append("(").append(columnName).append(
                            ")");
                }
            } else {

                // use indicated sub stat
                columnName = (String) columnMappings_.get(fullStatName + subField);
                if (columnName == null) // Column name hasn't been found
                {
                    return null;
                }

                // The accepted names are "AVERAGE" and "TOTAL" plus the MAX, MIN and COUNT
                // constants. Any other name yields no query.
                if (function.equals(SQL_FUNCTION_MAX)) {
                    query.append(SQL_FUNCTION_MAX).append("(").append(columnName).append(")");
                } else if (function.equals(SQL_FUNCTION_MIN)) {
                    query.append(SQL_FUNCTION_MIN).append("(").append(columnName).append(")");
                } else if (function.equals(SQL_FUNCTION_COUNT)) {
                    // counts are stored as ints per row, so they are combined with a sum
                    query.append(SQL_FUNCTION_TOTAL).append("(").append(columnName).append(")");
                } else if (function.equals("TOTAL")) {
                    query.append(SQL_FUNCTION_TOTAL).append("(").append(columnName).append(")");
                } else // No acceptable function is defined
                {
                    return null;
                }
            }
            query.append(queryStart);
            return query.toString();
        } else {
            return null;
        }

    }

}
