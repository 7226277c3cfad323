/*
 * Holds one JDBC connection that is opened on first use and dropped after most failures, so the
 * next call opens a fresh one. Each execute and prepare method calls openConnection when the
 * connection is null. Most SQLExceptions go through handleFailure, which logs a disconnect event
 * with the driver's error code, or a negative code chosen by the caller when that is 0, and then
 * calls closeConnection. executeUpdate and executeQuery first close the previous query statement
 * through flush, and make one pass, or two when the JdbcService passed to setService reports
 * itself mirrored. Only releaseLocks, rollbackWork and commitWork are synchronized.
 */
package net.rim.shared.service.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.MDSType;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.core.ObjectPoolException;
import net.rim.shared.service.monitor.OperationResult;
import net.rim.shared.service.monitor.ServiceType;
import net.rim.shared.service.status.HealthMonitor;

/**
 * Wraps one lazily opened JDBC connection. The statement field belongs to executeQuery and is
 * closed by flush at the start of the next execute call or on close. setService must run before
 * any connection is opened, because openConnection and closeConnection dereference listener.
 */
public class JdbcSession2 implements JdbcSession {
    /**
     * Built from the shared counter in both constructors; toString returns it, and the connect and
     * disconnect log lines include it.
     */
    private final String sessionName;
    /**
     * Shared by all sessions, so every session name is unique within the process, e.g.
     * JDBCSession-1, JDBCSession-2.
     */
    protected static AtomicInteger sessionCounter = new AtomicInteger(0);
    /**
     * Null means no open connection. openConnection sets it and closeConnection clears it, and
     * every execute and prepare method checks it for null to decide whether to reopen.
     */
    private Connection connection;
    /**
     * Set by initialize and reconfigure and returned by getProperties. openConnection reads
     * connectionProperties, not this field.
     */
    private java.util.Properties properties;
    private Statement statement = null;
    /**
     * Only stored by setPooled and returned by isPooled. Nothing else in this class reads it.
     */
    private boolean pooled;
    String url;
    String userId;
    String password;
    /**
     * Null for the url/user/password constructor. When it is non-null, openConnection takes the
     * properties branch.
     */
    java.util.Properties connectionProperties;
    /**
     * Static, so only the first connection opened by any session logs database and driver details.
     */
    private static boolean metadataNotLogged = true;
    private JdbcService listener = null;
    /**
     * Set only by setService, from listener.isMirrored(). When true, openConnection makes a second
     * connect attempt, and executeUpdate and executeQuery allow two passes instead of one.
     */
    private boolean useFailover = false;
    private final int maxAttempts = 2;

    /**
     * A null password becomes "", so a non-null user always takes the url/user/password branch in
     * openConnection.
     */
    JdbcSession2(String url, String user, String password) {
        this.url = url;
        this.userId = user;
        // Example: user "app" with a null password stores "" here, so the first openConnection
        // condition holds and DriverManager.getConnection(url, "app", "") is used.
        this.password = password == null ? "" : password;
        this.connectionProperties = null;
        this.sessionName = "JDBCSession-" + sessionCounter.incrementAndGet();
    }

    /**
     * userId and password stay null so openConnection uses the properties branch, or the bare url
     * when the properties are null too.
     */
    JdbcSession2(String url, java.util.Properties connectionProperties) {
        this.url = url;
        this.userId = null;
        this.password = null;
        this.connectionProperties = connectionProperties;
        this.sessionName = "JDBCSession-" + sessionCounter.incrementAndGet();
    }

    @Override
    public String getURL() {
        return this.url;
    }

