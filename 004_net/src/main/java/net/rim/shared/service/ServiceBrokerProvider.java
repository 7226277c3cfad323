package net.rim.shared.service;

/**
 * This interface describes the service that provides a service broker.
 * 
 */

public interface ServiceBrokerProvider {

    /**
     * Gets the {@link ServiceBroker} handler for this provider.
     * 
     * @return the <code>ServiceBroker</code> associated with this provider.
     */
    public ServiceBroker getServiceBroker();
}
