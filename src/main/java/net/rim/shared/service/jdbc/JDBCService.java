package net.rim.shared.service.jdbc;

import net.rim.shared.management.ManagementException;
import net.rim.shared.service.Service;

/**
 * Hands out JDBC sessions. Each aquireSession call should be paired with releaseSession.
 */
public interface JDBCService extends Service
{

    //
    // CONSTANTS
    //

    public static final	String	serviceName			= "JDBC";		         // service name
    
	/**
	 * ODBC data source URLs, kept as constants for callers.
	 */
	public static final	String	databaseNameNotes				= "jdbc:odbc:BBDir";		
	public static final     String      databaseStatsNameNotes                          = "jdbc:odbc:BBStats";
	public static final	String	databaseNameExch				= "jdbc:odbc:BESMgmt";
	
	
    //
    // COMPONENT METHODS
    //

    /**
     * Get the name of the required driver.
     * @return the name of the required driver.
     */
    public String getDriverName();

    /**
     * Set the name of the required driver
     */
    public void setDriverName(String pString);

	/**
	 * Aquire a JDBCSession
	 * @return a session
	 */
	public JDBCSession aquireSession( ) throws ManagementException;

	/**
	 * Return a JDBCSession instance
	 * @param session the session to release
	 */
	public void releaseSession(JDBCSession session) throws ManagementException;

	/**
	 * The implementation only stores and returns this flag. Callers are the ones that set it.
	 */
	public boolean isDBConnected();
	public void setDBConnected(boolean isDbConnected);

}
