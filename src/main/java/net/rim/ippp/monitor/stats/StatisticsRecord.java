package net.rim.ippp.monitor.stats;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One timestamped set of metric values, keyed by a name or by a name plus an index. The sources
 * tell which statistics the values cover.
 */
public class StatisticsRecord
{
    // A stamp showing when the statistics from this record were collected
    private long timestamp = 0;

    // The collection of subcategories for which statistics were gathered
    private Collection sources = null;

    // A map of the values requested
    private Map values = new HashMap();


    /**
     * Creates a new StatisticsRecord object summarizing one set of metrics collected at a time given by timestamp.
     * 
     * @param timestamp
     *            is the time in unix time standard milliseconds when metrics were gathered
     * 
     */

    public StatisticsRecord( long timestamp )
    {
        this.timestamp = timestamp;
    }


    public long getTimestamp()
    {
        return timestamp;
    }


    /**
     * The Statistic Sources represent which pool or connection object was referenced by the data held in this record
     * 
     * @param sources
     *            represents the sources of the data recorded in this record
     */
    public void setSources( Collection sources )
    {
        // Kept by reference, not copied. getRecords gives every record it builds the same
        // collection.
        this.sources = sources;
    }


    /**
     * Obtain the collection of subcategories for which data is recorded in this instance.
     * 
     * @return the collection of subcategories for which data is recorded in this instance
     */

    public Collection getSources()
    {
        return sources;
    }


    /** Check if all the records of this object are zero */
    public boolean allValuesZero()
    {
        // An empty record counts as all zero. Only a value above 0 ends the scan, so negative
        // values count like zero.
        boolean result = true;
        synchronized ( values )
        {
            Collection col = values.values();
            for ( Iterator iter = col.iterator(); iter.hasNext(); )
            {
                Number value = (Number) iter.next();
                if ( value.doubleValue() > 0 )
                {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }


    public void setValue( String name, Number value )
    {
        // A later value under the same name replaces the earlier one.
        values.put( name, value );
    }


    public void setIndexedValue( String name, int index, Number value )
    {
        // The key is plain concatenation: name "Foo" with index 3 gives "Foo3". Name "A1" with
        // index 2 and name "A" with index 12 therefore share the key "A12".
        String key = name + index;
        if ( key != null )
        {
            values.put( key, value );
        }
    }


    /** Get the indexed value. Return a 'Long' zero if the field is not found */
    public Number getIndexedValue( String name, int index )
    {
        // Same key as setIndexedValue. A missing entry yields Long 0 rather than null.
        String key = name + index;

        Number value = null;
        if ( key != null )
        {
            value = (Number) values.get( key );
        }
        if ( value == null )
            value = new Long( 0 );

        return value;

    }

}
