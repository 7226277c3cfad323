package net.rim.ippp.jdbc;

import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Properties;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.pool.ManagementException;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.shared.SharedLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.ServiceBroker;

/**
 * The JdbcServiceImpl class serves as a database interface service.
 * It provides access to JDBC sessions, either from a connection pool
 * or serialized over one shared connection.
 */
public class JdbcServiceImpl implements JdbcService {


    /** Error code returned in the SQLException SQL state for a connection failure */
    public static final String CONNECTION_ERROR_STATE = "08";

    /**
     * 60 * 1000 = 60000 ms, one minute.
     */
    public static final long TIMEOUT_MS = 60 * 1000;

    private String driverClass;
    private Driver driver;
    
    /** String containing a user-defined test connection statement */
    private String testSql;
    
    private DbConnection sharedSession = null;

    private JdbcConnectionPool connectionPool = null;

    private boolean driverLoaded;
    private boolean initialized = false;

    private ServiceBroker broker;
    
    private Properties properties;
    private JdbcConnectionFactory connectionFactory;

    /**
     * Guards sharedSession in non-pool mode. It is read and written only inside methods
     * synchronized on this.
     */
    private boolean sessionBusy = false;
    private boolean poolEnabled = true;
    /**
     * Matches the defaults used when properties are read, so plain Properties leave pooling on
     * with a pool size of 2.
     */
    private int   poolSize = 2;
    private boolean loggingEnabled = false;
    private boolean reusable = false;
  
    /**
     * setup database attributes
     * @param props Properties object
     */
    public void setup( Properties props ) throws ManagementException {
        // Plain Properties supply only the driver and the test SQL. Pool and logging settings come
        // only from RimPublicProperties. Every failure is rethrown as a ManagementException
        // carrying just the message.
        try {
            if (props == null) {
                throw new ManagementException( SharedLogger.getResource("JDBC_CONN") );
            }
            
            properties = props;
            
            // retrieves database connection info
            driverClass = props.getProperty("Database.Driver", "sun.jdbc.odbc.JdbcOdbcDriver");
            testSql = props.getProperty("Database.ConnectionTestSQL", "");
            
            if (props instanceof RimPublicProperties) {
              RimPublicProperties rimprops = (RimPublicProperties) props;
              poolEnabled = rimprops.getBooleanProperty("Database.pool", true);
              poolSize = rimprops.getIntProperty("Database.pool.size", 2);
              loggingEnabled = rimprops.getBooleanProperty("Database.logging", false);
            }
            
            if (driverClass == null) {
              throw new ManagementException( SharedLogger.getResource("JDBC_CONN") );
            }

            connectionFactory = new JdbcConnectionFactory();
            connectionFactory.setProperties(properties);
            // The pool is built once, with the size known at this point. Later size changes do not
            // resize an existing pool.
            ensurePool();
            
        } catch( Exception e ) {
            throw new ManagementException( e.getMessage() );
        }
    }

    /**
     * Synchronized so concurrent callers cannot create two pools. Does nothing until setup has
     * made the factory.
     */
    private synchronized void ensurePool() {
      if (connectionPool == null && connectionFactory != null) {
        connectionPool = new JdbcConnectionPool(poolSize);
        connectionPool.setFactory(connectionFactory);
      }
    }
  
    
    /**
     * Replaces the stored properties but not the factory's, so new connections keep the old URL
     * and credentials. A pool is created only if none exists yet.
     */
    public void reconfigure( Properties props ) throws ManagementException {
      properties = props;
      
      if (props instanceof RimPublicProperties) {
        RimPublicProperties rimprops = (RimPublicProperties) props;
        
        poolEnabled = rimprops.getBooleanProperty("Database.pool", true);
        poolSize = rimprops.getIntProperty("Database.pool.size", 2);
        loggingEnabled = rimprops.getBooleanProperty("Database.logging", false);
      
        if (poolEnabled) {
          ensurePool();
        }
      }
      
    }

        
    public Properties getProperties() {
      return properties;
    }
    
    
    /**
     * Attach service to existing broker
     * @param broker to attach service
     */
    public void attach(ServiceBroker broker) { 
      this.broker=broker; 
    }
  
