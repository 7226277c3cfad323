package net.rim.ippp.mds.server.core.service;

import net.rim.shared.service.ServiceBroker;

/**
 * The ServiceBrokerFactory interface defines the method that must be implemented
 * by a class whose instances can create ServiceBroker object.
 * @see net.rim.shared.service.ServiceBroker
 */
public interface ServiceBrokerFactory {

  /**
   * Creates and returns an objects that implements the ServiceBroker interface
   * @return a ServiceBroker instance
   */
  ServiceBroker createServiceBroker();
}
