/*
 * Holds JDBC sessions in an ObjectPool named JDBCConnectionPool, sized and timed by the service.
 * closeAllConnections sets a closing flag and closes every pooled object. It then polls the
 * service's active count once a second until it reaches zero. While closing is set, sessions that
 * are checked in are closed rather than kept open.
 */
package net.rim.shared.service.jdbc;

import java.util.List;

import net.rim.shared.SharedLogger;
import net.rim.shared.pool.BrokerException;
import net.rim.shared.pool.ObjectPool;
import net.rim.shared.pool.ServiceComponent;

public class SessionPool extends ObjectPool
{
  private JdbcService service;
  private boolean closing;

  public SessionPool(int maxSize, long timeoutMs, JdbcService service)
  {
    super("JDBCConnectionPool", maxSize, 0, timeoutMs);
    this.service = service;
    SharedLogger.log(4, "JDBCConnectionPool" + "maxSize=" + maxSize + " timeout=" + timeoutMs);
  }

  @Override
  public void checkIn(ServiceComponent component)
    throws BrokerException
  {
    super.checkIn(component);

    // While the pool is being emptied, returned sessions are closed instead of reused.
    if ((component != null) && (this.closing))
      try {
        ((DbSession)component).close();
      }
      catch (Throwable t)
      {
      }
  }

  public void closeAllConnections() {
    List<ServiceComponent> activeConnections;
    // Set before closing anything so sessions returned during the wait are closed too.
    this.closing = true;

    synchronized (this) {
      activeConnections = (List<ServiceComponent>) getAllObjects();
      for (ServiceComponent element : activeConnections) {
        try {
          ((DbSession)element).close();
        } catch (Throwable t) {
        }
      }
    }
    // Wait until every session in use has been handed back.
    while (this.service.getActiveCount() != 0)
      try {
        Thread.sleep(1000L);
      } catch (Throwable t) {
      }
    // Cleared only after the active count hits zero, so later check-ins are kept open again.
    this.closing = false;
  }

  public boolean isClosing() {
    return this.closing;
  }

  public void setClosing(boolean closing) {
    this.closing = closing;
  }
}
