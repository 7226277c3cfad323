package net.rim.shared.management;

import java.util.Properties;

import net.rim.shared.LogCode;

/**
 * PoolManagementPolicy
 */
public class PoolManagementPolicy implements ObjectManagementPolicy, PoolType, LogCode {
    /**
     * Only returned by getMaxPoolSize. The pool's own maxSize limits its size.
     */
    protected int maxPoolSize;
    /**
     * Created by assignManagedObjectCreator or createObjectPool, and null again after clear().
     */
    protected ObjectPool objectPool;

    /**
     * Acquire a ManagedObject
     */
    public ManagedObject aquireManagedObject() throws ManagementException {
        // Fails until a factory has been assigned, since that step creates the pool.
        if (objectPool == null) {
            throw new ManagementException("An ObjectPool was found null. An ObjectPool has to be assigned to this PoolManagementPolicy");
        } else {
            // May block while the pool is full until another thread releases an object.
            return objectPool.aquire();
        }    
    }

    public ManagedObject aquireManagedObject(Properties properties) throws ManagementException {
        if (objectPool == null) {
            throw new ManagementException("An ObjectPool was found null. An ObjectPool has to be assigned to this PoolManagementPolicy");
        } else {
            return objectPool.aquire(properties);
        }
    }

    
    /**
     * Release a ManagedObject to the pool
     */
    public void releaseManagedObject(ManagedObject managedObject) throws ManagementException {
        if (objectPool == null) {
            throw new ManagementException("An ObjectPool was found null. An ObjectPool has to be assigned to this PoolManagementPolicy");
        } else {
            getObjectPool().release(managedObject);
        }
    }
    
    /**
     * Removes a ManagedObject from the pool
     */
    public void removeManagedObject(ManagedObject managedObject) throws ManagementException {
        // Bypasses the pool's release(), so no error is raised for an object that is not in use.
        // The freed slot lets a waiting or later acquire create a new object.
        ObjectPool pool = getObjectPool();
        synchronized (pool) {
            pool.getUnavailablePool().remove(managedObject);
            pool.notifyAll();
        }
        managedObject.finalizeObject();
        managedObject = null;
    }

    /**
    * Assign a ManagedObjectFactory
    */
    public void assignManagedObjectCreator(ManagedObjectFactory factory) throws ManagementException {
        // Creates the default pool on the first call and reuses it after. The new factory replaces
        // any earlier one.
        createObjectPool();
        if (objectPool == null) {
            throw new ManagementException("An ObjectPool was found null. An ObjectPool has to be assigned to this PoolManagementPolicy");
        } else {
            getObjectPool().assignManagedObjectCreator(factory);
        }
    }
    
    public int getMaxPoolSize() {
        return maxPoolSize;
    }
    
    /**
     * Get the object pool
     */
    public ObjectPool getObjectPool() {
        return objectPool;
    }

    /**
     * Create an ObjectPool for this policy
     * If a pool is already available for this policy, then this will be the one returned
     */
     public ObjectPool createObjectPool() {
         // Reusing the pool keeps objects already pooled.
         if (objectPool == null)
            objectPool = new ObjectPoolDefault();
         return objectPool;
     }
     
     /**
      * Clear any resources
      */
     public void clear() {
         if (objectPool != null) {
             // Lists are emptied without finalizing objects. The next assign creates a new pool.
             objectPool.clear();
             objectPool = null;
         }
     }

     public int getType() {
         return ObjectManagementPolicy.POOL;
     }


}
