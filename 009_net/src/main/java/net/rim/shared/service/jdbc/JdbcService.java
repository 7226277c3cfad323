package net.rim.shared.service.jdbc;

import net.rim.shared.management.ManagementException;
import net.rim.shared.service.Service;

/**
 * JdbcService defines methods to obtain a JDBCSession to the database and submit
 * SQL queries to the database
 */

public interface JdbcService extends Service
{
	/** service type name */
	public static final String TYPE_NAME = "JDBC";

	/**
     * Returns the database name
     */
	public String getDatabaseName();
	
	/**
	 * Set the database name after it is changed
	 * @param inDatabaseName
	 */
	public void setDatabaseName(String inDatabaseName);

	/**
	 * Open a {@link JDBCSession} and return it
	 * <p>The session can be closed by the <code>closeSession()</code> method. The
	 * caller of this method must call <code>closeSession()</code> when the session
	 * is no longer required.
	 * @param readOnly  <code>true</code> will open a read only session
	 **/
	public JDBCSession openSession(boolean readOnly) throws ManagementException;

	/**
	 * Close a {@link JDBCSession}
	 * @param inSession  the session to be closed
	 */
	public void closeSession(JDBCSession inSession)
		throws ManagementException;

	/**
	 * submit a SQl query to the database for processing
	 * @param inJob
	 */
	public void submitJob(JDBCSqlJob inJob);

	/**
	 * @return  number of open sessions
	 */
	public int getSessionCount();
}