    /**
     * Picks one of three DriverManager forms from the constructor fields. With failover enabled,
     * one failure is logged and the same form is tried once more. A failure without failover, or
     * on the second try, marks the database down and rethrows with the driver exception as cause.
     * A zero vendor code is replaced by a per-call-site negative code: -2 here, -1 after the
     * failover retry.
     */
    void openConnection() throws SQLException {
        // Branch order matters. User and password win only when no properties were given, so a
        // session built with properties always passes them to the driver.
        try {
            if ((this.userId != null) && (this.password != null) && (this.connectionProperties == null)) {
                if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                    SharedLogger.log(LogService.LEVEL_ALL, "Getting db connection. using url/user/pwd");
                }
                this.connection = DriverManager.getConnection(this.url, this.userId, this.password);
            } else if (this.connectionProperties != null) {
                if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                    SharedLogger.log(LogService.LEVEL_ALL, "Getting db connection. using url/conProp");
                }
                this.connection = DriverManager.getConnection(this.url, this.connectionProperties);
            } else {
                if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                    SharedLogger.log(LogService.LEVEL_ALL, "Getting db connection. using url");
                }
                this.connection = DriverManager.getConnection(this.url);
            }
            // Throws NullPointerException if setService has not been called.
            this.listener.incrementActiveCount();
            // This success event, the active-count increment and the health report run only when
            // the first attempt succeeds. The failover branch below logs only its own debug line
            // on success.
            StatisticsLogger.logConnectionEvents(ServiceType.DB, this.url, OperationResult.SUCCESS, 0, null);
            if (MDSMode.isBES()) {
                HealthMonitor.getInstance().connect("DB_WORKING_STR", 0, 1);
            }
        } catch (SQLException se) {
            if (!this.useFailover) {
                StatisticsLogger.logConnectionEvents(ServiceType.DB, this.url, OperationResult.DISCONNECTED, se.getErrorCode() != 0 ? se.getErrorCode() : -2, null);
                if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                    SharedLogger.log(LogService.LEVEL_ALL, "Attempt to get db connection - NOT OK. Exception : [" + se.toString() + "]");
                }
                if (MDSMode.isBES()) {
                    HealthMonitor.getInstance().connect("DB_WORKING_STR", 0, 0);
                }
                // SQLException(Throwable) leaves the new exception with error code 0 and a null
                // SQLState. A caller such as executeUpdate therefore sees code 0 and replaces it
                // with its own code, e.g. -3. It also sees no SQLSTATE 23000, so it always calls
                // handleFailure.
                throw new SQLException(se);
            } else {
                // with failover enabled, try once more before giving up
                SharedLogger.log(LogService.LEVEL_INFO, "Connection to principal database server failed. Will try to reconnect. Exception : [" + se.toString() + "]");
                // The retry runs the same three-way branch choice as the first attempt, so it
                // reaches the same url with the same credentials.
                try {
                    if ((this.userId != null) && (this.password != null) && (this.connectionProperties == null)) {
                        if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                            SharedLogger.log(LogService.LEVEL_ALL, "Getting db connection. using url/user/pwd");
                        }
                        this.connection = DriverManager.getConnection(this.url, this.userId, this.password);
                    } else if (this.connectionProperties != null) {
                        if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                            SharedLogger.log(LogService.LEVEL_ALL, "Getting db connection. using url/conProp");
                        }
                        this.connection = DriverManager.getConnection(this.url, this.connectionProperties);
                    } else {
                        if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                            SharedLogger.log(LogService.LEVEL_ALL, "Getting db connection. using url");
                        }
                        this.connection = DriverManager.getConnection(this.url);
                    }
                    if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                        SharedLogger.log(LogService.LEVEL_ALL, "Second attempt to get db connection - OK ");
                    }
                } catch (SQLException ex) {
                    StatisticsLogger.logConnectionEvents(ServiceType.DB, this.url, OperationResult.DISCONNECTED, ex.getErrorCode() != 0 ? ex.getErrorCode() : -1, null);

                    if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                        SharedLogger.log(LogService.LEVEL_ALL, "Second attempt to get db connection failed. Exception : " + ex.toString() + "]");
                    }
                    if (MDSMode.isBES()) {
                        HealthMonitor.getInstance().connect("DB_WORKING_STR", 0, 0);
                    }
                    // Wrapped the same way as the first failure, so callers see error code 0 and a
                    // null SQLState here too.
                    throw new SQLException(ex);
                }
            }
        }

        // RELAY mode logs the session name and any Oracle timeouts. Other modes log a localized
        // message.
        if (MDSMode.isRELAY()) {
            StringBuilder msg = new StringBuilder();
            // The ReadTimeout entry below appends its opening bracket with no closing one, so the
            // logged text reads as it stands.
            msg.append(SharedLogger.logPrefix).append(this.sessionName).append(" connected to database ");
            if (this.connectionProperties != null) {
                if (this.connectionProperties.containsKey("oracle.jdbc.ReadTimeout")) {
                    msg.append(" oracle.jdbc.ReadTimeout=[").append(this.connectionProperties.getProperty("oracle.jdbc.ReadTimeout"));
                }
                if (this.connectionProperties.containsKey("oracle.jdbc.LoginTimeout")) {
                    msg.append(" oracle.jdbc.LoginTimeout=[").append(this.connectionProperties.getProperty("oracle.jdbc.LoginTimeout")).append("]");
                }
            }
            SharedLogger.log(LogService.LEVEL_DEBUG, msg);
        } else {
            SharedLogger.log(LogService.LEVEL_FATAL, MDSType.getType().toString() + " " + SharedLogger.getResource("EV_MDS_CONN_DB"));
        }

        // database and driver details are logged only for the first connection
        if (metadataNotLogged) {
            // Reached only after a connection was set by one of the attempts above, so getMetaData
            // has a connection to query.
            DatabaseMetaData metaData = this.connection.getMetaData();
            SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("JDBC_DATABASE_PRODUCT") + " " + metaData.getDatabaseProductName() + " " + metaData.getDatabaseProductVersion());
            SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("JDBC_DRIVER") + " " + metaData.getDriverName() + " " + metaData.getDriverVersion());
            SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("JDBC_URL") + " " + this.url);
            metadataNotLogged = false;
        }

        // Records the url as the current connection status. close and handleFailure overwrite it
        // with the disconnect resource string.
        StatisticsLogger.setStatusVariable("DatabaseConnections", this.url);
    }

    @Override
    public void initialize(java.util.Properties props) {
        this.properties = props;
    }

    @Override
    public void reconfigure(java.util.Properties props) {
        this.properties = props;
    }

    @Override
    public java.util.Properties getProperties() {
        return this.properties;
    }

    @Override
    public synchronized void releaseLocks() throws SQLException {
        // Opens the connection on demand, then turns auto-commit off so the following statements
        // run in one transaction.
        if (this.connection == null) {
            openConnection();
        }

        // openConnection either sets the connection or throws, so after a successful open this
        // check passes.
        if (this.connection != null) {
            this.connection.setAutoCommit(false);
        }
    }

    @Override
    public synchronized void rollbackWork() throws SQLException {
        // Returns quietly when no connection has been opened.
        if (this.connection == null) {
            return;
        }

        this.connection.commit();
        this.connection.setAutoCommit(true);
    }

    @Override
    public synchronized void commitWork() throws SQLException {
        // Returns quietly when no connection has been opened.
        if (this.connection == null) {
            return;
        }

        this.connection.rollback();
        this.connection.setAutoCommit(true);
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        // Declared outside the loop, so the finally block can close whichever statement the
        // current pass created.
        Statement st = null;
        int ret = 0;
        boolean finished = false;
        int iRetryCount = 0;

        // one attempt, or two when failover is enabled
        while ((iRetryCount < (this.useFailover ? 2 : 1)) && (!finished)) {
            iRetryCount++;
            // Closes any statement still held from an earlier executeQuery, which also closes the
            // ResultSet that call returned.
            flush();
            try {
                if (this.connection == null) {
                    if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                        SharedLogger.log(LogService.LEVEL_ALL, "Reinitialize DB con");
                    }
                    // Any SQLException from here, including a failed reconnect, is caught below
                    // and counts as one pass.
                    openConnection();
                }

                if (this.connection != null) {
                    st = this.connection.createStatement();
                    if (st != null) {
                        ret = st.executeUpdate(sql);
                        if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                            SharedLogger.log(LogService.LEVEL_ALL, Thread.currentThread().getName() + ": executeUpdate : " + ret + "(s) affected ");
                            SharedLogger.log(LogService.LEVEL_ALL, "Total Memory:" + Runtime.getRuntime().totalMemory() / 1000L + "kb");
                            SharedLogger.log(LogService.LEVEL_ALL, "Free Memory:" + Runtime.getRuntime().freeMemory() / 1000L + "kb");
                        }
                        finished = true;
                    } else {
                        if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                            SharedLogger.log(LogService.LEVEL_ALL, "statement == null. Throwing exception");
                        }
                        throw new SQLException(SharedLogger.getResource("JDBC_CONN"));
                    }
                }

            } catch (SQLException sqle) {
                if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                    SharedLogger.log(LogService.LEVEL_ALL, "SQLException : " + sqle.toString() + "]");
                }
                // integrity constraint violations do not drop the connection
                if (!"23000".equals(sqle.getSQLState())) {
                    // Example: a driver code of 0 is logged as -3, while a nonzero code such as 7
                    // is passed through unchanged.
                    handleFailure(sqle.getErrorCode() != 0 ? sqle.getErrorCode() : -3, sqle.getMessage());
                }
                // A failure on the last allowed pass is rethrown. A failure on an earlier pass is
                // swallowed and the loop tries again.
                if (iRetryCount >= (this.useFailover ? 2 : 1)) {
                    if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                        SharedLogger.log(LogService.LEVEL_ALL, "QUIT executeUpdate. iRetryCount : [" + iRetryCount + "]. MAX_SQL_ATTEMPTS : [" + 2 + "]. sqle : [" + sqle.toString() + "], useJDBCFailoverBool : [" + this.useFailover + "]");
                    }
                    throw sqle;
                }
            } finally {
                // Runs after every pass, so a statement is never carried into the next pass.
                try {
                    if (st != null) {
                        st.close();
                    }
                } catch (Throwable th) {
                }
            }
        }
        // Returns the update count from the successful pass. A failed final pass has already
        // thrown.
        return ret;
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        // Set only on a successful pass, which also sets finished. The loop therefore ends with
        // either a ResultSet or no result.
        ResultSet rs = null;

        boolean finished = false;
        int iRetryCount = 0;

        // one attempt, or two when failover is enabled
        while ((iRetryCount < (this.useFailover ? 2 : 1)) && (!finished)) {
            iRetryCount++;
            // Closes the previous query's statement, and with it the ResultSet that query
            // returned, before this pass creates a new one.
            flush();
            try {
                if (this.connection == null) {
                    if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                        SharedLogger.log(LogService.LEVEL_ALL, "Reinitialize DB con");
                    }
                    openConnection();
                }

                // openConnection either sets the connection or throws. A pass that reaches the
                // else branch has a connection.
                if (this.connection == null) {
                    if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                        SharedLogger.log(LogService.LEVEL_ALL, "conntion is null. ");
                    }
                } else {
                    // Kept in a field, not closed here, because closing a Statement closes its
                    // ResultSet. The returned ResultSet stays usable until the next flush.
                    statement = this.connection.createStatement();
                    if (statement != null) {
                        rs = statement.executeQuery(sql);
                        if (SharedLogger.isEnabled(LogService.LEVEL_ALL)) {
                            SharedLogger.log(LogService.LEVEL_ALL, Thread.currentThread().getName() + ": executeQuery");
                            SharedLogger.log(LogService.LEVEL_ALL, "Total Memory:" + Runtime.getRuntime().totalMemory() / 1000L + "kb");
                            SharedLogger.log(LogService.LEVEL_ALL, "Free Memory:" + Runtime.getRuntime().freeMemory() / 1000L + "kb");
                        }
                        finished = true;
                    } else {
                        if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                            SharedLogger.log(LogService.LEVEL_ALL, "statement == null. Throwing exception");
                        }
                        throw new SQLException(SharedLogger.getResource("JDBC_CONN"));
                    }
                }
            } catch (SQLException sqle) {
                try {
                    if (SharedLogger.isEnabled(LogService.LEVEL_ALL)) {
                        SharedLogger.log(LogService.LEVEL_ALL, "SQLException : " + sqle.toString() + "]");
                    }
                    if (rs != null) {
                        closeResultSet(rs);
                    }
                } catch (SQLException se) {
                }
                // Every query error drops the connection, including SQLSTATE 23000, unlike
                // executeUpdate.
                handleFailure(sqle.getErrorCode() != 0 ? sqle.getErrorCode() : -4, sqle.getMessage());
                // The limit here is the fixed 2, not the failover-dependent loop bound. Without
                // failover the loop runs once, so a failure on iRetryCount 1 is not rethrown here.
                // The caller instead gets the generic exception thrown after the loop.
                if (iRetryCount >= 2) {
                    if (SharedLogger.isEnabled(LogService.LEVEL_ALL)) {
                        SharedLogger.log(LogService.LEVEL_ALL, "QUIT executeUpdate. iRetryCount : [" + iRetryCount + "]. MAX_SQL_ATTEMPTS : [" + 2 + "]. sqle : [" + sqle.toString() + "], useJDBCFailoverBool : [" + this.useFailover + "]");
                    }
                    throw sqle;
                }
            }
        }
        // rs is null only when every pass failed without the exception being rethrown.
        if (null != rs) {
            return rs;
        } else {
            if (SharedLogger.isEnabled(LogService.LEVEL_ALL)) {
                SharedLogger.log(LogService.LEVEL_ALL, "QUIT executeQuery. SQL execute query failed after " + 2 + " attempts");
            }
            // The message names 2 attempts even when failover is off and only one pass ran. The
            // driver's exception is not attached as a cause.
            throw new SQLException("SQL execute query failed after " + 2 + " attempts.");
        }
    }

    @Override
    public int executeUpdatePrepared(PreparedStatement preparedStatement) throws SQLException {
        int iRetryCount = 0;
        try {
            // A null statement is turned into a SQLException with code 0 and a null SQLState. It
            // is then logged as -5 and closes the connection.
            if (preparedStatement == null) {
                throw new SQLException("PreparedStatement is null");
            }

            // Runs on whatever connection the statement was prepared on. This method never opens
            // or reopens the connection itself.
            return preparedStatement.executeUpdate();
        } catch (SQLException sqle) {
            // Integrity constraint violations keep the connection open, as in executeUpdate.
            if (!"23000".equals(sqle.getSQLState())) {
                handleFailure(sqle.getErrorCode() != 0 ? sqle.getErrorCode() : -5, sqle.getMessage());
            }
            throw sqle;
        }
    }

    @Override
    public ResultSet executeQueryPrepared(PreparedStatement preparedStatement) throws SQLException {
        try {
            if (preparedStatement == null) {
                throw new SQLException("PreparedStatement is null");
            }

            return preparedStatement.executeQuery();
        } catch (SQLException sqle) {
            // No SQLSTATE 23000 exception applies here. Every failure, including a null statement,
            // closes the connection with code -4 when the driver reports 0.
            handleFailure(sqle.getErrorCode() != 0 ? sqle.getErrorCode() : -4, sqle.getMessage());
            throw sqle;
        }
    }

    @Override
    public int executeCallable(CallableStatement callStatement) throws SQLException {
        int iRetryCount = 0;
        try {
            if (callStatement == null) {
                throw new SQLException("CallableStatement is null");
            }

            return callStatement.executeUpdate();
        } catch (SQLException sqle) {
            // Every failure closes the connection here too, including 23000. A driver code of 0 or
            // a null statement is logged as -5.
            handleFailure(sqle.getErrorCode() != 0 ? sqle.getErrorCode() : -5, sqle.getMessage());
            throw sqle;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        // Opens the connection on demand. Any failure closes it, with code -6 when the driver
        // reports 0.
        try {
            if (this.connection == null) {
                openConnection();
            }
            if (this.connection == null) {
                throw new SQLException("No JDBC Conection");
            }
            // The returned statement is owned by the caller. It is not stored in the statement
            // field, so flush and closeConnection leave it open.
            return this.connection.prepareStatement(sql);
        } catch (SQLException sqle) {
            handleFailure(sqle.getErrorCode() != 0 ? sqle.getErrorCode() : -6, sqle.getMessage());
            throw sqle;
        }
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        try {
            if (this.connection == null) {
                openConnection();
            }
            if (this.connection == null) {
                throw new SQLException("No JDBC Conection");
            }
            // Failures, including a reconnect failure from openConnection, are logged with -6 when
            // the driver reports 0, as in prepareStatement.
            return this.connection.prepareCall(sql);
        } catch (SQLException sqle) {
            handleFailure(sqle.getErrorCode() != 0 ? sqle.getErrorCode() : -6, sqle.getMessage());
            throw sqle;
        }
    }

    @Override
    public void flush() {
        try {
            if (this.statement != null) {
                this.statement.close();
            }
        } catch (SQLException e) {
        } finally {
            // Cleared in finally, so a close that throws still leaves no statement for a later
            // flush to close again.
            this.statement = null;
        }
    }

    @Override
    public void close() {
        // Runs whether or not a connection is open, so closing an unopened session still logs a
        // disconnect with code 0. A null url is logged as "".
        StatisticsLogger.setStatusVariable("DatabaseConnections", SharedLogger.getResource("EV_MDS_DISC_DB"));
        StatisticsLogger.logEvent("EV_MDS_DISC_DB", new String[0]);
        StatisticsLogger.logConnectionEvents(ServiceType.DB, this.url == null ? "" : this.url, OperationResult.DISCONNECTED, 0, null);
        closeConnection();
    }

    /**
     * Logs the error code and reason, then drops the connection so the next call reopens it.
     */
    public void handleFailure(int reason, String arg) {
        // The status and event are logged before the connection is closed. They are logged even
        // when no connection is held, e.g. after a failed openConnection.
        StatisticsLogger.setStatusVariable("DatabaseConnections", SharedLogger.getResource("EV_MDS_DISC_DB"));
        StatisticsLogger.logEvent("EV_MDS_DISC_DB", new String[]{"errCode=" + reason, "errReason=" + (arg != null ? arg : "")});
        StatisticsLogger.logConnectionEvents(ServiceType.DB, this.url == null ? "" : this.url, OperationResult.DISCONNECTED, reason, arg);
        closeConnection();
    }

    /**
     * Always flushes. Everything else happens only when a connection is held. Errors while ending
     * the transaction or closing are ignored, so connection is always cleared and the active count
     * is decremented once.
     */
    public void closeConnection() {
        // Runs first, so the statement from executeQuery is closed before its connection.
        flush();
        if (this.connection != null) {
            try {
                // Auto-commit is off only after releaseLocks. commitWork ends that transaction and
                // turns auto-commit back on before the connection closes.
                if (!this.connection.getAutoCommit()) {
                    commitWork();
                }
            } catch (Throwable e) {
            }

            try {
                this.connection.close();
            } catch (Throwable th) {
            }

            this.connection = null;
            // Runs only when a connection was held. This line throws NullPointerException if
            // setService was never called.
            this.listener.decrementActiveCount();
            SharedLogger.log(LogService.LEVEL_DEBUG, new StringBuilder().append(SharedLogger.logPrefix).append(this.sessionName).append(" disconnected from database"));
        }
    }

    @Override
    public void dispose() throws ObjectPoolException {
        try {
            // close declares no checked exception, so only a runtime failure reaches this catch.
            // An example is the NullPointerException from a missing listener.
            close();
        } catch (Exception e) {
            throw new ObjectPoolException(e);
        }
    }

    @Override
    public void setPooled(boolean state) {
        this.pooled = state;
    }

    @Override
    public boolean isPooled() {
        return this.pooled;
    }

    @Override
    public boolean isClosed() throws SQLException {
        try {
            // A session whose connection was never opened, or was dropped by handleFailure,
            // reports closed without asking the driver.
            if (this.connection == null) {
                return true;
            }

            return this.connection.isClosed();
        } catch (SQLException e) {
            throw e;
        }
    }

    @Override
    public void closeResultSet(ResultSet resultSet) throws SQLException {
        // A null ResultSet is ignored. Otherwise every remaining row is read with next() before
        // close.
        if (resultSet != null) {
            while (resultSet.next());
            resultSet.close();
        }
    }

    @Override
    public void setService(JdbcService listener) {
        this.listener = listener;
        // listener must be non-null here. This call fixes the failover behavior for every later
        // connect and execute call on this session.
        this.useFailover = listener.isMirrored();
    }

    @Override
    public String toString() {
        return this.sessionName;
    }
}
