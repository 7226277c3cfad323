/*
 * Supplies ServiceBroker instances through the ServiceBrokerProvider interface, each one an
 * IPProxyServiceBrokerImpl.
 */
package net.rim.application.ipproxyservice;

import net.rim.shared.service.ServiceBroker;
import net.rim.shared.service.ServiceBrokerProvider;

/**
 * ServiceBrokerFactory creates a new IPProxyServiceBroker.
 */
public class ServiceBrokerFactory implements ServiceBrokerProvider {
  public ServiceBroker getServiceBroker() {
    // Each call builds a new broker; none is cached or shared between calls.
    return new IPProxyServiceBrokerImpl();
  }
}
