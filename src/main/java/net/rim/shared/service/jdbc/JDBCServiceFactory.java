package net.rim.shared.service.jdbc;

import java.util.Properties;

import net.rim.shared.management.ManagedObject;
import net.rim.shared.management.ManagedObjectFactory;
import net.rim.shared.management.ManagementException;

/**
 * Builds JDBCServiceImpl instances from a Properties set.
 */
public class JDBCServiceFactory implements ManagedObjectFactory {


	private Properties properties;

	public JDBCServiceFactory(Properties pProps) {
		this.properties = pProps;
	}

	/**
	 * Create a new JDBCService initialized with the stored properties.
	 * @return A JDBCService
	 */
	public ManagedObject createManagedObject() throws ManagementException {
		return createManagedObject(properties);
	}

	/**
	 * Create a new JDBCService and initialize it with the given properties,
	 * which also replace the stored ones.
	 *
	 * @param pProps properties used to initialize the service
	 * @return A JDBCService
	 */
	public ManagedObject createManagedObject(Properties pProps) throws ManagementException {
	   // The given properties replace the stored ones, so a later no-argument call reuses them.
	   this.properties = pProps;
	   JDBCService proxy = new JDBCServiceImpl();
	   try {
           proxy.init(properties);
       } catch (Exception e) {
		   // Any init failure is rethrown with its message only; the original cause is not kept.
		   throw new ManagementException(e.getMessage());
       } 
	   return proxy;
	}


}
