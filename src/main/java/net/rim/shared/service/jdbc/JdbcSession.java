package net.rim.shared.service.jdbc;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.rim.shared.core.ManagedObject;

/**
 * This interface defines methods for managing a RIM JDBC Session.
 */
public interface JdbcSession extends ManagedObject {
  /**
   * Closes the DatabaseSession.
   * 
   */
  public void close();

  /**
   * Flushes the DatabaseSession.
   * 
   */
  public void flush();

  /**
   * Commits latest transaction.
   * 
   * @throws SQLException
   */
  public void commitWork() throws SQLException;

  /**
   * Rolls back latest transaction.
   * 
   * @throws SQLException
   */
  public void rollbackWork() throws SQLException;

  /**
   * Release locks on latest transaction.
   * 
   * @throws SQLException
   */
  public void releaseLocks() throws SQLException;

  /**
   * Executes a simple SQL statement without parameter markers.
   * 
   * @param statement The SQL statement to execute
   * @return The row count for SQL Data Manipulation Language (DML) statements
   * @throws SQLException
   */
  public int executeUpdate(String statement) throws SQLException;

  /**
   * Executes simple SQL query statement without parameter markers.
   * 
   * @param statement The SQL statement to execute
   * @return The ResultSet returned by the query.
   * @throws SQLException
   */
  public ResultSet executeQuery(String statement) throws SQLException;

  /**
   * Executes a SQL statement with parameter markers.
   * 
   * @param statement The PreparedStatement to execute
   * @return The row count for SQL DML statements
   * @throws SQLException
   */
  public int executeUpdatePrepared(PreparedStatement statement) throws SQLException;

  /**
   * Executes SQL query statement with parameter markers.
   * 
   * @param statement PreparedStatement which the ResultSet should be returned
   *          from
   * @return The ResultSet returned by the query.
   * @throws SQLException
   */
  public ResultSet executeQueryPrepared(PreparedStatement statement) throws SQLException;

  /**
   * Creates a prepared statement
   * 
   * @throws java.sql.SQLException
   * @return java.sql.PreparedStatement
   */
  public PreparedStatement prepareStatement(String statement) throws SQLException;

  /**
   * Executes a callable statement
   * 
   * @param statement The CallableStatement to execute.
   * @throws java.sql.SQLException
   * @return The row count for SQL DML statements.
   */
  public int executeCallable(CallableStatement statement) throws SQLException;

  /**
   * Creates a callable statement
   * 
   * @param sql String representing the Stored procedure.
   * @throws java.sql.SQLException
   * @return Callable statement representing the Stored procedure.
   */
  public CallableStatement prepareCall(String sql) throws SQLException;

  /**
   * Closes the specified ResultSet object.
   * 
   * @param result The ResultSet object to be released and closed.
   * @throws SQLException
   */
  public void closeResultSet(ResultSet result) throws SQLException;

  /**
   * Tells whether this is a pooled connection
   */
  public boolean isPooled();

  /**
   * Sets whether this is a pooled connection or not
   * 
   * @param pooled Indicates whether this is a pooled connection or not
   */
  public void setPooled(boolean pooled);

  /**
   * Tells whether the connection is closed
   */
  public boolean isClosed() throws SQLException;

  /**
   * Sets the JDBC service for this session.
   * 
   * @param service the owning JDBC service
   */
  public void setService(JdbcService service);

  /**
   * Gets the JDBC url for this session.
   * 
   * @return the JDBC url
   */
  public String getURL();
}
