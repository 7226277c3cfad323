/*
 * JDBC service that loads a driver, hands out database sessions and tears them down. configure
 * must run first: it reads the driver class and pool settings, then builds the connection factory
 * and the pool. acquireSession then returns either a pooled session or the one shared direct
 * session, chosen by poolEnabled. releaseSession gives a session back by the session's own pooled
 * flag. start loads and registers the driver; stop takes and releases one session, then shuts down
 * the pool, disconnects the direct session and deregisters the driver.
 */
package net.rim.ippp.services.jdbc;

import net.rim.shared.service.jdbc.DbSession;

import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Properties;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.management.ManagementException;
import net.rim.ippp.services.ServiceException;
import net.rim.shared.SharedLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.ServiceBroker;

public class JdbcService implements JdbcServiceInterface
{
    public static final String DEFAULT_TEST_TAG = "08";
    public static final long ONE_MINUTE_MS = 1000 * 60;
    private String driverClassName;
    private Driver driver;
    private String testSql;
    /**
     * The single direct session. It is opened on the first non-pooled acquire and reused until
     * stop disconnects it.
     */
    private DbSession session = null;
    private ConnectionPool connectionPool = null;

    /**
     * Set by loadDriver. It stays false until start has loaded the driver successfully.
     */
    private boolean driverLoaded;
    private boolean started = false;
    private ServiceBroker broker;
    private Properties properties;
    private JdbcServiceFactory connectionFactory;
    private boolean sessionBusy = false;           // tracks that we use only one connection at a time
    /**
     * These defaults hold when configure receives properties that are not RimPublicProperties.
     */
    private boolean poolEnabled = true;
    private int poolSize = 2;                      //how many connections to initialize
    private boolean logging = false;
    private boolean enabled = false;

    /**
     * Any failure, including null properties, is rethrown as ManagementException carrying only the
     * message.
     */
    public void configure(Properties properties) throws ManagementException
    {
        try
        {
            if(properties == null)
            {
                throw new ManagementException(SharedLogger.getResource("JDBC_CONN"));
            }

            this.properties = properties;

            // When Database.Driver is absent, the driver name falls back to the ODBC bridge class;
            // the test SQL defaults to empty.
            driverClassName =  properties.getProperty("Database.Driver", "sun.jdbc.odbc.JdbcOdbcDriver");
            testSql = properties.getProperty("Database.ConnectionTestSQL", "");

            // Pool settings are read only from RimPublicProperties. With plain Properties the
            // earlier values are kept, which start out as pooling on with 2 connections.
            if ( properties instanceof RimPublicProperties )
            {
                RimPublicProperties p = (RimPublicProperties)properties;
                poolEnabled = p.getBooleanProperty("Database.pool", true );
                poolSize = p.getIntProperty("Database.pool.size", 2);
                logging = p.getBooleanProperty("Database.logging", false);
            }

            if(driverClassName == null )
            {
                throw new ManagementException(SharedLogger.getResource("JDBC_CONN"));
            }

            // A fresh factory is built on each call, but createPool keeps any existing pool, and
            // that pool still holds the factory from the earlier configure.
            connectionFactory = new JdbcServiceFactory();
            connectionFactory.setProperties( this.properties );

            // The pool is created even when Database.pool is false, so switching pooling on later
            // through reconfigure reuses it.
            createPool();
        }
        catch(Exception e)
        {
            throw new ManagementException(e.getMessage());
        }
    }

    /**
     * Creates new connection pool given the previously registered connectionFactory.
     */
    private synchronized void createPool()
    {
        // Does nothing once a pool exists, or while configure has not yet set a factory.
        if ( connectionPool == null && connectionFactory != null )
        {
            connectionPool = new ConnectionPool(poolSize);
            connectionPool.setFactory(connectionFactory);
        }
    }

    /**
     * Only the stored properties change here; the connection factory keeps the ones it got in
     * configure.
     */
    public void reconfigure(Properties properties) throws ManagementException
    {
        this.properties = properties;

        // an existing pool is reused; only a missing one is created.
        if ( properties instanceof RimPublicProperties )
        {
            RimPublicProperties p = (RimPublicProperties)properties;
            poolEnabled = p.getBooleanProperty("Database.pool", true );
            poolSize = p.getIntProperty("Database.pool.size", 2);
            logging = p.getBooleanProperty("Database.logging", false);
            if ( poolEnabled )
                createPool();
        }
    }

    public Properties getProperties()
    {
        return properties;
    }


    public void setServiceBroker(ServiceBroker serviceBroker)
    {
        broker = serviceBroker;
    }

    /**
     * The route follows poolEnabled at call time, while release follows the flag set on the
     * session itself.
     */
    public DbSession acquireSession() throws ManagementException
    {
        if ( poolEnabled )
            return acquireFromPool();
        else
            return acquireDirect();
    }

    /**
     * Get a connection from the connection pool.
     *
     * @return A connection, or null if failed to get one.
     */

    private DbSession acquireFromPool() throws ManagementException
    {
        DbSession cs;

        // configure must have run. Without a factory, createPool leaves the pool null and the
        // checkOut below throws NullPointerException.
        if ( connectionPool == null )
            createPool();

        if ( logging )
            SharedLogger.log( 4, SharedLogger.getResource("JDBC_ACQUIRE_FROM_CONN_POOL") );

        // A null from checkOut is returned as is, without being marked.
        cs = (DbSession)connectionPool.checkOut();

        if ( cs != null )
        {
            // Marking the session pooled sends it back to the pool in releaseSession; setService
            // links it to this service.
            cs.setPooled(true);
            cs.setService(this);
        }

        return cs;
    }

