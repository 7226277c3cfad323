/*
 * A singleton factory whose createStorage builds a new MdsDatabaseStore on each call when the "db"
 * feature is enabled. Otherwise it returns null, and callers then run without a store.
 */
package net.rim.ippp.admin;

import net.rim.application.ipproxyservice.Features;

public class StorageFactory
{

    private StorageFactory()
    {
    }

    public static StorageFactory getInstance()
    {
        if(instance == null)
            instance = new StorageFactory();
        return instance;
    }

    public AdminTaskRunner createStorage()
    {
        AdminTaskRunner adminTaskRunner = null;
        boolean hasdb = Features.hasFeature("db");
        if(!hasdb)
            return null;
        adminTaskRunner = new MdsDatabaseStore();
        return adminTaskRunner;
    }

    private AdminTaskRunner storage;
    private static StorageFactory instance;

    static 
    {
        instance = null;
    }
}
