package net.rim.shared.core;

import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Provides caching and reuse functionality for objects that implement the
 * ManagedObject interface.
 */
public interface ObjectPool {

    /**
     * Acquires an object from the pool
     * @return The Object acquired 
     * @throws ObjectPoolException
     */
    ManagedObject acquire() throws ObjectPoolException;
    
    /**
     * Acquire an object with the properties specified, this could applied to an object instantiated
     * or not
     * @param properties
     * @return The object acquired
     */
    ManagedObject acquire(Properties properties) throws ObjectPoolException;

    /**
     * Releases a ManagedObject back to the pool
     * @param mo ManagedObject Object to be released
     * @throws ObjectPoolException
     */
    void release(ManagedObject mo) throws ObjectPoolException;

    /**
     * Destroys a ManagedObject, i.e. removes it from the pool
     * @param mo ManagedObject Object to be destroyed
     * @throws ObjectPoolException Thrown when ManagedObject could not be destroyed
     */
    void destroy(ManagedObject mo) throws ObjectPoolException;

    
    /**
     * Gets the maximum number of ManagedObjects than can live
     * in the ObjectPool.
     * @return int max size
     */
    int getMaxSize();

    /**
     * Gets the minimum number of ManagedObject that is maintained in the ObjectPool
     * @return int min size
     */
    int getMinSize();

    /**
     * @param factory @see ManagedObjectFactory
     */
    void setFactory(ManagedObjectFactory factory);
    
    /**
     * Gets the list of available objects
     * @return List of available objects
     */
    public java.util.List getAvailable();
    
    /**
     * Gets the size of the pool
     * @return int pool size
     */
    int getSize();
    
    /**
     * Gets the set of used objects
     * @return Set of used objects
     */
    public java.util.Set getInUse();
    
    /**
     * Clears the pool
     */
    public void clear();
}
