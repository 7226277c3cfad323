/*
 * Builds a new session object on each call and picks its type from the Database.URL property. A
 * URL starting with jdbc:derby gets the embedded session. Otherwise, if Database.DB2Schema is set,
 * the user, password and schema go into a driver properties set; if not, the user ID and password
 * are passed directly. The no-argument create relies on setProperties having been called first.
 */
package net.rim.shared.service.jdbc;

import java.util.Properties;

import net.rim.shared.management.ManagedObject;
import net.rim.shared.management.ManagedObjectFactory;
import net.rim.shared.management.ManagementException;

public class JDBCSessionFactory implements ManagedObjectFactory {


	private Properties properties;
	
	public JDBCSessionFactory( ) { }
	
	
	/**
	 * Fire up a new JDBCSessionImpl
	 * @return A new JDBCSession
	 */
	public ManagedObject createManagedObject( ) throws ManagementException {
		// Any failure here, including a null properties set, reaches the caller as a
		// ManagementException.
		try {
			return createManagedObject( properties );
		} catch( Exception e ) {
			throw new ManagementException( e.getMessage() );
		}
	}
	
	/**
	 * Fire up a new JDBCSessionImpl
	 * @return A new JDBCSession
	 */
	public ManagedObject createManagedObject( Properties props ) throws ManagementException {
		JDBCSessionImpl	session = null;
				
		try {			
			String dbURL		= props.getProperty( "Database.URL" );
			String dbUserName	= props.getProperty( "Database.UserID" );
			String dbPassword	= props.getProperty( "Database.Password" );
			String dbSchema     = props.getProperty( "Database.DB2Schema" );
			
			
			if( dbURL.startsWith( "jdbc:derby" ) )
			{
				session = new EmbeddedJDBCSessionImpl( dbURL, dbUserName, dbPassword );
			}
			else
			{
				Properties p;
				
				
				if(dbSchema != null)
				{
					p = new Properties();				
					p.setProperty( "user", dbUserName);
					// A null password becomes an empty string, since Properties rejects null
					// values; a null user ID would throw instead and be wrapped by the catch
					// below.
					p.setProperty( "password",(dbPassword==null ? "" : dbPassword));
					p.setProperty( "currentSchema", dbSchema );
					
					session = new JDBCSessionImpl ( dbURL, p );
					
				}
				else				
				{
					session = new JDBCSessionImpl ( dbURL, dbUserName , dbPassword );
				}		
			}
			
		} catch( Exception e ) {
			throw new ManagementException( e.getMessage() );
		}
		
		return session;
	}
	
	
	public void setProperties( Properties p ) {
		this.properties = p;
	}

	
	public Properties getProperties() {
		return properties;
	}
	
	
}
