/*
 * Provides one shared factory whose persistence store is a DevicePersistenceDB when the "db"
 * feature is on at first use, and null otherwise.
 */
package net.rim.shared.device.storage;

import net.rim.application.ipproxyservice.Features;

public class DevicePersistenceFactory
{
    private static DevicePersistenceFactory instance = null;
    private DevicePersistenceInterface persistenceStore = null;
    
    private DevicePersistenceFactory()
    {
        if (Features.hasFeature("db"))
            persistenceStore = new DevicePersistenceDB();
    }
    
    /**
     * Lazy creation is synchronized so only one instance is ever built.
     */
    public static synchronized DevicePersistenceFactory getInstance()
    {
        if (instance == null)
        {
            instance = new DevicePersistenceFactory();
        }
        
        return instance;
    }
    
    public DevicePersistenceInterface getPersistanceStore()
    {
        return persistenceStore;
    }
}
