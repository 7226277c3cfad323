/*
 * Wraps a HashMap keyed by boxed Integers, converting each int key with Integer.valueOf before
 * delegating. Every method locks the table, so a single call is atomic across threads, but a
 * sequence such as containsKey followed by put is not.
 */
package net.rim.utility;

import java.util.HashMap;
import java.util.Map;

/**
 * A table of objects keyed by int. Like java.util.Hashtable, its methods are synchronized.
 */
public class IntHashtable
{
    /**
     * Guarded by the table's monitor and never exposed, so all access goes through the
     * synchronized methods.
     */
    private final Map map;

    public IntHashtable()
    {
        map = new HashMap();
    }

    public IntHashtable( int initialCapacity )
    {
        map = new HashMap( initialCapacity );
    }

    public synchronized Object get( int key )
    {
        // Null means either that no entry exists or that null was stored, because HashMap accepts
        // null values.
        return map.get( Integer.valueOf( key ) );
    }

    /**
     * @return the value the key held before, or null.
     */
    public synchronized Object put( int key, Object value )
    {
        return map.put( Integer.valueOf( key ), value );
    }

    public synchronized Object remove( int key )
    {
        return map.remove( Integer.valueOf( key ) );
    }

    public synchronized boolean containsKey( int key )
    {
        return map.containsKey( Integer.valueOf( key ) );
    }

    public synchronized int size()
    {
        return map.size();
    }

    public synchronized boolean isEmpty()
    {
        return map.isEmpty();
    }
}
