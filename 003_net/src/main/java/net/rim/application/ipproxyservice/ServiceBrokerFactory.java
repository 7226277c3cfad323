/*
 * Hands out the service broker for the IP proxy; each getServiceBroker call builds a new
 * IPProxyServiceBroker instead of reusing one.
 */
package net.rim.application.ipproxyservice;

import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.ServiceBrokerProvider;

/**
 * ServiceBrokerFactory.java instantiates the IP proxy service broker */

public class ServiceBrokerFactory implements ServiceBrokerProvider
{
    public ServiceBroker getServiceBroker()
    {
        return new IPProxyServiceBroker();
    }
}
