/*
 * Declares the session a JdbcService hands out: statement execution, transaction control,
 * validation and close. It also carries a pooled flag that releaseSession reads to choose between
 * returning the session to the pool and freeing the dedicated slot. bindService records the
 * service that issued the session.
 */
package net.rim.shared.service.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.rim.shared.pool.ServiceComponent;

public interface DbSession extends ServiceComponent
{
  public abstract void close();

  public abstract void flush();

  public abstract void commit() throws SQLException;

  public abstract void rollback() throws SQLException;

  public abstract void validate() throws SQLException;

  public abstract int executeUpdate(String sql) throws SQLException;

  public abstract ResultSet executeQuery(String sql) throws SQLException;

  public abstract int executePreparedUpdate(PreparedStatement statement) throws SQLException;

  public abstract ResultSet executePreparedQuery(PreparedStatement statement) throws SQLException;

  public abstract PreparedStatement prepareStatement(String sql) throws SQLException;

  public abstract void releaseResultSet(ResultSet result) throws SQLException;

  public abstract boolean isPooled();

  public abstract void setPooled(boolean flag);

  public abstract boolean isClosed() throws SQLException;

  public abstract void bindService(JdbcService dbs);

  public abstract String getURL();
}