    /**
     * gets one available database connection
     * @return DbConnection (one database connection)
     */
    public DbConnection acquireSession() throws ManagementException {      
      // Checked on every call, so a reconfigure switches the mode only for later acquires.
      if (poolEnabled) {
        return acquirePooledSession();
      } else {
        return acquireDirectSession();
      }
    }

      
    private DbConnection acquirePooledSession() throws ManagementException {
      if (connectionPool == null) {
        ensurePool();
      }
      if (loggingEnabled) {
        SharedLogger.log(4, SharedLogger.getResource("JDBC_ACQUIRE_FROM_CONN_POOL"));
      }
      DbConnection c = null;
      c = (DbConnection) connectionPool.acquire();
      if (c != null) {
        // Tags the connection as pooled, so releaseSession returns it to the pool.
        c.setConnected(true);
        c.setListener(this);
      }
      return c;
    }

    
    /**
     * Only one caller at a time holds the single shared connection. The others wait on this
     * monitor until releaseSession notifies, and an interrupt becomes a ManagementException.
     */
    private synchronized DbConnection acquireDirectSession() throws ManagementException {
      boolean wasBusy = false;
      while (sessionBusy) {
        try {
          wasBusy = true;
          if (loggingEnabled) {
            SharedLogger.log(4, SharedLogger.getResource("JDBC_WAIT_SESSION"));
          }
          wait();
        } catch (InterruptedException e) {
          throw new ManagementException(e.toString());
        }
      }
      
      if (wasBusy && loggingEnabled) {
        SharedLogger.log(4, SharedLogger.getResource("JDBC_WAIT_END_SESSION "));
      }
      
      sessionBusy = true;
      
      if (sharedSession == null) {        
        try {
          sharedSession = (DbConnection) connectionFactory.create();          
        } catch (Throwable e) {
          sharedSession = null;
          // Cleared on failure, so a failed create does not leave waiters blocked.
          sessionBusy = false;
          throw new ManagementException(e.getMessage());
        }
      }
      if (sharedSession != null) {
        sharedSession.setListener(this);
        // Tags the session as shared, so releaseSession takes the non-pool path even if pooling
        // was switched on meanwhile.
        sharedSession.setConnected(false);        
      } else {
        sessionBusy = false;
      }      
      return sharedSession;
      
    }
    
    
    /**
     * Untagged connections clear sessionBusy and wake one waiter. Tagged ones go back to the pool,
     * even if pooling was switched off meanwhile. Statement close failures do not stop the release.
     */
    public synchronized void releaseSession(DbConnection conn) throws ManagementException {
        if (conn == null) {
          return;
        }

        if (!conn.isConnected()) {
          try {
            conn.closeStatement();
            sharedSession.closeStatement();
          }
          catch (Throwable ignored) {}
          sessionBusy = false;
          notify();          
        } else {
          if (loggingEnabled) {
            SharedLogger.log(4, SharedLogger.getResource("JDBC_RELEASE_TO_CONN_POOL"));
          }
          try {
            conn.closeStatement();
          }
          catch (Throwable ignored) {}
          if (connectionPool != null && conn != null) {
            connectionPool.release(conn);
          }
        }
    }

    
    public String getName() {
      return "JDBC";
    }
    
    
    /**
     * Returns the class name of the JDBC driver.
     * @return java.lang.String containing the class name of the JDBC driver.
     */
    public String getDriverClass() { 
      return driverClass; 
    }

    
    /**
     * Sets the class name of the JDBC driver.
     * @param driver java.lang.String containing the class name of the JDBC driver.
     */
    public void setDriverClass(String driver) { 
      driverClass = driver; 
    }

    
    /**
     * Loads and registers the configured JDBC driver.
     * @return boolean where true indicates the driver was successfully loaded.
     */
    private synchronized boolean loadDriver() {
        // Failure is reported by the return value and by removing the db feature, never by an
        // exception.
        try
        {
            driver = (Driver)Class.forName(driverClass).newInstance();

            if( driver == null ) {
                throw new PushServiceException( SharedLogger.getResource("JDBC_CONN") );
            }

            // Registering this exact instance lets shutdown deregister the same object.
            DriverManager.registerDriver( driver );
            driverLoaded = true;
        } catch (Exception e) {
          
          driverLoaded = false;
          Features.removeFeature("db");
            
        }

        return driverLoaded;
    }

    
    /**
     * Indicates if the JDBC driver is loaded or not.
     * @return boolean where true indicates the driver is loaded.
     */
    public boolean isDriverLoaded() { 
      return driverLoaded; 
    }


    /**
     * Runs once until shutdown. loadDriver does not throw, so a failed driver load still marks the
     * service initialized.
     */
    public synchronized void initialize() throws PushServiceException {
      if (!initialized) {
        try {
          loadDriver();
          initialized = true;
        } catch (Exception e) {
          throw new PushServiceException(e.getMessage());
        }
      }
    }
    

    /**
     * Shuts down the service
     */
    public synchronized void shutdown() throws PushServiceException {
      if (initialized) {
        try {          
          SharedLogger.log(3, SharedLogger.getResource("EV_JDBC_SERVICE_STOP_WAITMAXTIMETOCOMPLETEJOBS") 
              + ": " + "1000000 " + SharedLogger.getResource("MINUTES") );

          // Taking and returning one session first means that, in non-pool mode, shutdown waits
          // for the current holder to release it.
          DbConnection c = acquireSession();

          StatisticsLogger.logEvent("EV_MDS_DISC_DB", new String[0]);     

          releaseSession(c);
                    
          if (connectionPool != null) {
            connectionPool.destroyIdle();
          }
          
          if (sharedSession != null) {
            sharedSession.disconnect();
          }

          if (driver != null) {
            DriverManager.deregisterDriver(driver);
          }

          initialized = false;
          
        } catch (Exception e)
        {
          throw new PushServiceException(e.getMessage());
        }
        
      }
    }
    
    
    /**
     * Check if the service is running
     * @return boolean value of true means service is running; false otherwise
     */
    public synchronized boolean isRunning() { 
      // Reports only the initialized flag, not whether the driver loaded.
      return initialized; 
    }

    /**
     * @see net.rim.ippp.pool.ManagedObject#destroy()
     */
    public void destroy() throws ManagementException {
      try {
        // Pool destruction of this service goes through the same shutdown path.
        shutdown();
      }
      catch (Exception e) {
        throw new ManagementException(e.getMessage());
      }        
    }

    public ServiceBroker getBroker()
    {
        return broker;
    }

    public boolean isReusable() {
      return reusable;
    }
    
    public void setReusable(boolean reusable) {
      this.reusable =reusable;
    }

}
