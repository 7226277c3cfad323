/*
 * Wraps one pooled database session that takes its java.sql.Connection lazily from the named data
 * source of a JdbcPoolService and gives it back whenever it is flushed or closed. ensureConnection
 * fetches the connection on first use, and with mirrored failover enabled through setService it
 * tries a second time. executeUpdate closes its statement and connection after every attempt,
 * while executeQuery and the prepare methods leave them open so the caller can still use the
 * returned objects. Every SQL failure path except integrity violations goes through
 * handleSqlError, which records a disconnect and calls closeResources to roll back and release the
 * connection, so the next call reconnects.
 */
package net.rim.shared.service.jdbc2;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.core.ObjectPoolException;
import net.rim.shared.service.jdbc.JdbcService;
import net.rim.shared.service.jdbc.JdbcSession;
import net.rim.shared.service.monitor.OperationResult;
import net.rim.shared.service.monitor.ServiceType;
import net.rim.shared.service.status.HealthMonitor;

/**
 * Pooled JDBC session that obtains its connections from a named data source of
 * the owning JdbcPoolService.
 */
public class JdbcConnection implements JdbcSession {
    /**
     * Reassigned by setService. Supplies the data source on each getConnection and the active and
     * available counts for pool logging.
     */
    private JdbcPoolService connectionManager;
    /**
     * Stored by initialize and reconfigure and only handed back by getProperties. No connection
     * logic reads it.
     */
    private Properties properties;
    private final String url;
    private final String dataSourceName;
    /**
     * Null means no connection is held. ensureConnection fills it, and flush and closeResources
     * close it and set it back to null.
     */
    private Connection connection;
    /**
     * Holds the statement of the current executeUpdate or executeQuery call so that flush or
     * closeResources can close it later.
     */
    private Statement statement = null;
    private boolean pooled = true;
    /**
     * Copied from service.isMirrored() in setService. When true, ensureConnection makes a second
     * connect attempt and executeUpdate and executeQuery allow maxSqlAttempts tries.
     */
    private boolean useJdbcFailover = false;
    private final int maxSqlAttempts = 2;

    /**
     * Only the service, URL and data source name are kept. No connection is opened until
     * ensureConnection runs.
     */
    JdbcConnection(JdbcPoolService mgr, String connectUrl, String dataSourceName, String userName, String password) {
        connectionManager = mgr;
        this.url = connectUrl;
        this.dataSourceName = dataSourceName;
    }

