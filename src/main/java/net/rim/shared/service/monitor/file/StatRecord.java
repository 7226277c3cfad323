package net.rim.shared.service.monitor.file;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements a record in the monitor
 */
public class StatRecord
{

    private long timeMillis = 0l;
    private Collection groups = null;
    private Map valuesByKey = new HashMap();

    /**
     * Creates an empty record for the specified time
     */
    public StatRecord( long t )
    {
        timeMillis = t;
    }

    /**
     * Gets the time of this record
     */
    public long getTime()
    {
        return timeMillis;
    }

    /**
     * Sets the collection of StatDescriptors that this record represents
     */
    public void setCollection( Collection collection )
    {
        groups = collection;
    }

    /**
     * Gets the collection of StatDescriptors that this record represents
     */
    public Collection getCollection()
    {
        return groups;
    }

    /**
     * Reports true if all values equal zero.
     */
    public boolean isAllZero()
    {
        // Only positive values count as non-zero, so negative values and an empty record both
        // report true.
        boolean b = true;

        synchronized( valuesByKey )
        {
            for( Iterator i = valuesByKey.values().iterator(); i.hasNext(); )
            {
                Number v = (Number) i.next();
                if( v.doubleValue() > 0 )
                {
                    b = false;
                    break;
                }
            }
        }
        return b;
    }

    /**
     * Puts a value keyed by the specified name
     */
    public void put( String k, Number v )
    {
        valuesByKey.put( k, v );
    }

    /**
     * Puts a value keyed by the specified name : index
     */
    public void putIndexed( String name, int n, Number v )
    {
        // The key is the name followed by the index, e.g. "Foo" and 3 give "Foo3", the same form
        // columnMap lookups use.
        String key = name + n;
        if( key != null )
        {
            valuesByKey.put( key, v );
        }
    }

    /**
     * Gets a value for the specified key
     */
    public Number getIndexed( String name, int n )
    {
        String key = name + n;
        Number v = null;
        if( key != null )
        {
            v = (Number) valuesByKey.get( key );
        }
        // Missing keys read as Long 0, so callers always get a number.
        if( v == null )
        {
            v = new Long( 0 );
        }
        return v;
    }
}
