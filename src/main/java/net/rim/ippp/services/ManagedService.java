/*
 * Contract for a named service that a broker starts and stops, that reports whether it is running,
 * and that keeps a reference to the broker managing it.
 */
package net.rim.ippp.services;

import net.rim.ippp.broker.BaseService;
import net.rim.shared.service.ServiceBroker;

public abstract interface ManagedService
    extends BaseService
{
    public abstract String getName();

    public abstract void start()
        throws ServiceException;

    public abstract void stop()
        throws ServiceException;

    public abstract boolean isStarted();

    public abstract void setServiceBroker(ServiceBroker serviceBroker);

    public abstract ServiceBroker getServiceBroker();
}
