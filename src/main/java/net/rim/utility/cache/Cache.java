/*
 * A contract for a key/value cache that may sit in front of a backing store. init prepares it,
 * load fills it in bulk from a map, and get, store, replace, remove and containsKey work on single
 * entries. execute, query and size reach into the store and can fail with CacheStorageException;
 * store is the only method that can report a full cache.
 */
package net.rim.utility.cache;

import java.util.Collection;
import java.util.Map;

import net.rim.utility.cache.exception.CacheFullException;
import net.rim.utility.cache.exception.CacheStorageException;

/**
 * A key/value cache, possibly backed by a store (a database table) that it falls back on.
 */
public interface Cache {

    /**
     * Prepares the cache (and its store) for use.
     */
    void init();

    /**
     * Fills the cache from the given map.
     *
     * @return true if the data was taken
     */
    boolean load(Map data);

    void clear();

    /**
     * Runs a statement against the backing store.
     */
    Object execute(Object execution) throws CacheStorageException;

    /**
     * Selects values from the backing store.
     */
    Collection query(Object query) throws CacheStorageException;

    /**
     * Because it can throw CacheStorageException, the count may come from the backing store rather
     * than from memory.
     */
    int size() throws CacheStorageException;

    Object get(Object key);

    Object remove(Object key);

    boolean containsKey(Object key);

    /**
     * Replaces the value stored under the key.
     *
     * @return true if the value was stored
     */
    boolean replace(Object key, Object value);

    /**
     * Stores the value; an existing value is replaced only when overwrite is true.
     *
     * @return true if the value was stored
     * @throws CacheFullException if the cache has no room for another entry
     */
    boolean store(Object key, Object value, boolean overwrite) throws CacheFullException;
}
