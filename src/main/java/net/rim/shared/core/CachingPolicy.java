/*
 * Keeps up to maxCacheSize (10) released ManagedObjects in a shared list and hands them out again
 * before asking the factory for new ones. acquire() takes the oldest cached object whatever its
 * configuration, while acquire(Properties) reuses only an object whose properties equal the
 * request. release() stores objects until the cache is full and disposes the rest. clear()
 * disposes everything and drops both factory and cache, so setFactory and setCache are needed
 * before further use.
 */
package net.rim.shared.core;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

import net.rim.shared.LogCode;

/**
 * This implementation maintains a cache of objects
 */
public class CachingPolicy implements LogCode, ObjectManagementPolicy {
    /**
     * @see ManagedObjectFactory
     */
    private ManagedObjectFactory factory;
    /**
     * list of available objects
     */
    private java.util.List cache;

    /**
     * Default cache size
     */
    private int maxCacheSize = 10;
    
    public CachingPolicy() {
        cache = new Vector();
    }
    

    /**
     * @see ObjectManagementPolicy#setFactory(ManagedObjectFactory)
     */
    @Override
    public void setFactory(ManagedObjectFactory factory) {
        this.factory = factory;
    }

    /**
     * Acquires object from the list, or creates a new one if the list is empty
     */
    @Override
    public ManagedObject acquire() throws ObjectPoolException {
        // Reading and removing happen under the list's lock so two callers cannot take the same
        // object; the factory call below runs outside the lock.
        synchronized (cache){
            if (cache.size() > 0){
                ManagedObject mo = (ManagedObject)cache.get(0);
                cache.remove(0);
                return mo;
            }
        }
        return factory.createManagedObject();
    }

    @Override
    public ManagedObject acquire(Properties properties) throws ObjectPoolException {
        synchronized (cache){
            for (int i = 0; i < cache.size(); i++){
                ManagedObject mo = (ManagedObject)cache.get(i);
                // Cached objects with null properties never match, and a null request never equals
                // anything, so it always creates a new object.
                if (mo.getProperties() != null && mo.getProperties().equals(properties)){
                    cache.remove(i);
                    return mo;
                }
            }
        }
        return factory.createManagedObject(properties);
    }

    /**
     * 
     * @see ObjectManagementPolicy#release(ManagedObject)
     */
    @Override
    public void release(ManagedObject mo) throws ObjectPoolException {
        synchronized (cache){
            // With 10 objects cached, an eleventh release disposes that object instead of storing
            // it.
            if (cache.size() < maxCacheSize){
                cache.add(mo);
            }
            else{
                mo.dispose();
                mo = null;
            }
        }
    }

    /**
     * @see ObjectManagementPolicy#destroy(ManagedObject)
     */
    @Override
    public void destroy(ManagedObject mo) throws ObjectPoolException {
        mo.dispose();
        mo = null;
    }

    /**
     * @return cache
     */
    public java.util.List getCache() {
    
        return cache;
    
    }

    
    /**
     * @param cache
     */
    public void setCache(java.util.List cache) {
    
        // All synchronization locks the current list, so replacing it also replaces the lock.
        this.cache = cache;
    
    }

    /**
     * Clears the policy
     */
    @Override
    public void clear() {
        factory = null;
        if (cache != null){
            synchronized (cache){
                for (int i = 0; i < cache.size(); i++){
                    // Each dispose failure is caught separately so the remaining objects are still
                    // disposed and the list is cleared.
                    try {
                        ((ManagedObject)cache.get(i)).dispose();
                    }
                    catch (Exception e){
                        // continue with the remaining cached objects
                    }
                }
                cache.clear();
            }
            cache = null;
        }

    }

    /**
     * @see ObjectManagementPolicy#getType()
     */
    @Override
    public int getType() {
        return TYPE_CACHING;
    }
}