    /**
     * Hands out the single shared session, waiting while another caller holds it.
     * The session is opened on first use.
     *
     * @return The shared session.
     */

    private synchronized DbSession acquireDirect() throws ManagementException
    {
        boolean waited = false;

        // Waits on this object; releaseSession clears the flag and notifies one waiter. An
        // interrupt aborts the acquire with ManagementException.
        while(sessionBusy)
        {
            try
            {
                waited = true;
                if ( logging )
                    SharedLogger.log( 4, SharedLogger.getResource("JDBC_WAIT_SESSION") );

                wait();
            }
            catch(InterruptedException e)
            {
                throw new ManagementException(e.toString());
            }
        }

        if ( waited && logging )
            SharedLogger.log( 4, SharedLogger.getResource("JDBC_WAIT_END_SESSION ") );

        // The flag is claimed before the session is opened. The catch below clears it if opening
        // fails, so a failed open does not leave the slot marked busy.
        sessionBusy = true;

        if(session == null)
        {
            try
            {
                // Opens through the factory using the properties stored by configure. The session
                // then stays open across later acquires.
                session = (DbSession)connectionFactory.openService();
            }
            catch (Throwable ex)
            {
                session = null;
                sessionBusy = false;
                throw new ManagementException(ex.getMessage());
            }
        }

        if ( session != null )
        {
            session.setService(this);
            // Marked non-pooled on every acquire, so releaseSession takes the direct branch for
            // it.
            session.setPooled(false);
        }

        return session;
    }

    /**
     * A pooled session goes back to the pool while pooling is on. Any other session, or every
     * session once pooling is off, frees the shared direct slot.
     */
    public synchronized void releaseSession(DbSession session) throws ManagementException
    {
        if ( session == null )
            return;

        // If we are using pools, we just add connection back to pool.
        // If connection is not from the pool, we just close it.
        if (  poolEnabled && session.isPooled() )
        {
            if ( logging )
                SharedLogger.log( 4, SharedLogger.getResource("JDBC_RELEASE_TO_CONN_POOL") );

            // clean up the session before it goes back to the pool
            try { session.cleanup(); } catch ( Throwable ignored ) {}
            if(connectionPool != null && session != null )
            {
                connectionPool.checkIn(session);
            }
        }
        else
        {
            try
            {
                // Cleanup failures are swallowed; the busy flag is cleared and a waiter notified
                // either way.
                session.cleanup();
                this.session.cleanup();
            }
            catch (Throwable ex)
            {
            }
            sessionBusy = false;

            // implicit assumption is that only thread who set flag will
            // use the session and reset the flag. Hence once cleared,
            // we notify a waiting thread that will try to acquire the session
            notify();
        }
    }

    public String getName()
    {
        return JdbcServiceInterface.SERVICE_NAME;
    }

    public String getDriverClassName()
    {
        return(driverClassName);
    }

    public void setDriverClassName(String driverClassName)
    {
        this.driverClassName = driverClassName;
    }

    /**
     * Reports the outcome instead of throwing. Any failure, including a missing or unloadable
     * class, sets driverLoaded false and removes the db feature.
     */
    private synchronized boolean loadDriver()
    {
        try
        {
            driver = (Driver)Class.forName(driverClassName).newInstance();

            if (driver == null)
            {
                throw new ServiceException(SharedLogger.getResource("JDBC_CONN"));
            }

            DriverManager.registerDriver(driver);
            driverLoaded = true;
        }
        catch (Exception ex)
        {
            driverLoaded = false;
            Features.removeFeature("db");
        }

        return(driverLoaded);
    }

    public boolean isDriverLoaded()
    {
        return(driverLoaded);
    }

    /**
     * started becomes true even when the driver fails to load, because loadDriver catches
     * everything itself; isDriverLoaded tells the two cases apart. A second call does nothing.
     */
    public synchronized void start() throws ServiceException {
        if (!started) {
            try {
                loadDriver();
                started = true;
            } catch(Exception ex) {
                throw new ServiceException(ex.getMessage());
            }
        }
    }

    public synchronized void stop()
        throws ServiceException
    {
        if(started)
        {
            try
            {
                SharedLogger.log(3, SharedLogger.getResource("EV_JDBC_SERVICE_STOP_WAITMAXTIMETOCOMPLETEJOBS") + ": " + 1 + " " +  SharedLogger.getResource("MINUTES"));
                // One acquire and release before teardown, through the pool or the direct session
                // as poolEnabled says. With pooling off, this waits until the direct session is
                // free.
                DbSession current = acquireSession();
                StatisticsLogger.logEvent( "EV_MDS_DISC_DB", new String[0] );
                releaseSession(current);

                if(connectionPool != null)
                {
                    // The pool and session references are cleared, so later acquires build fresh
                    // ones: the pool is recreated from the existing factory and the direct session
                    // is reopened.
                    connectionPool.shutdown();
                    connectionPool = null;
                }
                if(session != null)
                {
                    session.disconnect();
                    session = null;
                }

                if (driver != null)
                {
                   DriverManager.deregisterDriver(driver);
                }

                // If any step above throws, started stays true, so stop can be called again.
                started = false;
            }
            catch(Exception ex)
            {
                throw new ServiceException(ex.getMessage());
            }
        }
    }

    public synchronized boolean isStarted()
    {
        return(started);
    }

    /**
     * Same as stop, with failures rethrown as ManagementException.
     */
    public void close()
        throws ManagementException
    {
        try
        {
            stop();
        }
        catch(Exception e)
        {
            throw new ManagementException(e.getMessage());
        }
    }

    public ServiceBroker getServiceBroker()
    {
        return(broker);
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled( boolean f )
    {
        enabled = f;
    }
}
