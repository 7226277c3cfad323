package net.rim.shared.service;

import net.rim.shared.broker.ServiceComponent;

/**
 * The most basic service interface for a <code>ServiceBroker</code> to control. the purpose of this
 * interface is to give the <code>ServiceBroker</code> a high level view over the Service
 * implementations.
 */
public interface Service extends ServiceComponent {

  /**
   * Obtain the service name as it is known by the broker.
   * 
   * @return the name of the Service by which it is known by the broker.
   */
  String getServiceName();

  /**
   * Service start routine. This is where the service will do all initialization and acquire
   * required resources which it needs to do its thing.
   * 
   * @throws ServiceException2 if the service cannot be started.
   */
  void start() throws ServiceException2;

  /**
   * Service stop routine. This is where the service will do all its cleanup work in order to free
   * up resources claimed in the start routine.
   * 
   * @throws ServiceException2 if the service cannot be stopped for some reason.
   */
  void stop() throws ServiceException2;

  /**
   * Check whether the service has been started or not.
   * 
   * @return <code>true</code> if the service has been started, <code>false</code> otherwise.
   */
  boolean started();

  /**
   * Set the <code>ServiceBroker</code> of the Service. Used to keep track of Service to
   * <code>ServiceBroker</code> relationships.
   * 
   * @param broker <code>ServiceBroker</code> which starts the Service
   */
  void setServiceBroker(ServiceBroker broker);

  /**
   * Get the <code>ServiceBroker</code> of the Service. Used to track Service to
   * <code>ServiceBroker</code> relationships.
   * 
   * @return <code>ServiceBroker</code> which was set on this service.
   */
  ServiceBroker getServiceBroker();
}
