/*
 * Factory hook whose createServiceBroker returns a new IPProxyServiceBrokerImpl instance on every
 * call.
 */
package net.rim.application.ipproxyservice;

import net.rim.ippp.mds.server.core.service.ServiceBrokerFactory;
import net.rim.shared.service.ServiceBroker;

public class IPProxyServiceBrokerFactory implements ServiceBrokerFactory
{
  public ServiceBroker createServiceBroker()
  {
    return new IPProxyServiceBrokerImpl();
  }
}
