package net.rim.pool;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A simple map which has a maximum size, and non-blocking insertion semantics. I.e. If an item is put into
 * the map, an exception is thrown if maximum size is reached. Access to the map is guarded by a mutex like lock,
 * to ensure atomicity of access, but it is up to the caller to ensure mutex access to the map if we are using multiple
 * maps as a single atomic unit.
 */

class BoundedExpiringMap
{
    /**
     * maxSize caps entries across all keys. maxPerKey caps entries per key, and a value below 1
     * makes every put fail.
     */
    private final int maxSize;
    private final int maxPerKey;
    final long ttlMillis;

    /** The map of all the keys needs to be a map of lists. If we don't manage keys like this,
     * then it may be the case that we could insert multiple objects against the same key, when
     * we only really have room for one. If we manage entries on a per key basis, then the
     * size of the list on each map index will always be equal to or below the maxPerKey.
     * Consequently, the real add to the map can fail if we've exceeded maxPerKey number of
     * pooled objects. */
    private final Map keyIndex;

    /** A linked list of pool objects, arranged in order of insertion. This isn't a set, but
     *  contains duplicates so it is important we do not use this as a map of the contents. */
    private final List entries;

    BoundedExpiringMap(int maxSize, int maxPerKey, long ttl)
    {
        this.maxSize = maxSize;
        this.maxPerKey = maxPerKey;
        this.ttlMillis = ttl;

        keyIndex = new HashMap();
        entries = new LinkedList();
    }

    /** Clear all of the entries in the map. Used to reset the map. */
    public synchronized void clear()
    {
        keyIndex.clear();
        entries.clear();
    }

    /**
     * Remove an entry from the map, using the supplied key. Returns null if the entry is not found.
     * If an object is removed, it is only the oldest one in the queue.
     * @param key The key being searched for.
     * @return The object found (null if not found.)
     */
    public synchronized Object remove(Object key)
    {
        Object value = null;

        // Lists in keyIndex are never empty, so remove(0) on a present list cannot throw. Each
        // key's list is FIFO, so the oldest entry for the key is returned.
        List objects = (List)keyIndex.get(key);
        if (objects != null) {
            PoolEntry entry = (PoolEntry)objects.remove(0);

            if (objects.size() == 0) {
                keyIndex.remove(key);
            }
            // PoolEntry does not override equals, so this removes this exact entry. The cost is a
            // linear scan of the list.
            entries.remove(entry);
            value = entry.getValue();
        }

        return value;
    }

    /** Put an object into the pool against the supplied key. If we have exceeded
     * the amount of room in the pool, then an exception is thrown - indicating that an object was
     * not put into the pool.
     * @throws net.rim.pool.PoolFullException If the pooling parameters have been exceeded.
     */
    public synchronized void put(Object key, Object value) throws PoolFullException
    {
        // The total size is checked before the per-key list is touched.
        if (size() >= maxSize || maxPerKey < 1) {
            throw new PoolFullException();
        }

        // Will this object have exceeded the allocated resources for a key?
        List objects = (List)keyIndex.get(key);

        // A list created here starts empty, and maxPerKey is at least 1, so the check below
        // passes. A failed put never leaves an empty list behind.
        if (objects == null) {
            objects = new LinkedList();
            keyIndex.put(key, objects);
        }

        if (objects.size() >= maxPerKey) {
            throw new PoolFullException();
        }

        // createdAt is set at put time, so the ttl counts from the return to the pool. entries
        // stays in put order, oldest first.
        PoolEntry entry = new PoolEntry(this, key, value);
        objects.add(entry);
        entries.add(entry);
    }

    /**
     * Remove all of the entries from this map.
     * @return A set of all of the values in the map.
     */
    public synchronized Set removeAll()
    {
        // A HashSet collapses any value that was put more than once into a single element.
        Set clonedEntries = new HashSet();

        // Clone the entries (values)
        Iterator iter = entries.iterator();
        while (iter.hasNext()) {
            PoolEntry entry = (PoolEntry)iter.next();
            clonedEntries.add(entry.getValue());
        }

        // Clear the map
        clear();

        return clonedEntries;
    }

    /**
     * <p>Remove all of the entries in the map which have expired at
     * the supplied time.</p> The values of all of the removed entries are placed in a set.
     * @param time The current time.
     * @return A set of the values which are removed.
     */
    public synchronized Set removeExpired(long time)
    {
        Set removed = new HashSet();

        // While there are still entries in the list,
        // keep iterating over the elements until we aren't expired.
        while (entries.size() > 0) {
            // The head of entries is the oldest put, so it is the first to expire.
            PoolEntry entry = (PoolEntry)entries.get(0);

            if (entry.isExpired(time)) {
                // Remove this entry, based on its index
                remove(0);
                removed.add(entry.getValue());
            } else {
                // Since the 'entries' list is a list of Objects which are
                // in order of creation, we can accept that if we've found
                // an entry which hasn't expired yet, then NONE of the other
                // entries have expired yet. ** so stop looking **
                break;
            }
        }

        return removed;
    }

    /**
     * The internal mechanism used to remove an object from the map.
     * It removes the entry from the entries list, and then removes its
     * reference in the key index.
     * Used only by removeExpired.
     * @param index The index of the entry to remove.
     */
    private void remove(int index)
    {
        // An out-of-range index is ignored.
        if (entries.size() > index) {
            PoolEntry entry = (PoolEntry)entries.remove(index);

            // Then remove the entry from the key index
            Object key = entry.getKey();
            List objects = (List)keyIndex.get(key);
            if (objects != null) {
                // Remove the entry from the reference map
                objects.remove(entry);

                // If there are no more objects for the key index, then
                // remove the key index so that it doesn't prevent us
                // opening up more connections for a given host.
                if (objects.size() == 0) {
                    keyIndex.remove(key);
                }
            }
        }
    }


    /**
     * Return the size of the map (i.e. the number of pool entries. This is used for managing the size within the
     * upper bounds as defined in the constructor of this class.
     * @return The size of the map.
     */
    public synchronized int size()
    {
        return entries.size();
    }
}
