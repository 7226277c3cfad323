package net.rim.ippp.jdbc;

import net.rim.ippp.pool.ManagementException;
import net.rim.ippp.mds.server.core.service.Service2;

/**
 * A service provides access to Java Database Connectivity (JDBC) sessions
 * to be used by applications for database access. Several JDBC
 * properties are loaded upon initialization. If no driver is specified,
 * the JDBC-ODBC bridge driver is used.
 * 
 * The jdbc service can be configured to support either pooled or non-pooled
 * database connections.  The default is to support pooled connections.
 * 
 * In pool mode, each client's connection is supported by a separate physical db 
 * connection.  These are mainted in a connection pool for reuse.  Once a client
 * ceases use of a connection, the physical connection is cleaned up and re-added
 * to the available connection pool.
 * 
 * In non-pool mode, access to database connections are serialized.  Only one thread
 * gains access to the backend database at any point in time.  Database operations 
 * are synchronized over the one physical connection.
 */
public interface JdbcService extends Service2 {

  /**
   * Must match the "JDBC" entry in the registry's start and stop orders, so this service starts
   * after LOG and stops before it.
   */
  public static final String SERVICE_NAME = "JDBC";
  
  /** Constant indicating URL for the BlackBerry Directory. */
  public static final String BB_DIR_URL = "jdbc:odbc:BBDir";

  
  /** Constant indicating URL for the BlackBerry Statistics. */
  public static final String BB_STATS_URL = "jdbc:odbc:BBStats";

  
  /** Constant indicating URL for the BESMgmt database. */
  public static final String BESMGMT_URL = "jdbc:odbc:BESMgmt";

  
  /** Returns the class name of the JDBC driver. */
  public String getDriverClass();
  
  
  /** set the class name of the JDBC driver. */
  public void setDriverClass(String driver);

  
  /**
   * Every acquired session must go back through releaseSession. In non-pool mode, the next acquire
   * blocks until it does.
   */
  public DbConnection acquireSession() throws ManagementException;
  public void releaseSession(DbConnection c) throws ManagementException;

  /** Should the session in use be reused or should a new connection be established. **/
  boolean isReusable();
  /**
   * The implementation only stores this flag.
   */
  void setReusable(boolean isReusable);
}
