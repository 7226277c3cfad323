package net.rim.shared.service.jdbc;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import net.rim.shared.management.ManagedObject;

/** The <code>JDBCSession</code> interface provides access to a connection of a
 * particular <code>JDBCService</code>. A new transaction can be started
 * by calling beginTransaction() and ended by calling commitTransaction() or
 * rollbackTransaction().
 * 
 * @see net.rim.shared.service.jdbc.JDBCService
 */
public interface JDBCSession extends ManagedObject {

    /** Closes this session.
     * 
     * @throws SQLException
     */
    void close() throws SQLException;

    /** Rollback the transaction started by a call to <code>beginTransaction()</code>.
     * 
     * @throws SQLException
     */
    void rollbackTransaction() throws SQLException;

    /** Commit the transaction started by a call to <code>beginTransaction()</code>.
     * 
     * @throws SQLException
     */
    void commitTransaction() throws SQLException;

    /** Marks the beginning of a transaction on this session.
     * 
     * @throws SQLException
     */
    void beginTransaction() throws SQLException;

    /** Executes the SQL statement that is passed in as the argument.
     * 
     * @param aStatement The SQL statement to be executed.
     * @param aReturnCount true if the method will return a meaningful result, false if the 
     *      return value can be ignored. 
     * @return The result of the SQL operation.
     * @throws SQLException
     */
    ResultSet execute(String aStatement, boolean aReturnCount) throws SQLException;

    /** Executes the SQL statement that is passed in as the argument.
     * 
     * @param aStatement The SQL statement to be executed.
     * @return Either the row count for <code>INSERT</code>, <code>UPDATE</code> or
     *      <code>DELETE</code> statements, or 0 for SQL statements that return nothing.
     * @throws SQLException 
     */
    int executeUpdate(String aStatement) throws SQLException;

    /** 
     * Creates a precompiled version of the SQL statement passed in as an argument.
     */
    PreparedStatement prepareStatement(String aStatement) throws SQLException;

    /** Creates a statement on the associated connection. 
     * 
     * @return The statement.
     * @throws SQLException
     */
    Statement createStatement() throws SQLException;

    /** Creates a CallableStatement instance, for calling a stored procedure. 
     * 
     * @param aStatement The stored procedure call to be executed.
     * @return The stored procedure call to be executed.
     * @throws SQLException
     */
    CallableStatement prepareCall(String aStatement) throws SQLException;

    /** Flag used to determine whether this session is marked as "priority"
     * 
     * @return True if this session is a "priority" session.
     */
    boolean isPriority();

    /** Sets whether this is a "priority" session.
     * 
     * @param isPriority True if this session is a "priority" session.
     */
    void setPriority(boolean isPriority);

    /** This method will verify whether or not the underlying connection is still open.
     * 
     * @return True if the connection is closed.
     * @throws SQLException
     */
    boolean isClosed() throws SQLException;
}
