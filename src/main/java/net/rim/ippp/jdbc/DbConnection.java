package net.rim.ippp.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.rim.ippp.pool.ManagedObject;

/**
 * DbConnection represents a database connection.  Transaction related methods mirror those of java.sql.Connection.
 * The management section partially implements ManagedObject.
 */
public interface DbConnection extends ManagedObject {
    /**
     * Disconnect connection.
     */
    public void disconnect() throws SQLException ;
    /**
     * Close currently executing statement
     */
    public void closeStatement() throws SQLException ;
    
    /**
     * Rollback current transaction.  
     * @throws SQLException SQLException thrown by java.sql.Connection
     */
    public void rollback() throws SQLException;
    /**
     * Commit current transaction.  
     * @throws SQLException SQLException thrown by java.sql.Connection
     */
    public void commit() throws SQLException;
    /**
     * Start a new transaction.  
     * @throws SQLException SQLException thrown by java.sql.Connection
     */
    public void beginTransaction() throws SQLException ;
    /**
     * Execute update.  Most likely to be used for inserts, updates, and deletes.
     * @param sql SQL statement
     * @return Update count
     * @throws SQLException SQLException thrown by java.sql.Statement
     */
    public int executeUpdate( String sql ) throws SQLException ;
    /**
     * Execute query.  Most likely to be used for selects.
     * @param sql SQL statement
     * @return ResultSet
     * @throws SQLException SQLException thrown by java.sql.Statement
     */
    public ResultSet executeQuery(String sql) throws SQLException ;
    /**
     * Execute update using a prepared statement.
     * @param ps java.sql.PreparedStatement
     * @return Update count
     * @throws SQLException SQLException thrown by java.sql.PreparedStatement
     */
    public int executeUpdate( PreparedStatement ps ) throws SQLException ;
    /**
     * Execute query using a prepared statement.
     * @param ps java.sql.PreparedStatement
     * @return ResultSet
     * @throws SQLException SQLException thrown by java.sql.PreparedStatement
     */
    public ResultSet executeQuery( PreparedStatement ps ) throws SQLException ;
    /**
     * Prepare a statement.
     * @param sql SQL statement
     * @return PreparedStatement
     * @throws SQLException SQLException thrown by java.sql.Connection
     */
    public PreparedStatement prepareStatement( String sql ) throws SQLException ;
    /**
     * Set if this connection is considered a member of the pool or not.
     * @param value True for connected, false for disconnected
     */
    public void setConnected( boolean value ) ;
    /**
     * Check if this connection is considered a member of the pool or not.
     * @return True for connected, false for disconnected
     */
    public boolean isConnected() ;
    
    /**
     * True when no database connection is open. This differs from isConnected, which reports pool
     * membership.
     */
    public boolean isClosed() throws SQLException;
    
    /**
     * Reads any remaining rows, then closes the ResultSet. A null ResultSet is ignored.
     */
    public void closeResultSet(ResultSet rs) throws SQLException;

    
    /**
     * The service is told about connect and disconnect events. In JdbcConnection it must be set
     * before either happens, because it is used without a null check.
     */
    public void setListener(JdbcService le);
}
