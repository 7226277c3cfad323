/*
 * Hands out database sessions, either from a JdbcConnectionPool or as one shared session that
 * callers take in turn through wait/notify. initialize reads the driver and pool settings, builds
 * the SessionFactory, and then builds the pool. start loads the JDBC driver and sets the running
 * flag, which acquireSession checks before handing out anything. Callers pair acquireSession with
 * releaseSession, and each session's isPooled flag decides which path releases it. stop disposes
 * idle pooled sessions, closes the shared session and deregisters the driver. suspend and resume
 * toggle running, and suspend also closes connections.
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
import net.rim.shared.service.log.LogService;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.core.ObjectPoolException;
import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.PropertyReader;

public class JdbcServiceImpl implements JdbcService {
  protected static final String CONNECTION_FAILURE_STATE = "08";

  protected static final long DEFAULT_WAIT_TIMEOUT = 1000 * 60; // 1 minute

  protected static final String SHUTDOWN_SQL_STATE = "XJ015";

  /**
   * Default pool acquire timeout in milliseconds (30 000), used when Database.timeout is absent.
   */
  protected static final long MAX_TIMEOUT = 30 * 1000; // 30 sec

  /**
   * JDBC driver class name.
   */
  private String driverName;

  /**
   * Kept so that stop can deregister the same instance that loadDriver registered.
   */
  private Driver m_connDrv;

  /**
   * Shared by every caller when pooling is disabled; it is created on first use in
   * acquireUnpooledSession.
   */
  private JdbcSession sharedSession = null;

  /**
   * Created once by initializePool; later calls keep this pool even if poolSize or timeout have
   * since changed.
   */
  private JdbcConnectionPool pool = null;

  private boolean driverLoaded;

  /**
   * acquireSession checks this gate. start and resume set it; stop and suspend clear it.
   */
  private final AtomicBoolean running = new AtomicBoolean();

  private ServiceBroker serviceBroker;

  private Properties properties;

  private SessionFactory sessionFactory;

  /**
   * True while a caller holds sharedSession; guarded by this object's monitor, which
   * acquireUnpooledSession waits on and releaseSession notifies.
   */
  private boolean sessionInUse = false;

  private boolean poolingEnabled = true;

  /**
   * Maximum pooled sessions, default 2; getAvailableCount also subtracts from it.
   */
  private int poolSize = 2;

  private boolean loggingEnabled = false;

  private boolean mirrored = false;

  private long timeout = MAX_TIMEOUT;

  /**
   * Sessions currently in use; this class only reads it through the getters, and the pool's
   * closeAllConnections polls it until it reaches zero.
   */
  private final AtomicInteger activeCount = new AtomicInteger();

  JdbcServiceImpl() {
    super();
  }

  /**
   * Configures the service from the given properties.
   */
  public void initialize(Properties properties) throws ObjectPoolException {
    // The outer catch rewraps every failure as an ObjectPoolException, including the one from the
    // null check.
    try {
      if (properties == null) {
        throw new ObjectPoolException(SharedLogger.getResource("JDBC_CONN"));
      }

      this.properties = properties;

      // Falls back to the JDBC-ODBC bridge driver class when Database.Driver is missing.
      driverName = properties.getProperty("Database.Driver", "sun.jdbc.odbc.JdbcOdbcDriver");

      // get the pooling parameters from the properties
      // given a set of public properties
      if (properties instanceof RimPublicProperties) {
        // RimPublicProperties provides typed getters itself; any other Properties goes through a
        // PoolSettingsReader. Both paths use the same keys and defaults, so a missing
        // Database.pool.size gives 2.
        RimPublicProperties rimProps = (RimPublicProperties) properties;
        poolingEnabled = rimProps.getBooleanProperty("Database.pool", true);
        poolSize = rimProps.getIntProperty("Database.pool.size", 2);
        loggingEnabled = rimProps.getBooleanProperty("Database.logging", false);
        timeout = rimProps.getLongProperty("Database.timeout", MAX_TIMEOUT);
      } else {
        // otherwise read them through a PropertyReader
        PropertyReader rdr = new PoolSettingsReader(this, properties);
        poolingEnabled = rdr.getBooleanProperty("Database.pool", true);
        poolSize = rdr.getIntProperty("Database.pool.size", 2);
        loggingEnabled = rdr.getBooleanProperty("Database.logging", false);
        timeout = rdr.getLongProperty("Database.timeout", MAX_TIMEOUT);
      }
      if (driverName == null) {
        throw new ObjectPoolException(SharedLogger.getResource("JDBC_CONN"));
      }

      // The factory keeps these properties and reads the URL, credentials and driver options from
      // them for each new session.
      sessionFactory = new SessionFactory();
      sessionFactory.setProperties(this.properties);

      // Check whether the database is mirrored:
      if (properties.getProperty("Database.FailoverServerMachineName") != null) {
        // Only the presence of Database.FailoverServerMachineName matters; its value is just
        // logged.
        mirrored = true;
        SharedLogger.log(LogService.LEVEL_DEBUG, "Using Mirrored database: "
            + "[" + properties.getProperty("Database.FailoverServerMachineName") + "]");
      }

      // Runs after the factory exists, so the pool receives a configured factory.
      initializePool();
    } catch (Exception e) {
      throw new ObjectPoolException(e);
    }
  }

  /**
   * Synchronized and null-checked so that concurrent callers create at most one pool.
   */
  private synchronized void initializePool() {
    if (pool == null) {
      pool = new JdbcConnectionPool(poolSize, timeout, this);
      pool.setFactory(sessionFactory);
    }
  }

  /**
   * @see net.rim.shared.service.ManagedService#reconfigure(Properties)
   */
  public void reconfigure(Properties properties) {
    // Replaces only this service's copy; the SessionFactory keeps the properties given to
    // initialize.
    this.properties = properties;

    // get the pooling parameters from the properties
    // given a set of public properties
    if (properties instanceof RimPublicProperties) {
      RimPublicProperties rimProps = (RimPublicProperties) properties;
      poolingEnabled = rimProps.getBooleanProperty("Database.pool", true);
      poolSize = rimProps.getIntProperty("Database.pool.size", 2);
      loggingEnabled = rimProps.getBooleanProperty("Database.logging", false);
      timeout = rimProps.getLongProperty("Database.timeout", MAX_TIMEOUT);
      // Lets a pool come into being here if none exists yet; an existing pool is left unchanged.
      if (poolingEnabled) {
        initializePool();
      }
    } else {
      // by default, use the BaseSettingsReader to fetch the 
      // baseline properties
      PropertyReader rdr = new BaseSettingsReader(this, properties);

      // Same keys and defaults as the branch above, read through a BaseSettingsReader.
      poolingEnabled = rdr.getBooleanProperty("Database.pool", true);
      poolSize = rdr.getIntProperty("Database.pool.size", 2);
      loggingEnabled = rdr.getBooleanProperty("Database.logging", false);
      timeout = rdr.getLongProperty("Database.timeout", MAX_TIMEOUT);
    }

  }

  /**
   * @see ManagedService#updateProperties(Properties)
   */
  public void updateProperties(Properties properties) {
    reconfigure(properties);
  }

  /**
   * @see ManagedService#getProperties()
   */
  public Properties getProperties() {
    return properties;
  }
  
  /**
   * @see ManagedService#setServiceBroker(net.rim.shared.service.ServiceBroker)
   */
  public void setServiceBroker(ServiceBroker broker) {
    serviceBroker = broker;
  }

  /**
   * Acquire database session to default database.
   */
  public JdbcSession acquireSession() throws ObjectPoolException {
    // Checked before either path, so nothing is handed out after stop or suspend until the next
    // start or resume.
    if (!running.get()) {
      SharedLogger.log(LogService.LEVEL_INFO, "JDBC has been stopped. No available session");
      throw new ObjectPoolException("JDBC service is not running");
    }

    // Read on every call, so after reconfigure later acquisitions switch between the pool and the
    // shared session.
    if (poolingEnabled) {
      return acquirePooledSession();
    } else {
      return acquireUnpooledSession();
    }
  }

  /**
   * Acquire database session to particular database.
   */
  public JdbcSession acquireSessionFromProps(Properties props) throws ObjectPoolException {
    // Always fails; this implementation serves only the configured default database.
    String message = "JDBCServiceImpl.acquireSession(Properties props) - not supported in JDBCServiceImpl";
    SharedLogger.log(LogService.LEVEL_ERROR, message);
    throw new ObjectPoolException(message);
  }

  private JdbcSession acquirePooledSession() throws ObjectPoolException {
    if (pool == null) {
      initializePool();
    }

    // The session is tagged as pooled so that releaseSession sends it back to the pool rather than
    // through the shared-session branch.
    JdbcSession session = (JdbcSession) pool.acquire();
    if (session != null) {
      session.setPooled(true);
      session.setService(this);

      if (loggingEnabled) {
        SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("JDBC_ACQUIRE_FROM_CONN_POOL")
            + session.toString());
      }
      return session;
    }
    // Reached when the pool returns null instead of a session.
    throw new ObjectPoolException("No available JDBC sessions");
  }

  /**
   * Synchronized so that the check and set of sessionInUse, and the wait, run under the monitor
   * that releaseSession notifies.
   */
  private synchronized JdbcSession acquireUnpooledSession() throws ObjectPoolException {
    boolean waitSession = false;

    // Single-threaded access for non-pooling
    while (sessionInUse) {
      // The loop rechecks the flag after each wake-up; a thread that wakes after another caller
      // has taken the session waits again.
      try {
        waitSession = true;
        if (loggingEnabled) {
          SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("JDBC_WAIT_SESSION"));
        }
        this.wait();
      } catch (InterruptedException e) {
        // An interrupt ends the wait; sessionInUse is not touched because this caller never
        // claimed it.
        throw new ObjectPoolException("Failed to acquire session", e);
      }
    }

    if (waitSession == true) {
      if (loggingEnabled) {
        SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("JDBC_WAIT_END_SESSION "));
      }
    }
    // Claimed before creation, so other callers block while the session is being built.
    sessionInUse = true;

    if (sharedSession == null) {
      try {
        // Built only on the first call; later calls reuse this same object.
        sharedSession = (JdbcSession) sessionFactory.createManagedObject();
      } catch (Throwable ex) {
        sharedSession = null;
        // Clearing the claim lets a later caller try creation again.
        sessionInUse = false;
        throw new ObjectPoolException(ex);
      }
    }

    if (sharedSession != null) {
      sharedSession.setService(this);
      // Marked unpooled so that releaseSession takes the shared-session branch.
      sharedSession.setPooled(false);
      return sharedSession;
    }

    sessionInUse = false;
    throw new ObjectPoolException("Failed to create JDBC session");
  }

  /**
   * Release a connected database session. We synchronize on the current object,
   * since our connection pool is thread-safe, but our single UnPooledSession is
   * not (without this synchronization).
   * 
   * @see JdbcService#releaseSession(JdbcSession)
   */
  public void releaseSession(JdbcSession session) throws ObjectPoolException {
    // A null session is ignored.
    if (session == null) {
      return;
    }
    // A pooled session goes back to the pool even if pooling was turned off since it was taken.
    if (session.isPooled()) {
      try {
        // Flush failures are swallowed so that the session still returns to the pool.
        session.flush();
      } catch (Throwable ignored) {
        // Do nothing
      }

      if (pool != null && session != null) {
        pool.release(session);
        if (loggingEnabled) {
          SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("JDBC_RELEASE_TO_CONN_POOL")
              + session.toString());
        }
      }
    } else {
      // Clears the claim under the same monitor acquireUnpooledSession waits on.
      synchronized (this) {
        try {
          session.flush();
          sharedSession.flush();
        } catch (Throwable ignored) {
          // Do nothing
        }
        sessionInUse = false;
        // Wakes one waiter, which matches the single shared session.
        this.notify();
      }
    }
  }

  /**
   * Return the name of the Database Service
   * 
   * @return the "JDBC" name
   */
  public String getServiceName() {
    return serviceName;
  }

  /**
   * Get the driver name to connect to.
   * 
   * @return the driver name
   */
  public String getDriverName() {
    return driverName;
  }

  /**
   * Set the driver name to connect to.
   * 
   * @param name the driver name
   */
  public void setDriverName(String name) {
    driverName = name;
  }

  /**
   * Creates the configured driver class by reflection and registers it with DriverManager; any
   * failure sets driverLoaded to false and removes the db feature instead of throwing.
   */
  private synchronized boolean loadDriver() {
    try {
      // Try to load db driver
      Class driverClass = Class.forName(driverName);
      m_connDrv = (Driver) driverClass.newInstance();

      if (m_connDrv == null) {
        throw new ServiceException2(SharedLogger.getResource("JDBC_CONN"));
      } else {
        DriverManager.registerDriver(m_connDrv);
        driverLoaded = true;
      }
    } catch (Exception authErr) {
      driverLoaded = false;
      Features.removeFeature("db");
    }

    return driverLoaded;
  }

  public synchronized boolean isDriverLoaded() {
    return driverLoaded;
  }

  /**
   * Start the Database Service.
   */
  public synchronized void start() throws ServiceException2 {
    // Only a start made while stopped loads the driver, and running is set even when loading
    // failed.
    if (running.get() == false) {
      try {
        // a driver that fails to load only removes the "db" feature
        loadDriver();
        running.set(true);
      } catch (Exception e) {
        throw new ServiceException2(e.getMessage());
      }
    }
  }

  /**
   * Stop the Database Service.
   */
  public synchronized void stop() throws ServiceException2 {
    // Only the call that flips running from true to false tears down, so repeated stop or dispose
    // calls do nothing.
    if (running.compareAndSet(true, false)) {
      try {
        int maxStopTimeInMinutes = 1;
        SharedLogger.log(LogService.LEVEL_INFO, SharedLogger.getResource("EV_JDBC_SERVICE_STOP_WAITMAXTIMETOCOMPLETEJOBS") + ": " + maxStopTimeInMinutes + " "
            + SharedLogger.getResource("MINUTES"));

        StatisticsLogger.logEvent("EV_MDS_DISC_DB", new String[0]);

        if (pool != null) {
          // Disposes only idle pooled sessions; unlike suspend, it does not wait for sessions
          // callers still hold.
          pool.disposeAvailable();
        }

        if (sharedSession != null) {
          sharedSession.close();
        }

        if (m_connDrv != null) {
          DriverManager.deregisterDriver(m_connDrv);
        }

        SharedLogger.log(LogService.LEVEL_INFO, "JDBC has been stopped. No available session");
      } catch (Exception e) {
        throw new ServiceException2(e.getMessage());
      }
    }
  }

  /**
   * Query whether the Database Service has been started or not.
   * 
   * @return boolean to indicate whether the Database Service is running or not
   */
  public synchronized boolean started() {
    return running.get();
  }

  /**
   * Release all resources allocated here.
   * 
   * @throws net.rim.shared.core.ObjectPoolException
   */
  public void dispose() throws ObjectPoolException {
    try {
      // Same as stop, with any exception converted to ObjectPoolException.
      stop();
    } catch (Exception e) {
      throw new ObjectPoolException(e);
    }
  }

  public ServiceBroker getServiceBroker() {
    return serviceBroker;
  }

  public boolean isMirrored() {
    return mirrored;
  }

  /**
   * Closes connections but keeps the pool, the driver registration and the sharedSession
   * reference, so resume only has to set running again.
   */
  public synchronized void suspend(String failOverMachine) {
    running.set(false);
    if (poolingEnabled) {
      // Blocks while holding this monitor, sleeping one second at a time until getActiveCount is
      // zero; sessions released meanwhile are closed by the pool.
      pool.closeAllConnections();
    } else {
      if (sharedSession != null) {
        sharedSession.close();
      }
    }
  }

  public synchronized void resume(String currentMachine) {
    running.set(true);
  }

  public int getActiveCount() {
    return activeCount.get();
  }

  public int incrementActiveCount() {
    return activeCount.incrementAndGet(); // update atomic variable 
  }

  public int decrementActiveCount() {
    return activeCount.decrementAndGet(); // update atomic variable 
  }

  public int getAvailableCount() {
    // Derived from the configured size, not from the pool; with poolSize 2 and 1 active it returns
    // 1.
    return poolSize - activeCount.get();
  }
}
