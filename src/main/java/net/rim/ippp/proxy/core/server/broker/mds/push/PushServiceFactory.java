package net.rim.ippp.proxy.core.server.broker.mds.push;

import java.util.Properties;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.proxy.core.common.service.BaseService;
import net.rim.shared.management.ManagementException;
import net.rim.ippp.proxy.core.common.service.ServiceFactory;
import net.rim.shared.SharedLogger;

/**
 * BES broker push service factory.
 */
public class PushServiceFactory implements ServiceFactory {

	//////////////////////////////////////////////////////////////////////
	// Private variables

	private static PushService instance = null;


	//////////////////////////////////////////////////////////////////////
	// Public methods


	/**
	 * Returns the instance to the service
	 *
	 * @return an instance to the push service
	 */
	public BaseService getService() throws ManagementException {
		try {
			// The first call builds the service from the global properties. Later calls return the
			// static instance, which every factory object shares.
			if (instance == null) {
				Properties props = RimPublicProperties.getInstance();
				instance = (PushService) getService(props);
			}
			return instance;
		}
		catch(Exception e) {
			String msg = SharedLogger.getResource("PUSHSERVICEFACTORY_FAILED") + " " + e.toString();
			throw new ManagementException(msg);
		}
	}


	/**
	 * Returns the instance to the service
	 *
	 * @return an instance to the push service
	 */
	public BaseService getService(Properties props) throws ManagementException {
		try {
			if (instance == null) {
				// The service is initialized and started before it is returned.
				PushService service = new PushServiceImpl();
				service.initialize(props);
				service.start();
				instance = service;
			}
			return instance;
		}
		catch(Exception e) {
			// Any failure comes back as a ManagementException that carries only the cause's text.
			String msg = SharedLogger.getResource("PUSHSERVICEFACTORY_FAILED") + " " + e.toString();
			throw new ManagementException(msg);
		}
	}

}
