/*
 * Single-method contract for objects that create a ServiceBroker.
 */
package net.rim.ippp.services;

import net.rim.shared.service.ServiceBroker;

public interface ServiceBrokerFactory
{
    public ServiceBroker createServiceBroker();
}
