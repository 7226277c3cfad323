package torbeto.mirrim.protocol;

import java.util.Properties;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.management.ManagedObject;
import net.rim.shared.management.ManagedObjectFactory;
import net.rim.shared.management.ManagementException;

/**
 * <p>
 * Creates the ManagedObject instances of the proxy service.
 * </p>
 */
public class ProxyManagedObjectFactory implements ManagedObjectFactory {
	
	
	/**
	 * <p>
	 * Default constructor for this ManagedObject factory. 
	 * </p>
	 */
	public ProxyManagedObjectFactory() {
		super();
	}

	/**
	 * <p>
	 * Creates a new managed object using the public RIM properties.
	 * </p>
	 * 
	 * @return a new managed object.
	 * 
	 * @exception  ManagementException  if the creation fails for any reason.
	 */
	public ManagedObject createManagedObject() throws ManagementException {
		// RimPublicProperties.getInstance() is still called even though the overload ignores its
		// result, and a failure there is reported as a ManagementException too.
		ManagedObject mo;
		try {
			mo = createManagedObject(RimPublicProperties.getInstance());
		} catch (Exception e) {
			// Any exception, including a ManagementException, is rewrapped; only its message is
			// kept, not its cause or stack trace.
			throw new ManagementException(e.getMessage());
		}
		return mo;
	}

	/**
	 * <p>
	 * Creates a new managed object bound to the service broker of the IP proxy service
	 * application. The given properties are not used.
	 * </p>
	 * 
	 * @param properties initialization values for the new managed object.
	 * @return a new managed object.
	 * 
	 * @exception ManagementException if the creation fails for any reason.
	 */
	public ManagedObject createManagedObject(Properties properties)
			throws ManagementException {
		try {
			// Every call builds a new HttpService around the broker current at that moment.
			return new HttpService(IPProxyServiceApplication.getServiceBroker());
		}
		catch (Exception e) {
			throw new ManagementException(e.getMessage());
		}
	}
}
