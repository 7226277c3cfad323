package net.rim.application.ipproxyservice;

import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.ServiceBrokerProvider;

/**
 * This class provides a service broker.
 */
public class IPProxyServiceBrokerProvider implements ServiceBrokerProvider {
	/**
	 * Returns a new service broker.
	 */
	public ServiceBroker getServiceBroker() {
		try {
			// Every call creates a new broker, so no instance is shared between callers.
			return new IPProxyServiceBrokerImpl();
		} catch (NullPointerException e) {
			throw e;
		} catch (IndexOutOfBoundsException e) {
			throw e;
		}
	}
}
