/*
 * Implements the JDBC service. It reads database settings from Properties, loads the configured
 * driver on start, and hands out DbSession objects either from a SessionPool or as one dedicated
 * session guarded by this object's monitor. init must run first: it sets the driver name, pool
 * options, SessionFactory and pool. start then marks the service running, which getSession checks.
 * releaseSession routes each session by its pooled flag back to the pool, or frees the dedicated
 * slot and wakes a waiter. stop and restart both close connections, and restart also pauses and
 * then accepts sessions again.
 */
package net.rim.shared.service.jdbc;

import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.pool.BrokerException;
import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.PropertyReader;

public class JdbcServiceImpl
  implements JdbcService
{
  protected static final long DEFAULT_RETRY_DELAY = 60000L;
  protected static final long MAX_TIMEOUT = 30000L;
  protected static final String SQLSTATE_CONNECTION_ERROR = "08";
  protected static final String SQLSTATE_SHUTDOWN = "XJ015";
  private ServiceBroker serviceBroker;
  private String driverName;
  private Properties properties;
  private SessionFactory sessionFactory;
  /**
   * Set only by loadDriver: true once the driver class was instantiated and registered with
   * DriverManager, false after any failure.
   */
  private boolean driverLoaded;
  private Driver driver;
  private DbSession dedicatedSession = null;
  private SessionPool sessionPool = null;
  /**
   * Marks the dedicated session as handed out; it is read and written only while holding this
   * object's monitor.
   */
  private boolean sessionInUse = false;
  /**
   * Read on each getSession call, so a reconfigure switches new requests between the pool and the
   * dedicated session.
   */
  private boolean pooling = true;
  /**
   * poolSize and timeoutMs are used only when the pool is first built; values set later by
   * reconfigure do not resize an existing pool.
   */
  private int poolSize = 2;
  private boolean logging = false;
  private boolean mirrored = false;

  private long timeoutMs = 30000L;
  /**
   * Checked without a lock by getSession; start, stop and restart change it.
   */
  private AtomicBoolean running = new AtomicBoolean();
  /**
   * Changed only through incrementActiveCount and decrementActiveCount;
   * SessionPool.closeAllConnections waits for it to reach zero.
   */
  private AtomicInteger activeCount = new AtomicInteger();

  JdbcServiceImpl()
  {
  }

  /**
   * Every failure, including the checks below, leaves as a BrokerException carrying only the
   * original message.
   */
  @Override
  public void init(Properties props) throws BrokerException
  {
    try
    {
      if (props == null) {
        throw new BrokerException(SharedLogger
          .getResource("JDBC_CONN"));
      }

      this.properties = props;
      this.driverName = props.getProperty("Database.Driver", "sun.jdbc.odbc.JdbcOdbcDriver");
      // RimPublicProperties has typed getters; a plain Properties is parsed through
      // InitPropertyAdapter with the same keys and defaults.
      if ((props instanceof RimPublicProperties)) {
        RimPublicProperties rimProps = (RimPublicProperties)props;
        this.pooling = rimProps.getBooleanProperty("Database.pool", true);
        this.poolSize = rimProps.getIntProperty("Database.pool.size", 2);
        this.logging = rimProps.getBooleanProperty("Database.logging", false);
        this.timeoutMs = rimProps.getLongProperty("Database.timeout", 30000L);
      } else {
        PropertyReader adapter = new InitPropertyAdapter(this, props);
        this.pooling = adapter.getBooleanProperty("Database.pool", true);
        this.poolSize = adapter.getIntProperty("Database.pool.size", 2);
        this.logging = adapter.getBooleanProperty("Database.logging", false);
        this.timeoutMs = adapter.getLongProperty("Database.timeout", 30000L);
      }

      if (this.driverName == null) {
        throw new BrokerException(SharedLogger.getResource("JDBC_CONN"));
      }

      this.sessionFactory = new SessionFactory();
      this.sessionFactory.setProperties(this.properties);
      // Any value for the failover server name marks the database as mirrored; the value itself is
      // only logged.
      if (props.getProperty("Database.FailoverServerMachineName") != null) {
        this.mirrored = true;
        SharedLogger.log(4, "Using Mirrored database: [" + props.getProperty("Database.FailoverServerMachineName") + "]");
      }

      // The pool is built even with pooling off, so restart and a later switch to pooling find it
      // in place.
      initializePool();
    }
    catch (Exception e)
    {
      throw new BrokerException(e.getMessage());
    }
  }

  /**
   * Synchronized and null-checked so concurrent callers create a single pool.
   */
  private synchronized void initializePool() {
    if (this.sessionPool == null) {
      this.sessionPool = new SessionPool(this.poolSize, this.timeoutMs, this);
      this.sessionPool.setFactory(this.sessionFactory);
    }
  }

  /**
   * Only the pool options change here. The driver name and the SessionFactory keep what init gave
   * them, so new sessions are still built from the init Properties. Only the RimPublicProperties
   * branch calls initializePool.
   */
  @Override
  public void reconfigure(Properties props)
  {
    this.properties = props;
    if ((props instanceof RimPublicProperties)) {
      RimPublicProperties rimProps = (RimPublicProperties)props;
      this.pooling = rimProps.getBooleanProperty("Database.pool", true);
      this.poolSize = rimProps.getIntProperty("Database.pool.size", 2);
      this.logging = rimProps.getBooleanProperty("Database.logging", false);
      this.timeoutMs = rimProps.getLongProperty("Database.timeout", 30000L);
      if (this.pooling) {
        initializePool();
      }
    } else {
      PropertyReader adapter = new ReconfigurePropertyAdapter(this, props);
      this.pooling = adapter.getBooleanProperty("Database.pool", true);
      this.poolSize = adapter.getIntProperty("Database.pool.size", 2);
      this.logging = adapter.getBooleanProperty("Database.logging", false);
      this.timeoutMs = adapter.getLongProperty("Database.timeout", 30000L);
    }
  }

  @Override
  public Properties getProperties()
  {
    return this.properties;
  }

  @Override
  public void setServiceBroker(ServiceBroker sn)
  {
    this.serviceBroker = sn;
  }

  /**
   * Rejects callers while the service is stopped or inside restart; otherwise the current pooling
   * flag picks the source.
   */
  @Override
  public DbSession getSession()
    throws BrokerException
  {
    if (!this.running.get()) {
      SharedLogger.log(3, "JDBC has been stopped. No available session");
      throw new BrokerException("JDBC service is not running");
    }

    if (this.pooling) {
      return acquireFromPool();
    }
    return acquireDedicated();
  }

  /**
   * Sessions are flagged as pooled and bound to this service so releaseSession sends them back to
   * the pool; a null from checkOut becomes a BrokerException.
   */
  private DbSession acquireFromPool()
    throws BrokerException
  {
    if (this.sessionPool == null) {
      initializePool();
    }

    if (this.logging) {
      SharedLogger.log(4, SharedLogger.getResource("JDBC_ACQUIRE_FROM_CONN_POOL"));
    }
    DbSession session = (DbSession)this.sessionPool.checkOut();

    if (session != null) {
      session.setPooled(true);
      session.bindService(this);
      return session;
    }

    throw new BrokerException("No available JDBC sessions");
  }

  // Without pooling a single session is shared; callers wait until it is released.
  private synchronized DbSession acquireDedicated() throws BrokerException
  {
    // Records whether this caller blocked, only so the end of the wait can be logged.
    boolean waited = false;
    // A loop rather than a single wait, because a woken thread must recheck the flag before
    // claiming the session.
    while (this.sessionInUse) {
      try {
        waited = true;
        if (this.logging) {
          SharedLogger.log(4, SharedLogger.getResource("JDBC_WAIT_SESSION"));
        }
        wait();
      }
      catch (InterruptedException e) {
        throw new BrokerException(e.toString());
      }
    }

    if ((waited) && (this.logging)) {
      SharedLogger.log(4, SharedLogger.getResource("JDBC_WAIT_END_SESSION "));
    }
    this.sessionInUse = true;
    // The dedicated session is created once, on first use, and kept across releases; stop and
    // restart close it.
    if (this.dedicatedSession == null)
      try {
        this.dedicatedSession = ((DbSession)this.sessionFactory.createManagedObject());
      } catch (Throwable t) {
        // Clearing the flag on failure lets the next caller try to create the session again.
        this.dedicatedSession = null;
        this.sessionInUse = false;
        throw new BrokerException(t.getMessage());
      }
    if (this.dedicatedSession != null) {
      this.dedicatedSession.bindService(this);
      // Marking it unpooled makes releaseSession take the dedicated branch.
      this.dedicatedSession.setPooled(false);
      return this.dedicatedSession;
    }

    this.sessionInUse = false;
    throw new BrokerException("Failed to create JDBC session");
  }

  @Override
  public void releaseSession(DbSession session)
    throws BrokerException
  {
    if (session == null) {
      return;
    }

    // A session returns to the pool if it came from the pool, even if pooling has since been
    // turned off. Every other session frees the dedicated slot.
    if (session.isPooled()) {
      if (this.logging) {
        SharedLogger.log(4, SharedLogger.getResource("JDBC_RELEASE_TO_CONN_POOL"));
      }
      try
      {
        // Flush failures are swallowed so the session still goes back to the pool.
        session.flush();
      } catch (Throwable localThrowable) {
      }
      if ((this.sessionPool != null) && (session != null))
        this.sessionPool.checkIn(session);
    }
    else
    {
      synchronized (this) {
        try {
          session.flush();
          this.dedicatedSession.flush();
        }
        catch (Throwable localThrowable1)
        {
        }
        // notify wakes one thread blocked in acquireDedicated, which then rechecks sessionInUse.
        this.sessionInUse = false;
        notify();
      }
    }
  }

  @Override
  public String getServiceName()
  {
    return "JDBC";
  }

  @Override
  public String getDriverName() {
    return this.driverName;
  }

  @Override
  public void setDriverName(String name) {
    this.driverName = name;
  }

  /**
   * Instantiates the class named by driverName by reflection and registers it; any failure removes
   * the db feature and returns false instead of throwing.
   */
  private synchronized boolean loadDriver()
  {
    try {
      this.driver = ((Driver)Class.forName(this.driverName).newInstance());
      if (this.driver == null) {
        throw new ServiceException2(SharedLogger.getResource("JDBC_CONN"));
      }

      DriverManager.registerDriver(this.driver);
      this.driverLoaded = true;
    } catch (Exception e) {
      this.driverLoaded = false;
      Features.removeFeature("db");
    }
    return this.driverLoaded;
  }

  public synchronized boolean isDriverLoaded()
  {
    return this.driverLoaded;
  }

  @Override
  public synchronized void start()
    throws ServiceException2
  {
    // A start while already running does nothing. The loadDriver result is not checked, so the
    // service is marked running even when the driver did not load.
    if (!this.running.get())
      try {
        loadDriver();
        this.running.set(true);
      }
      catch (Exception e)
      {
        throw new ServiceException2(e.getMessage());
      }
  }

  @Override
  public synchronized void stop()
    throws ServiceException2
  {
    // compareAndSet makes only the first stop act; later calls return at once.
    if (this.running.compareAndSet(true, false))
      try {
        int waitTimeoutMins = 1;
        SharedLogger.log(3, SharedLogger.getResource("EV_JDBC_SERVICE_STOP_WAITMAXTIMETOCOMPLETEJOBS") + ": " + 
          waitTimeoutMins + 
          " " + 
          SharedLogger.getResource("MINUTES"));

        StatisticsLogger.logEvent("EV_MDS_DISC_DB", new String[0]);
        // The pool, the dedicated session and the driver are shut down in that order; an exception
        // skips the remaining steps and is rethrown as ServiceException2.
        if (this.sessionPool != null)
          this.sessionPool.shutdown();
        if (this.dedicatedSession != null)
          this.dedicatedSession.close();
        if (this.driver != null) {
          DriverManager.deregisterDriver(this.driver);
        }

        SharedLogger.log(3, "JDBC has been stopped. No available session");
      }
      catch (Exception e)
      {
        throw new ServiceException2(e.getMessage());
      }
  }

  @Override
  public synchronized boolean started()
  {
    return this.running.get();
  }

  @Override
  public void destroy()
    throws BrokerException
  {
    try
    {
      stop();
    }
    catch (Exception e) {
      throw new BrokerException(e.getMessage());
    }
  }

  @Override
  public ServiceBroker getServiceBroker()
  {
    return this.serviceBroker;
  }

  @Override
  public boolean isMirrored()
  {
    return this.mirrored;
  }

  @Override
  public synchronized void restart(long timeout) {
    // Clearing running first makes getSession reject new callers while connections are closed.
    this.running.set(false);
    // In pooling mode this blocks until the active count drops to zero, while holding this
    // object's monitor.
    if (this.pooling)
      this.sessionPool.closeAllConnections();
    else if (this.dedicatedSession != null) {
      this.dedicatedSession.close();
    }

    // Example: restart(5000) pauses five seconds after closing before accepting sessions again;
    // restart(0) skips the pause. An interrupt only cuts the pause short.
    if (timeout != 0L) {
      try {
        Thread.sleep(timeout);
      } catch (Throwable localThrowable) {
      }
    }
    this.running.set(true);
  }

  @Override
  public int getActiveCount()
  {
    return this.activeCount.get();
  }

  /**
   * Atomic, and returns the new value, so the first call from zero returns 1.
   */
  @Override
  public int incrementActiveCount()
  {
    return this.activeCount.incrementAndGet();
  }

  @Override
  public int decrementActiveCount()
  {
    return this.activeCount.decrementAndGet();
  }
}
