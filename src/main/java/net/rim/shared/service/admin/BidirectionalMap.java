/*
 * Holds two HashMaps, forward from key to value and backward from value to key, filled together by
 * put. String keys are wrapped in TextKey objects on the way into both maps and on every lookup,
 * which is what makes them match without regard to case. All public methods are synchronized on
 * the map.
 */
package net.rim.shared.service.admin;

import java.util.HashMap;
import java.util.Map;

/**
 * Pairs of values that are looked up from either side: after put("MDSName", "ServerName"),
 * get("MDSName") gives "ServerName" and get("ServerName") gives "MDSName". Strings match without
 * regard to case; other values (e.g. Integer ids) match by equals.
 */
public class BidirectionalMap
{
    /**
     * Wrapped key to value; its size is what size() reports.
     */
    private final Map forward = new HashMap();
    /**
     * Wrapped value to key, so a value can find its key.
     */
    private final Map backward = new HashMap();

    /**
     * Adds the pair; a later pair with the same key or value replaces that side's earlier mapping.
     */
    public synchronized void put( Object key, Object value )
    {
        forward.put( wrap( key ), value );
        // Entries are only ever added, never removed: after put("a","b") and then put("a","c"),
        // get("b") still gives "a".
        backward.put( wrap( value ), key );
    }

    /**
     * @return the value paired with the given key, else the key paired with the given value, else
     *         null
     */
    public synchronized Object get( Object keyOrValue )
    {
        Object wrapped = wrap( keyOrValue );
        // The forward side is checked first. After put("a","b") and put("b","c"), get("b") gives
        // "c", not "a".
        if( forward.containsKey( wrapped ) )
        {
            return forward.get( wrapped );
        }
        return backward.get( wrapped );
    }

    /**
     * @return true if the given object is a key or a value of some pair
     */
    public synchronized boolean containsEither( Object keyOrValue )
    {
        Object wrapped = wrap( keyOrValue );
        return forward.containsKey( wrapped ) || backward.containsKey( wrapped );
    }

    /**
     * @return the number of keys
     */
    public synchronized int size()
    {
        return forward.size();
    }

    private Object wrap( Object o )
    {
        // A new wrapper is made for each call, so lookups depend on TextKey's equality, not on
        // identity; anything that is not a String is used as it is.
        return (o instanceof String) ? new TextKey( this, (String) o ) : o;
    }
}