    @Override
    public String getURL() {
        return url;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    @Override
    public void setService(JdbcService service) {
        // The service must be a JdbcPoolService, or the cast throws ClassCastException.
        this.connectionManager = (JdbcPoolService) service;
        this.useJdbcFailover = service.isMirrored();
    }

    /**
     * Returns at once while a connection is held. Otherwise it calls getConnection and records
     * success statistics, or it records a DISCONNECTED event and throws a new SQLException whose
     * cause is the driver error.
     */
    void ensureConnection() throws SQLException {
        // If we have a connection already then return.
        if (connection != null) {
            return;
        }
        // attempt to connect to the principal database
        try {
            connection = getConnection();
            StatisticsLogger.logConnectionEvents(ServiceType.DB, url, OperationResult.SUCCESS, 0, null);
            if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                SharedLogger.log(LogService.LEVEL_ALL, "Attempt to get db connection - OK ");
            }
            if (MDSMode.isBES()) {
                HealthMonitor.getInstance().connect("DB_WORKING_STR", 0, 1);
            }

        } catch (SQLException ex) {
            if (!useJdbcFailover) {
                // A driver error code of 0 is replaced by -2, so that a failed first attempt
                // without failover can be told apart from a failed second attempt, which uses -1.
                StatisticsLogger.logConnectionEvents(ServiceType.DB, url, OperationResult.DISCONNECTED,
                        ex.getErrorCode() != 0 ? ex.getErrorCode() : -2, null);
                if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                    SharedLogger.log(LogService.LEVEL_ALL, "Attempt to get db connection - NOT OK. Exception : [" + ex.toString() + "]");
                }

                if (MDSMode.isBES()) {
                    HealthMonitor.getInstance().connect("DB_WORKING_STR", 0, 0);
                }
                // Wrapping the driver error keeps it reachable as the cause of the exception the
                // caller receives.
                throw new SQLException(ex);
            } else {
                // Retry once when JDBC failover is used.
                SharedLogger.log(LogService.LEVEL_INFO,
                        "Connection to principal database server failed. Will try to reconnect. Exception : [" + ex.toString() + "]");

                try {
                    // Unlike the first attempt, a success here records no connection statistics
                    // and no health status.
                    connection = getConnection();
                    if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                        SharedLogger.log(LogService.LEVEL_ALL, "Second attempt to get db connection - OK ");
                    }
                } catch (SQLException ex2) {
                    StatisticsLogger.logConnectionEvents(ServiceType.DB, url, OperationResult.DISCONNECTED,
                            ex2.getErrorCode() != 0 ? ex2.getErrorCode() : -1, null);

                    if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                        SharedLogger.log(LogService.LEVEL_ALL, "Second attempt to get db connection failed. Exception : " + ex2.toString() + "]");
                    }

                    if (MDSMode.isBES()) {
                        HealthMonitor.getInstance().connect("DB_WORKING_STR", 0, 0);
                    }

                    throw new SQLException(ex2);
                }
            }
        }

        // Reached only after a connection is held, whether on the first or the second attempt.
        if (SharedLogger.isEnabled(LogService.LEVEL_ALL)) {
            logPoolStatus("initConnection(): ");
        }
    }

    @Override
    public void initialize(Properties props) {
        properties = props;
    }

    @Override
    public void reconfigure(Properties props) {
        properties = props;
    }

    @Override
    public Properties getProperties() {
        return properties;
    }

    /*
     * From JdbcSession
     */
    @Override
    public synchronized void releaseLocks() throws SQLException {
        // Starts a manual transaction by getting a connection if needed and turning auto-commit
        // off. commitWork or rollbackWork turn auto-commit back on.
        if (connection == null) {
            ensureConnection();
        }
        if (connection != null) {
            connection.setAutoCommit(false);
        }
    }

    /*
     * From JdbcSession
     */
    @Override
    public synchronized void commitWork() throws SQLException {
        // With no connection there is nothing to commit, so the method returns quietly instead of
        // throwing.
        if (connection == null) {
            return;
        }
        connection.commit();
        connection.setAutoCommit(true);
    }

    /*
     * From JdbcSession
     */
    @Override
    public synchronized void rollbackWork() throws SQLException {
        if (connection == null) {
            return;
        }
        connection.rollback();
        connection.setAutoCommit(true);
    }

    /*
     * From JdbcSession
     */
    @Override
    public int executeUpdate(String query) throws SQLException {
        // Each attempt takes a fresh connection, runs the update and, in the finally block,
        // flushes, so the connection goes back to the pool even on success. For example, with
        // failover on and a first failure, iRetryCount is 1, which is below 2, so the loop tries
        // once more and rethrows only if the second attempt also fails.
        int returnVal = 0;
        int iRetryCount = 0;
        boolean retry = true;
        // either 2 or 1 depending on whether JDBC failover is used
        int maxRetries = (useJdbcFailover) ? maxSqlAttempts : 1;

        while (iRetryCount < maxRetries && retry) {
            iRetryCount++;
            try {
                ensureConnection();
                statement = connection.createStatement();

                if (statement == null) {
                    if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                        SharedLogger.log(LogService.LEVEL_ALL, "statement == null. Throwing exception");
                    }

                    throw new java.sql.SQLException(SharedLogger.getResource("JDBC_CONN"));
                }
                returnVal = statement.executeUpdate(query);

                if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                    SharedLogger.log(LogService.LEVEL_ALL, Thread.currentThread().getName() + ": executeUpdate : " + returnVal + "(s) affected ");
                    SharedLogger.log(LogService.LEVEL_ALL, "Total Memory:" + (Runtime.getRuntime().totalMemory() / 1000L) + "kb");
                    SharedLogger.log(LogService.LEVEL_ALL, "Free Memory:" + (Runtime.getRuntime().freeMemory() / 1000L) + "kb");
                }

                retry = false;
            } catch (SQLException ex) {

                if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                    SharedLogger.log(LogService.LEVEL_ALL, "SQLException : " + ex.toString() + "]");
                }

                // SQLState 23000 is the standard integrity-constraint-violation class. Such errors
                // skip handleSqlError, so no disconnect is recorded for them, though the exception
                // is still rethrown on the last attempt.
                if (!"23000".equals(ex.getSQLState())) {
                    handleSqlError(ex.getErrorCode() != 0 ? ex.getErrorCode() : -3, ex.getMessage());

                }
                // Rethrows once the last allowed attempt has failed.
                if (iRetryCount >= maxRetries) {
                    if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                        SharedLogger.log(LogService.LEVEL_ALL, "QUIT executeUpdate. iRetryCount : [" + iRetryCount + "]. MAX_SQL_ATTEMPTS : [" + maxSqlAttempts
                                + "]. sqle : [" + ex.toString() + "], useJDBCFailoverBool : [" + useJdbcFailover + "]");
                    }
                    throw (ex);
                }
            } finally {
                // Runs after both success and failure, so the statement and connection of this
                // attempt are always released before the next try or the return.
                flush();
            }
        }
        return returnVal;
    }

    /*
     * From JdbcSession
     */
    @Override
    public ResultSet executeQuery(String query) throws SQLException {
        // Unlike executeUpdate there is no flush here. The statement and connection stay open
        // because the returned ResultSet reads through them, and flush or close must release them
        // later.
        ResultSet rs = null;
        int iRetryCount = 0;
        boolean retry = true;
        // either 2 or 1 depending on whether JDBC failover is used
        int maxRetries = (useJdbcFailover) ? maxSqlAttempts : 1;

        while (iRetryCount < maxRetries && retry) {
            iRetryCount++;
            try {
                ensureConnection();
                statement = connection.createStatement();

                if (statement == null) {
                    if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                        SharedLogger.log(LogService.LEVEL_ALL, "statement == null. Throwing exception");
                    }

                    throw new java.sql.SQLException(SharedLogger.getResource("JDBC_CONN"));
                }
                rs = statement.executeQuery(query);

                if (SharedLogger.isEnabled(LogService.LEVEL_ALL)) {
                    SharedLogger.log(LogService.LEVEL_ALL, Thread.currentThread().getName() + ": executeQuery");
                    SharedLogger.log(LogService.LEVEL_ALL, "Total Memory:" + (Runtime.getRuntime().totalMemory() / 1000L) + "kb");
                    SharedLogger.log(LogService.LEVEL_ALL, "Free Memory:" + (Runtime.getRuntime().freeMemory() / 1000L) + "kb");
                }

                retry = false;
            } catch (SQLException ex) {
                try {
                    if (SharedLogger.isEnabled(LogService.LEVEL_ALL)) {
                        SharedLogger.log(LogService.LEVEL_ALL, "SQLException : " + ex.toString() + "]");
                    }
                    if (rs != null)
                        closeResultSet(rs);
                } catch (java.sql.SQLException e) {
                }

                // Every query failure, including SQLState 23000, goes through handleSqlError,
                // which closes the statement and connection before any retry reconnects.
                handleSqlError(ex.getErrorCode() != 0 ? ex.getErrorCode() : -4, ex.getMessage());

                // The bound is maxSqlAttempts (2), not maxRetries. With failover off, the single
                // failed attempt ends the loop without rethrowing and reaches the generic
                // exception below.
                if (iRetryCount >= maxSqlAttempts) {
                    if (SharedLogger.isEnabled(LogService.LEVEL_ALL)) {
                        SharedLogger.log(LogService.LEVEL_ALL, "QUIT executeUpdate. iRetryCount : [" + iRetryCount + "]. MAX_SQL_ATTEMPTS : [" + maxSqlAttempts
                                + "]. sqle : [" + ex.toString() + "], useJDBCFailoverBool : [" + useJdbcFailover + "]");
                    }
                    throw (ex);
                }
            }
        }

        // rs stays null only when no attempt succeeded and none rethrew its error.
        if (rs != null) {
            return rs;
        } else {
            if (SharedLogger.isEnabled(LogService.LEVEL_ALL)) {
                SharedLogger.log(LogService.LEVEL_ALL, "QUIT executeQuery. SQL execute query failed after 2 attempts");
            }

            throw new java.sql.SQLException("SQL execute query failed after 2 attempts.");
        }
    }

    /*
     * From JdbcSession
     */
    @Override
    public int executeUpdatePrepared(PreparedStatement stmt) throws SQLException {
        // The caller owns stmt and must close it. This method neither creates nor closes the
        // statement.
        int returnCode = 0;
        try {
            if (stmt == null) {
                throw new java.sql.SQLException("PreparedStatement is null");
            }
            returnCode = stmt.executeUpdate();
        } catch (SQLException ex) {

            try {
                // Undoes any open manual transaction and restores auto-commit. A failure during
                // rollback is dropped so that the original error is the one thrown.
                rollbackWork();
            } catch (SQLException rollbackEx) {
            }

            if (!"23000".equals(ex.getSQLState())) {
                handleSqlError(ex.getErrorCode() != 0 ? ex.getErrorCode() : -5, ex.getMessage());

            }
            throw ex;
        }
        return returnCode;
    }

    /*
     * From JdbcSession
     */
    @Override
    public ResultSet executeQueryPrepared(PreparedStatement stmt) throws SQLException {
        // The ResultSet is returned with stmt still open. Failures are recorded as disconnects,
        // with -4 standing in for a zero error code.
        try {
            if (stmt == null) {
                throw new java.sql.SQLException("PreparedStatement is null");
            }

            return stmt.executeQuery();
        } catch (SQLException ex) {
            handleSqlError(ex.getErrorCode() != 0 ? ex.getErrorCode() : -4, ex.getMessage());
            throw ex;
        }
    }

    /*
     * From JdbcSession
     */
    @Override
    public int executeCallable(CallableStatement stmt) throws SQLException {
        int returnCode = 0;
        try {
            if (stmt == null) {
                throw new java.sql.SQLException("CallableStatement is null");
            }
            returnCode = stmt.executeUpdate();

        } catch (SQLException ex) {

            handleSqlError(ex.getErrorCode() != 0 ? ex.getErrorCode() : -5, ex.getMessage());
            throw ex;
        }
        return returnCode;
    }

    /**
     * Looks up the data source by name on every call. The finally block logs pool counts whether
     * the lookup and connect succeed or fail.
     */
    public Connection getConnection() throws SQLException {
        try {
            return connectionManager.getDataSourceByName(dataSourceName).getConnection();
        } finally {
            logPoolStatus("getConnection");
        }
    }

    /*
     * From JdbcSession
     */
    @Override
    public PreparedStatement prepareStatement(String query) throws SQLException {
        // The statement belongs to the held connection, which stays open until flush, close or an
        // error path releases it, and that closing also invalidates the statement.
        PreparedStatement stmt = null;
        try {
            ensureConnection();
            if (null == connection) {
                throw new java.sql.SQLException("No JDBC Conection");
            }
            stmt = connection.prepareStatement(query);
            return stmt;
        } catch (SQLException ex) {
            handleSqlError(ex.getErrorCode() != 0 ? ex.getErrorCode() : -6, ex.getMessage());
            throw ex;
        }
    }

    /*
     * From JdbcSession
     */
    @Override
    public CallableStatement prepareCall(String query) throws SQLException {
        CallableStatement stmt = null;

        try {
            // Checks the connection before calling ensureConnection, which makes the same check
            // itself.
            if (connection == null) {
                ensureConnection();
            }
            if (null == connection) {
                throw new java.sql.SQLException("No JDBC Conection");
            }
            stmt = connection.prepareCall(query);
            return stmt;
        } catch (SQLException ex) {
            handleSqlError(ex.getErrorCode() != 0 ? ex.getErrorCode() : -6, ex.getMessage());
            throw ex;
        }
    }

    /*
     * From JdbcSession
     */
    @Override
    public void flush() {
        // Close errors are swallowed, and the fields are set to null in finally blocks so the next
        // ensureConnection always gets a new pooled connection.
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (Throwable th) {
        } finally {
            statement = null;
        }
        try {
            if (connection != null)
                connection.close();
        } catch (Throwable th) {
        } finally {
            connection = null;
            logPoolStatus("flush()");
        }
    }

    /**
     * Reads the pool counts from connectionManager, so the service must be set before this is
     * called.
     */
    public void logPoolStatus(String methodName) {
        if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
            SharedLogger.log(LogService.LEVEL_ALL,
                    methodName + ": " + "Active Conn (" + connectionManager.getActiveCount() + ") " + "Avail Conn (" + connectionManager.getAvailableCount() + ")");
        }
    }

    /**
     * Closes resources without statistics logging.
     */
    public void closeResources() {

        // Closes in a fixed order: the statement first, then a rollback if a manual transaction is
        // open (auto-commit off) so that no locks stay held, and finally the connection.
        try {
            if (statement != null) {
                statement.close();
            }

        } catch (Throwable th) {
        } finally {
            statement = null;
        }
        try {
            // getAutoCommit can throw on a broken connection, and that error is caught below along
            // with any rollback failure.
            if (connection != null && connection.getAutoCommit() == false) {
                rollbackWork(); // Clears up any locks the connection is
                // holding.
            }
        } catch (SQLException sqle) {

        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Throwable th) {
        } finally {
            connection = null;
            logPoolStatus("closedown");
        }

    }

    /*
     * From JdbcSession
     */
    @Override
    public void close() {
        // Records a disconnect event with error code 0 and an empty URL when url is null, then
        // releases resources.
        StatisticsLogger.setStatusVariable("DatabaseConnections", SharedLogger.getResource("EV_MDS_DISC_DB"));
        StatisticsLogger.logEvent("EV_MDS_DISC_DB", new String[] {});
        StatisticsLogger.logConnectionEvents(ServiceType.DB, (null == url) ? "" : url, OperationResult.DISCONNECTED, 0, null);
        closeResources();
    }

    /*
     * Logs statistic events and closes resources.
     */
    public void handleSqlError(int errCode, String errMess) {
        // Records the error code and reason as event attributes and a DISCONNECTED statistic, then
        // closes resources. For example, errCode -3 with a null message gives the attributes
        // "errCode=-3" and "errReason=".
        StatisticsLogger.setStatusVariable("DatabaseConnections", SharedLogger.getResource("EV_MDS_DISC_DB"));
        String[] requiredAttrNames = new String[] { "errCode=" + errCode, "errReason=" + ((errMess != null) ? errMess : "") };
        StatisticsLogger.logEvent("EV_MDS_DISC_DB", requiredAttrNames);

        StatisticsLogger.logConnectionEvents(ServiceType.DB, (null == url) ? "" : url, OperationResult.DISCONNECTED, errCode, errMess);
        closeResources();
    }

    /*
     * From JdbcSession
     */
    @Override
    public void dispose() throws ObjectPoolException {
        // Any failure from close is rethrown as ObjectPoolException for the pool.
        try {
            close();
        } catch (Exception e) {
            throw new ObjectPoolException(e);
        }
    }

    @Override
    public void setPooled(boolean pooled) {
        this.pooled = pooled;
    }

    @Override
    public boolean isPooled() {
        return pooled;
    }

    /*
     * From JdbcSession
     */
    @Override
    public boolean isClosed() throws SQLException {
        // A session with no connection counts as closed, so a never-used or flushed session
        // reports true.
        if (connection == null) {
            return true;
        }
        try {
            return connection.isClosed();
        } catch (java.sql.SQLException ex) {
            throw ex;
        }
    }

    /*
     * From JdbcSession
     */
    @Override
    public void closeResultSet(ResultSet rs) throws SQLException {
        if (rs != null) {
            // Reads any remaining rows before closing the result set.
            while (rs.next()) {
            }
            rs.close();
        }
    }

}
