package net.rim.application.ipproxyservice;

import net.rim.ippp.services.ServiceBrokerFactory;
import net.rim.shared.service.ServiceBroker;

/**
 * Factory class to create an instance of an IPProxyServiceBroker.
 */

public class IPProxyServiceBrokerFactory implements ServiceBrokerFactory {
    /**
     * Each call creates a new broker; the single shared one is held by
     * IPProxyServiceBrokerImpl.getInstance.
     */
    public ServiceBroker createServiceBroker() {
        return new IPProxyServiceBrokerImpl();
    }
}
