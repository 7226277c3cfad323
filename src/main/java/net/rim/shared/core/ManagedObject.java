package net.rim.shared.core;

import java.util.Properties;

/**
 * Object managed by the ObjectPool.
 * Classes implementing this interface can be initialized, reconfigured and
 * disposed by the pool.
 */
public interface ManagedObject {

    /**
     * Initializes a newly created ManagedObject from a ManagedObjectFactory
     * @param properties 
     * @throws ObjectPoolException properties configuration exception
     */
    void initialize(Properties properties) throws ObjectPoolException;

    /**
     * Re-initializes a ManagedObject
     * @param properties properties object containing reconfiguration, could be null
     * @throws ObjectPoolException properties configuration exception
     */
    void reconfigure(Properties properties) throws ObjectPoolException;    

    /**
     * Gets the properties that was used to re-configure the ManagedObject
     * @return Properties properties object
     */
    Properties getProperties();
    
    /**
     * Disposes the ManagedObject
     * @throws ObjectPoolException Thrown if the object could not be disposed. 
     */
    void dispose() throws ObjectPoolException;
}
