package net.rim.ippp.pool;

import java.util.List;
import java.util.Properties;

/**
 * Pool contract. release returns an object for reuse, and dispose releases it and then destroys
 * it.
 */
public interface ObjectPool {
    public ManagedObject acquire() throws ManagementException;

    public ManagedObject acquire(Properties props) throws ManagementException;

    public void release(ManagedObject mo) throws ManagementException;

    public void dispose(ManagedObject mo) throws ManagementException;

    /**
     * Drops an in-use object from the pool without returning it to idle, and wakes threads waiting
     * for the freed slot. The object itself is not destroyed.
     */
    public void removeInUse(ManagedObject mo);

    public int getMaxSize();

    public int getCreatedCount();

    public void setFactory(ManagedObjectFactory factory);

    public List getIdle();

    public int getTotalSize();

    public List getInUse();

    public void reset() throws ManagementException;

    public void clearAll();


}
