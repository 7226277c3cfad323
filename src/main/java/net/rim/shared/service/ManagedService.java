/*
 * Extends ManagedObject with a named life cycle: the broker is set on the service, and the service
 * is started, given new Properties and stopped, while started reports its state.
 */
package net.rim.shared.service;

import java.util.Properties;

import net.rim.shared.core.ManagedObject;
import net.rim.shared.core.ObjectPoolException;

/**
 * A shared service that a {@link ServiceBroker} publishes, starts, updates and stops.
 */
public interface ManagedService extends ManagedObject
{
    String getServiceName();

    void start() throws ServiceException2;

    void stop() throws ServiceException2;

    boolean started();

    void setServiceBroker( ServiceBroker serviceBroker );

    ServiceBroker getServiceBroker();

    void updateProperties( Properties properties ) throws ObjectPoolException;
}
