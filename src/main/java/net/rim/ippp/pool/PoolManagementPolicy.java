/*
 * Forwards acquire, release and destroy to one ObjectPool held in a public field. acquire and
 * release refuse with ManagementException while no pool is set. setFactory calls ensurePool first,
 * so a SimplePool is created lazily and the factory is attached to it. That call, or a direct
 * assignment to pool, must come before any acquire, and clear unsets the pool, restarting that
 * sequence.
 */
package net.rim.ippp.pool;

import java.util.Properties;

import net.rim.shared.LogCode;

/**
 * Delegates to an ObjectPool. setFactory creates a SimplePool when none is set.
 */
public class PoolManagementPolicy implements ManagementPolicy, PoolModes, LogCode {
    /**
     * No method of this class writes this field and getPoolSize only reads it, so it stays 0
     * unless set from outside.
     */
    public int poolSize;
    public ObjectPool pool;


    public PoolManagementPolicy() {


    }

    public ManagedObject acquire() throws ManagementException {
        ManagedObject mo = null;
        if (pool == null)
            throw new ManagementException("An ObjectPool was found null. An ObjectPool has to be assigned to this PoolManagementPolicy");
        mo = pool.acquire();
        return mo;
    }

    public ManagedObject acquire(Properties props) throws ManagementException {
        ManagedObject mo = null;
        if (pool == null)
            throw new ManagementException("An ObjectPool was found null. An ObjectPool has to be assigned to this PoolManagementPolicy");
        mo = pool.acquire(props);
        return mo;
    }

    // don't check if manged object identitical  2PoolsSameObject
    public void release(ManagedObject mo) throws ManagementException {
        if (pool == null)
            throw new ManagementException("An ObjectPool was found null. An ObjectPool has to be assigned to this PoolManagementPolicy");
        getPool().release(mo);
    }

    // don't check if manged object identitical
    public void destroy(ManagedObject mo) throws ManagementException {
        // There is no null check on pool here, so with no pool this throws NullPointerException
        // rather than ManagementException. The object leaves the in-use list and is destroyed
        // instead of returning to idle.
        getPool().removeInUse(mo);
        mo.destroy();
        mo = null;
    }

    public void setFactory( ManagedObjectFactory factory ) throws ManagementException {

        ensurePool();
        if ( pool == null )
        throw new ManagementException( "An ObjectPool was found null. An ObjectPool has to be assigned to this PoolManagementPolicy" );
        getPool().setFactory( factory );
    }

    public int getPoolSize() {
        return poolSize;
    }

    public ObjectPool getPool() {
        return pool;
    }

    public ObjectPool ensurePool() {
        // The pool is created only once; later calls return the existing one with its factory and
        // objects.
        if (pool == null)
            pool = new SimplePool();
        return pool;
    }

    /**
     * Drops pool references without destroying objects; the next setFactory creates a new pool.
     */
    public void clear() {
        if (pool != null){
            pool.clearAll();
            pool = null;
        }
    }

    public int getPolicyType() {
        return POLICY_POOL;
    }
}
