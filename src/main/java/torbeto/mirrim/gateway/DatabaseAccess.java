/*
 * Contract for a managed database handle: opening and closing, transaction control, plain SQL and
 * prepared statements, and result-set release. setDatabaseConfig links the handle to a
 * DatabaseService. Only the signatures are fixed here; all behaviour belongs to implementations.
 */
package torbeto.mirrim.gateway;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.rim.shared.management.ManagedObject;

public interface DatabaseAccess extends ManagedObject {

	public void open() throws SQLException;
	public void close() throws SQLException;
	/**
	 * beginTransaction, commit and rollback matter when auto-commit is off, as set through
	 * setAutoCommit.
	 */
	public void beginTransaction() throws SQLException;
	public void commit() throws SQLException;
	public void rollback() throws SQLException;
	public int executeUpdate(String statement) throws SQLException;
	public ResultSet executeQuery(String query) throws SQLException;
	public int executeStatementUpdate(PreparedStatement statement) throws SQLException;
	public ResultSet executeStatementQuery(PreparedStatement query) throws SQLException;
	public PreparedStatement prepareStatement(String query) throws SQLException;
	/**
	 * Result sets from executeQuery or executeStatementQuery are passed back here for release.
	 */
	public void closeResultSet(ResultSet resultSet) throws SQLException;
	public boolean isOpen();
	public void setAutoCommit(boolean b);
	public boolean getAutoCommit() throws SQLException;
	public void setDatabaseConfig(DatabaseService dbservice);
}
