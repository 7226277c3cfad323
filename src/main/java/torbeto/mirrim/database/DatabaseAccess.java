/*
 * Declares database access as a managed object. It covers connecting, transactions with begin,
 * commit and rollback, running SQL as text or as prepared statements, closing result sets,
 * checking the connection and registering listeners. Every call that touches the database may
 * throw SQLException.
 */
package torbeto.mirrim.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.rim.shared.management.ManagedObject;

public interface DatabaseAccess extends ManagedObject
{
	void connect() throws SQLException;
	void disconnect() throws SQLException;
	void begin() throws SQLException;
	void commit() throws SQLException;
	void rollback() throws SQLException;
	int executeUpdate(String updateSql) throws SQLException;
	ResultSet executeQuery(String querySql) throws SQLException;
	PreparedStatement prepare(String sql) throws SQLException;
	/**
	 * Takes the PreparedStatement type that prepare returns.
	 */
	int updateWith(PreparedStatement stmt) throws SQLException;
	ResultSet queryWith(PreparedStatement stmt) throws SQLException;
	void closeResults(ResultSet rs) throws SQLException;
	boolean isConnected();
	/**
	 * Unlike begin, commit and rollback, declares no SQLException.
	 */
	void setAutoCommit(boolean autoCommit);
	boolean checkConnection() throws SQLException;
	void addListener(ConfigurableService listener);
}
