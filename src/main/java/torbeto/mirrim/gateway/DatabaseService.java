/*
 * Service contract for a database connection: a URL, the DatabaseAccess it uses and a connected
 * flag. It also fixes one driver name and three JDBC-ODBC bridge URLs.
 */
package torbeto.mirrim.gateway;

import net.rim.shared.management.ManagementException;
import net.rim.shared.service.Service;

public interface DatabaseService extends Service {

	public static final String DRIVER_NAME = "JDBC";
	/**
	 * These three URLs differ only in the data source name after jdbc:odbc:.
	 */
	public static final String ODBC_DB_URL = "jdbc:odbc:BBDir";
	public static final String ODBC_STATS_URL = "jdbc:odbc:BBStats";
	public static final String ODBC_MGMT_URL = "jdbc:odbc:BESMgmt";
	
	String getUrl();
	void setUrl(String url);
	DatabaseAccess getDatabase()  throws ManagementException;
	void setDatabase(DatabaseAccess access) throws ManagementException;
	boolean isConnected();
	void setConnected(boolean connected);
}
