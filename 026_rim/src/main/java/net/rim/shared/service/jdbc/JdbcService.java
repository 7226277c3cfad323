/*
 * Declares the JDBC service contract. Callers take a DbSession with getSession and hand it back
 * with releaseSession, and restart closes connections for a pause. A shared active count lets the
 * session pool wait until every session in use has come back.
 */
package net.rim.shared.service.jdbc;

import net.rim.shared.pool.BrokerException;
import net.rim.shared.service.Service;

public interface JdbcService extends Service
{
  public static final String ODBC_BBDIR_URL = "jdbc:odbc:BBDir";
  public static final String ODBC_BBSTATS_URL = "jdbc:odbc:BBStats";
  public static final String ODBC_BESMGMT_URL = "jdbc:odbc:BESMgmt";
  public static final String DERBY_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

  public abstract String getDriverName();

  public abstract void setDriverName(String s);

  public abstract DbSession getSession() throws BrokerException;

  public abstract void releaseSession(DbSession dbsession) throws BrokerException;

  public abstract boolean isMirrored();

  public abstract void restart(long l);

  public static final String serviceName = "JDBC";

  public abstract int getActiveCount();

  public abstract int incrementActiveCount();

  public abstract int decrementActiveCount();
}
