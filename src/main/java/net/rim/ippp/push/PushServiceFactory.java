package net.rim.ippp.push;

import java.util.Properties;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.pool.ManagedObject;
import net.rim.ippp.pool.ManagementException;
import net.rim.ippp.pool.ManagedObjectFactory;
import net.rim.shared.SharedLogger;

/**
 * PushServiceFactory.
 * 
 */
public class PushServiceFactory implements ManagedObjectFactory {
	/** Static instance. */
	private static ManagedPushService instance = null;

	/**
	 * Return the instance of the PushService or creates one if none is
	 * available.
	 * 
	 * @return the service instance
	 * @throw ManagementException if any exception occur.
	 */
	public ManagedObject create() throws ManagementException {
		// Both create methods share one instance. Configuration is applied only when it is first
		// built; later calls return it as is.
		try {
			if (instance == null) {
				// The no-argument form builds the service from the public properties.
				instance = (ManagedPushService) create(RimPublicProperties
						.getInstance());
			}
			return instance;
		} catch (Exception ex) {
			throw new ManagementException(SharedLogger
					.getResource("PUSHSERVICEFACTORY_FAILED")
					+ " " + ex.toString());
		}

	}

	/**
	 * Return the instance of the PushService or creates one if none is
	 * available.
	 * 
	 * @return the service instance
	 * @throw ManagementException if any exception occur.
	 */
	public ManagedObject create(Properties configuration)
			throws ManagementException {
		try {
			synchronized (PushServiceFactory.class) {
				if (instance == null) {
					ManagedPushService service = new PushService();
					service.setup(configuration);
					service.initialize();
					instance = service;
				}
				return instance;
			}
		} catch (Exception ex) {
			// Any failure, including from setup or initialize, surfaces as ManagementException
			// with the cause text appended.
			throw new ManagementException(SharedLogger
					.getResource("PUSHSERVICEFACTORY_FAILED")
					+ " " + ex.toString());
		}
	}
}
