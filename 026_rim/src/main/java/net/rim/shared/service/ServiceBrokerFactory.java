package net.rim.shared.service;

/**
 * Interface for all ServiceBroker factories. Provides a way to abstract away the
 * implementation of ServiceBroker so that it is replaceable by another.
 * 
 */
public interface ServiceBrokerFactory {
  /**
   * Constructor method for ServiceBroker objects.
   * 
   * @return a ServiceBroker object
   */
  ServiceBroker createServiceBroker();
}
