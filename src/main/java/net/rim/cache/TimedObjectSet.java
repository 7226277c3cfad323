package net.rim.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * <p>An indexed Set of Objects, each of which has an associated time expiry.</p>
 */

public class TimedObjectSet
{
    /**
     * Sorted by expiry time, so removeExpired() can stop at the first key that has not yet passed.
     * objectTimes is the reverse index that lets remove() find an object's time bucket without
     * scanning.
     */
    private final SortedMap timeIndex = new TreeMap();
    private final Map objectTimes = new HashMap();

    /**
     * Add an object, with a given timeout.
     *
     * @param expiryTime The expiry time of the object.
     * @param object The target object.
     */
    public synchronized void addWithExpiry(long expiryTime, Object object)
    {
        // Keys are boxed to Long, which matches the lookup done through objectTimes in remove().
        Set objects = (Set)timeIndex.get(expiryTime);

        if (objects == null) {
            objects = new HashSet();
            timeIndex.put(expiryTime, objects);
        }

        objects.add(object);
        objectTimes.put(object, expiryTime);
    }

    /**
     * Replace an object, with a given timeout.
     *
     * @param expiryTime The expiry time of the object.
     * @param object The target object.
     */
    public synchronized void replace(long expiryTime, Object object)
    {
        remove(object);
        addWithExpiry(expiryTime, object);
    }

    /**
     * Remove an object.
     *
     * @param object The target object.
     */
    public synchronized void remove(Object object)
    {
        // An object that is not present is a no-op.
        Long time = (Long)objectTimes.remove(object);

        if (time != null) {
            Set objects = (Set)timeIndex.get(time);

            if (objects != null) {
                objects.remove(object);
                // Empty buckets are dropped, so every key left in timeIndex holds at least one
                // object.
                if (objects.size() == 0) {
                    timeIndex.remove(time);
                }
            }
        }
    }

    /**
     * Remove all objects whose expiry time has passed.
     *
     * @return The removed objects.
     */
    public synchronized Set removeExpired()
    {
        Set removedObjects = new HashSet();

        long time = System.currentTimeMillis();

        Iterator iter = timeIndex.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();

            Long expiryTime = (Long)entry.getKey();
            // Strictly greater: an object due at exactly the current millisecond stays until a
            // later call.
            if (time > expiryTime.longValue()) {
                removedObjects.addAll((Set)entry.getValue());
            }
            else {
                break;
            }
        }

        // Removal waits until the scan is done, because remove() changes timeIndex and would break
        // the live entrySet iterator.
        Iterator objects = removedObjects.iterator();
        while (objects.hasNext()) {
            Object objectToRemove = objects.next();
            remove(objectToRemove);
        }

        return removedObjects;
    }
}
