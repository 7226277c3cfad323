package net.rim.shared.service;

import net.rim.shared.management.ManagedObject;

/**
 * The base interface for Services to be created.
 */
public interface Service extends ManagedObject
{
    /**
     * Get the name of this service
     * @return the name of this service
     */
    String getServiceName();

    /**
     * Initialize and start the service
     * @exception ServiceException - when the service fails to be started
     */
    void start() throws ServiceException;
    
    /**
     * Stop the service and clean up any resources used by the service
     * @exception ServiceException
     */
    void stop() throws ServiceException;

    /**
     * Check if the service is started.
     * @return true if the service is started
     */
    boolean started();

    /**
     * Set the service provider that this service is belonged to.
     * @param provider the provider to set
     */
    void setServiceBroker(ServiceBroker provider);
    
    /**
     * Get the service provider that this service is belonged to.
     * @return the ServiceBroker that this service belongs to when it is acquired
     */
    ServiceBroker getServiceBroker();
}
