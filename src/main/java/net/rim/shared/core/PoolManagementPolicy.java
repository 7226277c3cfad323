package net.rim.shared.core;

import java.util.Properties;

import net.rim.shared.LogCode;

/**
 * Object management policy that internally uses an ObjectPool.
 */
public class PoolManagementPolicy implements LogCode, ObjectManagementPolicy {

    /** The max size of the pool */
    protected int maxPoolSize;
    /** The object pool */
    protected ObjectPool pool;


    /**
     * Acquires a ManagedObject from the ObjectPool
     * @return ManagedObject
     * @throws ObjectPoolException
     */
    @Override
    public ManagedObject acquire() throws ObjectPoolException {
        // The pool is only created through ensurePool from setFactory, so acquiring before
        // setFactory or after clear throws here.
        if (pool == null) {
            throw new ObjectPoolException("An ObjectPool was found null. " +
                                          "An ObjectPool has to be assigned to this PoolManagementPolicy");
        }

        return pool.acquire();
    }

    /**
     * Acquires a ManagedObject with specific properties
     * @param properties
     * @return ManagedObject
     * @throws ObjectPoolException
     */
    @Override
    public ManagedObject acquire(Properties properties) throws ObjectPoolException {
        if (pool == null) {
            throw new ObjectPoolException("An ObjectPool was found null. " +
                                          "An ObjectPool has to be assigned to this PoolManagementPolicy");
        }
        return pool.acquire(properties);
    }
    
    /**
     * Releases a ManagedObject into the ObjectPool
     * @param mo
     * @throws ObjectPoolException
     */
    @Override
    public void release(ManagedObject mo) throws ObjectPoolException {
        if (pool == null) {
            throw new ObjectPoolException("An ObjectPool was found null. " +
                                          "An ObjectPool has to be assigned to this PoolManagementPolicy");
        }
        
        // The pool rejects an object that is not in its in-use set.
        getPool().release(mo);
    }

    /**
     * Destroys a ManagedObject and eliminates it from the ObjectPool
     * @param mo The Managed Object to destroy
     */
    @Override
    public void destroy(ManagedObject mo) throws ObjectPoolException {
        // No null check precedes this, so without a pool it throws NullPointerException. The pool
        // disposes the object and frees its slot, so a waiting acquire can create a new one.
        getPool().destroy(mo);
        mo = null;
    }

    /**
     * Sets the ManagedObjectFactory that instantiates the ManagedObjects in the ObjectPool
     * @param factory @see ManagedObjectFactory
     * @throws ObjectPoolException ObjectPool is null exception
     */
    @Override
    public void setFactory(ManagedObjectFactory factory)
      throws ObjectPoolException {
        
        // Creates the pool on first use; this is what makes acquire and release usable.
        ensurePool();
        
        if (pool == null) {
            throw new ObjectPoolException("An ObjectPool was found null. " +
                                          "An ObjectPool has to be assigned to this PoolManagementPolicy");
        }
        getPool().setFactory(factory);
    }

    /**
     * Returns the maximum size of the pool.
     *
     * @return max the maximum size of the pool
     */
    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    /**
     * Returns the ObjectPool
     * @return ObjectPool The object pool
     */
    public ObjectPool getPool() {
        return pool;
    }

    /**
     * Ensures an ObjectPool is created
     * @return ObjectPool Object pool
     */
    public ObjectPool ensurePool() {
        if (pool == null) {
            // Created once; later calls return the same pool until clear.
            pool = new DefaultObjectPool();
        }
        return pool;
    }

    /**
     * Clears the policy
     */
    @Override
    public void clear() {
        if (pool != null) {
            pool.clear();
            // The next setFactory builds a fresh pool, so the factory must be supplied again.
            pool = null;
        }
    }

    /**
     * @see ObjectManagementPolicy#getType()
     */
    @Override
    public int getType() {
        return TYPE_POOL;
    }

    
    

}
