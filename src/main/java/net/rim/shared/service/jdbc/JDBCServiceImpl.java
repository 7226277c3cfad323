package net.rim.shared.service.jdbc;

import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Properties;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.management.ManagementException;
import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.ServiceException;

/**
 * Works in one of two modes: a session pool, or a single shared session handed to one caller at a
 * time.
 */
public class JDBCServiceImpl implements JDBCService {

	/**
	 * SQLSTATE codes starting with these two digits form the standard connection-exception class.
	 */
	protected static final String SQLSTATE_CONN_EXCEPTION_CLASS = "08"; // two digits
	/**
	 * 60000 ms is 60 seconds.
	 */
	protected static final long	MAX_TIME_IN_MILLIS_TO_STOP = 60000;

	private String driverName;
	private Driver driver;	
	private String connectionTestSQL_;
	private JDBCSession jdbcSessionImpl = null;
	private JDBCSessionPool jdbcSessionPool = null;
	private boolean isDriverLoaded;
	private boolean running = false;
	private ServiceBroker serviceBroker;
	private Properties properties;
	private JDBCSessionFactory factory;
    private boolean sessionAcquired = false;
	private boolean usePool = true;
	private int sizeConnPool = 2;
	private boolean dbLogging = false;
	private boolean isDbConnected = false;

	/**
	 * Package-private, so instances are made through JDBCServiceFactory.
	 */
	JDBCServiceImpl( ) {
	}


	public void init(Properties properties) throws ManagementException {
	    try {
		    if (properties == null)
			   throw new ManagementException(SharedLogger.getResource("JDBC_CONN"));

		    this.properties = properties;

		    driverName = properties.getProperty("Database.Driver", "sun.jdbc.odbc.JdbcOdbcDriver");
			
            connectionTestSQL_ = properties.getProperty("Database.ConnectionTestSQL", "");

		    // Pool settings are read only from RimPublicProperties. Plain Properties keep the
		    // defaults: pool on, size 2, logging off.
		    if (properties instanceof RimPublicProperties)
		    {
			    RimPublicProperties publicProperties = (RimPublicProperties) properties ;
				
			    usePool   = publicProperties.getBooleanProperty("Database.pool", true);				
			    sizeConnPool     = publicProperties.getIntProperty("Database.pool.size", 2);			 	
			    dbLogging =  publicProperties.getBooleanProperty("Database.logging",false);				
			}

		    if (driverName == null) throw new ManagementException(SharedLogger.getResource("JDBC_CONN"));
			
		    factory = new JDBCSessionFactory();
		    factory.setProperties(this.properties);
		    // The pool is built once. Later calls, including from update(), keep it, so a new
		    // Database.pool.size only applies to a pool not yet built.
		    initializePool();
		 
		} catch (Exception e) { 
		    throw new ManagementException(e.getMessage());
	    }
	}

	/**
	 * Synchronized so that concurrent first acquires build only one pool. Without a factory it
	 * does nothing.
	 */
	private synchronized void initializePool( )
	{		
		if ( jdbcSessionPool == null)
		{
			if ( factory != null)
			{
				jdbcSessionPool = new JDBCSessionPool( sizeConnPool );
				jdbcSessionPool.assignManagedObjectCreator( factory );
			}
		}		
	}
	
	public void update(Properties properties) throws ManagementException {
		this.properties = properties;
		
		if (properties instanceof RimPublicProperties)
	    {
		  RimPublicProperties publicProperties = (RimPublicProperties) properties ;
		  usePool  = publicProperties.getBooleanProperty("Database.pool", true);
		  sizeConnPool     = publicProperties.getIntProperty("Database.pool.size", 2);	
		  dbLogging =  publicProperties.getBooleanProperty("Database.logging",false);
		  
		  if( usePool )
		  {
			 initializePool();
		  }
	    }
	}


	public Properties getProperties() {
		return properties;
    }



    public void setServiceBroker(ServiceBroker sb)
	{
		this.serviceBroker = sb;
	}

        /**
	 * Aquire a JDBCSession
	 * @return a session
	 */
	public JDBCSession aquireSession( ) throws ManagementException
	{
		if (usePool)
        {
        	return aquireSessionFromPool();  
        }
		else
		{
			return aquireSingleSession();
		}
	}
	
	private JDBCSession aquireSessionFromPool( ) throws ManagementException
	{
			
		if (jdbcSessionPool == null)
		{
			initializePool();
		}
		
		if( dbLogging)
		{
			SharedLogger.log(4, SharedLogger.getResource("JDBC_ACQUIRE_FROM_CONN_POOL"));
		}
		
		// Marked pooled so that releaseSession hands it back to the pool instead of the
		// single-session path.
		JDBCSession session = (JDBCSession) jdbcSessionPool.aquire(); 
		
		if (session != null)
		{
			session.setPooled(true);
			session.setJDBCService(this);
		}
		
		return session;
		
	}
	
