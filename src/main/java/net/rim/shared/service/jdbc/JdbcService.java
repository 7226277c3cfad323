package net.rim.shared.service.jdbc;

import java.util.Properties;

import net.rim.shared.core.ObjectPoolException;
import net.rim.shared.service.ManagedService;

/**
 * This interface defines the methods for managing the Database Service.
 */
public interface JdbcService extends ManagedService {
  /**
   * Driver class name of the embedded Derby database.
   */
  public static final String DERBY_DRIVER_CLASS = "org.apache.derby.jdbc.EmbeddedDriver";

  /**
   * Interface fields are implicitly public, static and final, so this is a constant even without
   * the modifiers the other fields spell out. JdbcServiceImpl.getServiceName returns it unchanged,
   * so every implementation of this interface reports the same name unless it overrides that
   * method.
   */
  String serviceName = "JDBC";

  /**
   * The url used to connect to BB Directory (ODBC)
   */
  public final static String BB_DIR_URL = "jdbc:odbc:BBDir";

  /**
   * The url used to connect to BB Stats (ODBC)
   */
  public final static String BB_STATS_URL = "jdbc:odbc:BBStats";

  /**
   * The url used to connect to BES Mgmt (ODBC)
   */
  public final static String BES_MGMT_URL = "jdbc:odbc:BESMgmt";

  /**
   * @return the driver name
   */
  public String getDriverName();

  /**
   * Sets the driver name
   * 
   * @param driverName the driver class name
   */
  public void setDriverName(String driverName);

  /**
   * Acquire database session to default database. Please be sure to release a
   * database session as soon as possible use the
   * <code>releaseSession()</code> method.
   * 
   * @return The acquired database session.
   */
  public JdbcSession acquireSession() throws ObjectPoolException;

  /**
   * Acquire database session to particular database. Please be sure to release
   * a database session as soon as possible use the
   * <code>releaseSession()</code> method.
   * 
   * @param props The properties of the DB to be acquired
   * @return The acquired database session.
   */
  public JdbcSession acquireSessionFromProps(Properties props) throws ObjectPoolException;

  /**
   * Release the session
   * 
   * @param session the session to release
   * @throws net.rim.shared.core.ObjectPoolException
   */
  public void releaseSession(JdbcSession session) throws ObjectPoolException;

  /**
   * Returns true if database is mirrored
   * @return isMirrored
   */
  public boolean isMirrored();

  /**
   * Called to suspend operation of the service
   */
  public void suspend(String failOverMachine);

  /**
   * Called to resume operation of the service
   */
  public void resume(String currentMachine);

  /**
   * Increment the active connection count
   * @return the new active connection count
   */
  public int incrementActiveCount();

  /**
   * Decrement the active connection count
   * @return the new active connection count
   */
  public int decrementActiveCount();

  /**
   * Return the active connection count
   * @return the active connection count
   */
  public int getActiveCount();

  /**
   * Return the number of available connections
   * @return the number of available connections
   */
  public int getAvailableCount();
}
