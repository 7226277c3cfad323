/*
 * Base for a named, startable service whose lifecycle and configuration run through one read-write
 * lock. start and stop take the write lock and check the started flag, so doStart runs only when
 * stopped and doStop only when started. Property changes go through applyProperties (no lock, then
 * onConfigure) or updateProperties (under the write lock, then onPropertiesUpdated), reached via
 * initialize and reconfigure. Subclasses override the empty hooks.
 */
package net.rim.shared.service;

import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.rim.shared.core.ObjectPoolException;

/**
 * @see ManagedService
 */
public abstract class AbstractService implements ManagedService
{
    private final String name;
    private ServiceBroker serviceBroker;
    /**
     * Volatile so getProperties can return the latest reference without taking the lock.
     */
    private volatile Properties properties;
    /**
     * Written only under the write lock, but volatile so started() can read it without locking.
     */
    private volatile boolean started;
    private final ReadWriteLock lock;

    protected AbstractService(final String name)
    {
        this.name = name;
        this.lock = new ReentrantReadWriteLock();
    }

    /*
     * (non-Javadoc)
     * @see net.rim.shared.service.ManagedService#getServiceName()
     */
    @Override
    public String getServiceName()
    {
        return name;
    }

    /*
     * (non-Javadoc)
     * @see net.rim.shared.service.ManagedService#getServiceBroker()
     */
    @Override
    public ServiceBroker getServiceBroker()
    {
        return serviceBroker;
    }

    /*
     * (non-Javadoc)
     * @see net.rim.shared.service.ManagedService#setServiceBroker(net.rim.shared.service.ServiceBroker)
     */
    @Override
    public void setServiceBroker(ServiceBroker serviceBroker)
    {
        this.serviceBroker = serviceBroker;
    }

    /*
     * (non-Javadoc)
     * @see net.rim.shared.service.ManagedService#start()
     */
    @Override
    public final void start()
    {
        Lock l = lock.writeLock();
        l.lock();
        try
        {
            // Checked under the write lock, so two concurrent start calls cannot both run doStart.
            if (started)
            {
                return;
            }

            doStart();

            // Set only after doStart returns; if doStart throws, the flag stays false and a later
            // start calls doStart again.
            started = true;
        }
        finally
        {
            l.unlock();
        }
    }

    /*
     * (non-Javadoc)
     * @see net.rim.shared.service.ManagedService#started()
     */
    @Override
    public boolean started()
    {
        return started;
    }

    /*
     * (non-Javadoc)
     * @see net.rim.shared.service.ManagedService#stop()
     */
    @Override
    public final void stop()
    {
        Lock l = lock.writeLock();
        l.lock();
        try
        {
            if (!started)
            {
                return;
            }

            doStop();

            // As in start: if doStop throws, the service still counts as started, and stop can be
            // retried.
            started = false;
        }
        finally
        {
            l.unlock();
        }
    }

    /**
     * Releases what the service holds; the broker's policies call it through {@link #dispose()}.
     */
    public void prepare()
    throws ObjectPoolException
    {
        // nothing to do
    }

    /**
     * Sets the initial properties; the factories call it through {@link #initialize(Properties)}.
     */
    public final void applyProperties(Properties data)
    throws ObjectPoolException
    {
        // Unlike updateProperties this takes no lock, so it can overlap with start, stop or an
        // update.
        properties = data;
        onConfigure();
    }

    @Override
    public final void updateProperties(Properties data)
    throws ObjectPoolException
    {
        Lock l = lock.writeLock();
        l.lock();
        try
        {
            // Assigned before the hook runs, so onPropertiesUpdated sees the new values through
            // getProperties.
            properties = data;
            onPropertiesUpdated();
        }
        finally
        {
            l.unlock();
        }
    }

    @Override
    public void initialize(Properties data)
    throws ObjectPoolException
    {
        applyProperties(data);
    }

    @Override
    public void reconfigure(Properties data)
    throws ObjectPoolException
    {
        updateProperties(data);
    }

    @Override
    public void dispose()
    throws ObjectPoolException
    {
        prepare();
    }

    @Override
    public Properties getProperties()
    {
        return properties;
    }

    /**
     * A subclass holding this lock's read lock keeps start, stop and updateProperties from running
     * until it releases it.
     */
    protected ReadWriteLock getLock()
    {
        return lock;
    }

    protected void doStart()
    {
    }

    protected void doStop()
    {
    }

    protected void onConfigure()
    throws ObjectPoolException
    {
    }

    protected void onPropertiesUpdated()
    throws ObjectPoolException
    {
    }
}
