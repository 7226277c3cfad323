/*
 * Supplies the web server's service broker by building a new WebServiceBrokerImpl on each
 * getServiceBroker call.
 */
package net.rim.web.server.service;

import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.ServiceBrokerProvider;

/**
 * Returns a WebServiceBrokerImpl object.
 */
public class WebServiceBrokerProvider implements ServiceBrokerProvider
{

    /**
     * @see net.rim.shared.service.ServiceBrokerProvider#getServiceBroker()
     */
    public ServiceBroker getServiceBroker()
    {
        // A new instance is made on every call, and nothing is cached in this provider.
        return new WebServiceBrokerImpl();
    }
}