	/**
	 * Only one caller holds the shared session at a time. Others wait on this object's monitor
	 * until releaseSession calls notify(). An interrupt ends the wait with a ManagementException.
	 */
	private synchronized JDBCSession aquireSingleSession( ) throws ManagementException
	{		
				boolean waiting = false;
				while( sessionAcquired == true) {
					try {
						waiting = true;
						if( dbLogging)
						{
						SharedLogger.log( 4,SharedLogger.getResource("JDBC_WAIT_SESSION") );
						}					
										
						wait();
					
					} catch (InterruptedException e) {
						throw new ManagementException(e.toString());
					} 
				}
				if( waiting ) {
					if( dbLogging)
					{
					SharedLogger.log( 4,SharedLogger.getResource("JDBC_WAIT_END_SESSION ") );
					}
				}
				// Set before creation. On a creation failure it is reset so the next caller does
				// not wait on a session that does not exist.
				sessionAcquired = true;
				// Created on first use and reused for every later acquire.
				if (jdbcSessionImpl == null) {						
					try {
						jdbcSessionImpl = (JDBCSession) factory.createManagedObject( );
					} catch( Throwable e ) {
						jdbcSessionImpl = null;
						sessionAcquired = false;
						throw new ManagementException(e.getMessage());
					}	
				}
				
				if (jdbcSessionImpl != null)
				{
					jdbcSessionImpl.setJDBCService(this);
					jdbcSessionImpl.setPooled(false);
				}
		
				return jdbcSessionImpl;	
	}
	

	/**
	 * Return a JDBCSession instance
	 * @param session the session to release
	 */
	public synchronized void releaseSession(JDBCSession session) throws ManagementException
	{
		if( session == null )
			return;
		
		if( usePool && session.isPooled() )	{	
			
			if( dbLogging)
			{
				SharedLogger.log( 4,SharedLogger.getResource("JDBC_RELEASE_TO_CONN_POOL") );
			}
			
			try{
					session.flush();
			   } catch( Throwable t ) { }
			
			if( jdbcSessionPool != null && session != null )
			{
					jdbcSessionPool.release( session );
			}
		}
		else {
			try {
				 session.flush();
				 jdbcSessionImpl.flush();
			} catch( Throwable t ) {
				// Ignore.
			}
            sessionAcquired = false;
            // One waiter is enough, since only one session can be handed out.
            notify();
		}
	}

	/**
	 * Get this component's name
	 * @return a String representing this component's name
	 */

	public String getServiceName() {
		return serviceName;
	}


	/**
	 * Get the name of the required driver.
	 * @return the name of the required driver.
	 */
	public String getDriverName() {
		return driverName;
	}

	/**
	 * Set the name of the required driver
	 */
	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}


	/**
	 * Loads and registers the configured JDBC driver.
	 * @return a boolean value indicating whether the JDBC driver was loaded sucessfully
	 */
	private synchronized boolean loadDriver() {
		// On failure the "db" feature is removed and false is returned; no exception escapes.
		try {
			driver = (Driver) Class.forName(driverName).newInstance();
			if (driver == null) throw new ServiceException(SharedLogger.getResource("JDBC_CONN"));

			DriverManager.registerDriver(driver);

			isDriverLoaded = true;

		}
		catch (Exception ex) {
			isDriverLoaded = false;
			Features.removeFeature("db");
		}

		return isDriverLoaded;
	}

	/**
	 * Returns the isDriverLoaded.
	 * @return boolean
	 */
	public boolean isIsDriverLoaded() {
		return isDriverLoaded;
	}

	/**
	 * Starts the service's object. <p>
	 * If called after initialization or if called to restart the initialized object, begins the actual working state
	 * of the object's operation.
	 * @exception ServiceException thrown to indicate that an error specific to the service type occurred.
	 */
	public synchronized void start() throws ServiceException
	{
		if( !running) {		
			try {
				// The result is not checked, so running becomes true even when no driver loaded.
				loadDriver();
				running = true;
			} catch( Exception e ) {
					throw new ServiceException(e.getMessage());				
			}
		}
	}


	/**
	 * Stops the service's object. <p>
	 * Stops all operation of the object.  The object may be restarted by calling start.
	 * @exception ServiceException thrown to indicate that an error specific to the service type occurred.
	 */
	public synchronized void stop() throws ServiceException {
		if( running ) {
			try {
			    
			    SharedLogger.log(3,SharedLogger.getResource("EV_JDBC_SERVICE_STOP_WAITMAXTIMETOCOMPLETEJOBS")+ ": "+(1000000)+" "+SharedLogger.getResource("MINUTES"));
			    
			    // In single-session mode this blocks until the current holder releases. wait()
			    // gives up the monitor, so release can still get in.
			    JDBCSession session = aquireSession();
			    StatisticsLogger.logEvent( "EV_MDS_DISC_DB" , new String[] {} );
			    releaseSession( session );
			    
				if( jdbcSessionPool != null )
				{
				   // Only idle pooled sessions are removed here; sessions still handed out are
				   // left as they are.
				   jdbcSessionPool.removeAllAvailable();
				}
				
				if( jdbcSessionImpl != null )
					jdbcSessionImpl.close();
				
				if( driver != null)
					DriverManager.deregisterDriver(driver);

				running = false;
			} catch( Exception e ) {
					throw new ServiceException(e.getMessage());
			}
		}

	}


	/**
	 * Tests whether the service's object is running already and ready.
	 * @return <code>true</code> if the object is running, <code>false</code> if not.
     */
	public synchronized boolean started() {
		return running;
	}

	/**
	 * Perform an actual "destroy" on the managed object. Called when the service shall be 
	 * destroyed.
	 * 
	 * @throws ManagementException operation could not be performed for a management specific reason
	  */
	public void finalizeObject() throws ManagementException {
		try {
			// Destroying the object is the same as stopping it.
			stop();
		} catch( Exception e ) {
				throw new ManagementException( e.getMessage() ); 
		}
	}
	
	
	public ServiceBroker getServiceBroker() {
        return serviceBroker;
    }
	
	public boolean isDBConnected()
	{
		return this.isDbConnected;
	}
	
	public void setDBConnected(boolean isDbConnected)
	{
		this.isDbConnected = isDbConnected;
	}


}
