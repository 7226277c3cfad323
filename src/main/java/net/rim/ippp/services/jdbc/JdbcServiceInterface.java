/*
 * Declares the JDBC service that the broker manages: access to the driver class name, an enabled
 * flag, and database sessions that callers acquire and hand back through releaseSession.
 */
package net.rim.ippp.services.jdbc;

import net.rim.shared.service.jdbc.DbSession;

import net.rim.shared.management.ManagementException;
import net.rim.ippp.services.ManagedService;

public abstract interface JdbcServiceInterface extends ManagedService {
  /**
   * Key under which the broker registers this service; must match the "JDBC" entry in startOrder
   * and stopOrder.
   */
  public static final String SERVICE_NAME = "JDBC";

  public static final String BB_DIR_URL = "jdbc:odbc:BBDir";

  public static final String BB_STATS_URL = "jdbc:odbc:BBStats";

  public static final String MGMT_URL = "jdbc:odbc:BESMgmt";

  public abstract String getDriverClassName();

  public abstract void setDriverClassName(String driverClassName);

  /**
   * In JdbcService, pool mode may return null, and direct mode blocks until the shared session is
   * released.
   */
  public abstract DbSession acquireSession() throws ManagementException;

  /**
   * JdbcService ignores null, returns a pooled session to the pool, and otherwise frees the shared
   * session for one waiting caller.
   */
  public abstract void releaseSession(DbSession session)
    throws ManagementException;

  public abstract boolean isEnabled();

  public abstract void setEnabled(boolean enabled);
}
