package net.rim.shared.service;

/**
 * Lets callers obtain a ServiceBroker without naming its implementing class.
 */
public interface ServiceBrokerFactory
{
    /**
     * Create an instance of a ServiceBroker.
     * @return an instance of the ServiceBroker
     */
    public ServiceBroker createServiceBroker();
}
