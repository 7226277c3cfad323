package net.rim.shared.core;

import java.util.Properties;

/**
 * Decides how ManagedObjects from the factory given to setFactory are created, reused and
 * disposed.
 */
public interface ObjectManagementPolicy {

    /** "Direct" object life cycle management type */
    int TYPE_DIRECT    = 1;
    /** "Single" object life cycle management type */
    int TYPE_SINGLE    = 2;
    /** "Pooled" object life cycle management type */
    int TYPE_POOL      = 3;
    /** "Cached" object life cycle management type */
    int TYPE_CACHING   = 4;
    
    /**
     * Releases a ManagedObject acquired
     * @param mo
     * @throws ObjectPoolException
     */
    void release(ManagedObject mo) throws ObjectPoolException;

    /**
     * Destroys a ManagedObject
     * @param mo
     * @throws ObjectPoolException
     */
    void destroy(ManagedObject mo) throws ObjectPoolException;

    /**
     * Acquires a ManagedObject
     * @return ManagedObject
     * @throws ObjectPoolException
     */
    ManagedObject acquire() throws ObjectPoolException;

    /**
     * Acquires a ManagedObject with specific initial properties/configuration 
     * @param properties
     * @return ManagedObject
     * @throws ObjectPoolException
     */
    ManagedObject acquire(Properties properties) throws ObjectPoolException;

    /**
     * Sets the factory that will create the ManagedObjects
     * @param factory ManagedObjectFactory containing instantiation logic
     * @throws ObjectPoolException
     */
    void setFactory(ManagedObjectFactory factory) throws ObjectPoolException;
    
    /**
     * Clears the policy
     */
    void clear();
    
    /**
     * Returns the TYPE_ constant of the implementation: direct 1, single 2, pool 3, caching 4.
     */
    int getType();
}
