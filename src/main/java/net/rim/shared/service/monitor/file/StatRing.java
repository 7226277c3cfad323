package net.rim.shared.service.monitor.file;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import net.rim.shared.service.monitor.Aggregator;
import net.rim.shared.service.monitor.StatisticRecord;

/**
 * An array of fixed size statistic records structured like a ring buffer to represent
 * a fixed time window of concurrently active records.
 */
public class StatRing
{

    /**
     * Time at index 0; each slide advances it by half the array.
     */
    private long startTime;

    private long bucketDuration;

    private StatisticRecord buckets[] = null;

    /**
     * Index where the upper half begins; equals the active bucket count.
     */
    private int baseIndex = 0;

    private boolean loaded = false;

    /**
     * Creates a new StatRing for the specified time range
     */
    public StatRing( long aStartTime, long aBucketDuration, long range )
    {
        // Example: range 3,600,000 and duration 60,000 give count 60 and 120 slots. startTime
        // moves 60 buckets back, so aStartTime lands at index 60. The array is a
        // StatAccumulator[], so storing any other StatisticRecord type throws ArrayStoreException.
        int count = (int) Math.ceil( (double) range / aBucketDuration );
        startTime = aStartTime - ( aBucketDuration * count );
        bucketDuration = aBucketDuration;
        //fill the array with double # of active buckets
        buckets = new StatAccumulator[count * 2];
        baseIndex = indexOf( aStartTime );
    }

    /**
     * Gets the time represented by the first bucket
     */
    public long getStartTime()
    {
        return startTime;
    }

    public void setLoaded( boolean b )
    {
        loaded = b;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    /**
     * Reports true if the specified date is within the current active window
     */
    public synchronized boolean containsTime( long millis )
    {
        //slide the window forward before checking
        slideWindow();
        // True for any slot in the array, including the earlier half.
        int index = indexOf( millis );
        return ( ( index >= 0 ) && ( index < buckets.length ) );
    }

    /**
     * Load all of the data from a table into the ring buffer
     */
    public synchronized void loadAll( Map map )
    {
        // Keys are times in milliseconds. Entries outside the window are ignored, and entries for
        // an occupied slot are merged into it.
        for( Iterator i = map.keySet().iterator(); i.hasNext(); )
        {
            Long dateKey = (Long) i.next();
            StatAccumulator r = (StatAccumulator) map.get( dateKey );
            putBucket( dateKey.longValue(), r );
        }
        //we've now done a full scan of any available data; flag this fact
        setLoaded( true );
    }

    /** Gets the bucket size in milliseconds */
    public long getBucketDuration()
    {
        return bucketDuration;
    }

    /** Gets the count of buckets */
    public int getBucketCount()
    {
        // The active count is half the array; the other half holds the earlier window.
        return ( buckets.length / 2 );
    }

    /** Gets the bucket index at the specified time */
    private int indexOf( long millis )
    {
        // Long division truncates toward zero before floor runs, so a time less than one bucket
        // before startTime still maps to 0.
        return (int) Math.floor( ( millis - startTime ) / bucketDuration );
    }

    /** Slides the window forward while the current time lies beyond the last bucket */
    private void slideWindow()
    {
        // When now is past the last slot, the upper half moves down, the upper half is cleared and
        // startTime advances by half the array, e.g. 60 minutes for 120 one-minute slots. This
        // repeats once per elapsed half window until now fits.
        int last = buckets.length - 1;

        int index = indexOf( System.currentTimeMillis() );

        if( index > last )
        {
            for( int i = baseIndex; i < buckets.length; ++i )
            {
                buckets[i - baseIndex] = buckets[i];
                buckets[i] = null;
            }
            startTime += bucketDuration * ( buckets.length / 2 );

            //remap again because we may need to slide multiple times
            slideWindow();
        }
    }

    private StatisticRecord getOrCreateBucket( int index )
    {
        // Missing buckets are created back to the nearest existing one; index must lie within the
        // array.
        if( buckets[index] == null )
        {
            //fill in empty buckets
            int i = index;
            while( ( i >= 0 ) && ( buckets[i] == null ) )
            {
                buckets[i] = new StatAccumulator( startTime + ( i * bucketDuration ), startTime + ( ( i + 1 ) * bucketDuration ) - 1 );
                --i;
            }
            // No earlier bucket exists, so statistic 9 starts at 0 in slot 0.
            if( i < 0 )
            {
                buckets[0].setValue( 9, new Long( 0 ) );
                i = 0;
            }
            //carry statistic 9 forward from the last existing bucket
            Number poolSize = buckets[i].getValue( 9 );
            for( int n = i + 1; n <= index; ++n )
            {
                buckets[n].setValue( 9, poolSize );
            }
        }
        return buckets[index];
    }

    private void setBucket( int index, StatisticRecord record )
    {
        // An existing bucket merges the record in; the record object itself is not kept.
        if( buckets[index] != null )
        {
            buckets[index].merge( record );
        }
        else
        {
            buckets[index] = record;
        }
    }

    /**
     * Accumulates values in the specified range
     */
    public synchronized void accumulateRange( Aggregator aggregator, long a, long b )
    {
        slideWindow();

        // The start is clamped to the window, and the end bucket is included and clamped to the
        // last slot. Every bucket in range is created if missing.
        if( a < startTime )
            a = startTime;

        int i = indexOf( a );
        int j = indexOf( b );

        // The whole range lies before the window.
        if( j < 0 )
        {
            return;
        }

        if( j > ( buckets.length - 1 ) )
        {
            j = buckets.length - 1;
        }

        for( int k = i; k <= j; ++k )
        {
            StatisticRecord record = getOrCreateBucket( k );
            if( ( record != null ) || aggregator.isDiscrete() )
            {
                aggregator.accumulate( record );
            }
        }
    }

    /**
     * Adds a value to the current time bucket
     */
    public synchronized void addValue( Number value )
    {
        slideWindow();

        long now = new Date().getTime();
        int i = indexOf( now );
        // A value for a time outside the window is dropped; the else branch only slides.
        if( ( i >= 0 ) && ( i <= ( buckets.length - 1 ) ) )
        {
            getOrCreateBucket( i ).addSample( value );
        }
        else
        {
            slideWindow();
        }

    }

    /**
     * Adds a record to the current time bucket
     */
    public synchronized void addBucket( StatisticRecord record )
    {
        slideWindow();

        long now = new Date().getTime();
        int i = indexOf( now );
        if( ( i >= 0 ) && ( i <= ( buckets.length - 1 ) ) )
        {
            getOrCreateBucket( i ).accumulate( record );
        }
        else
        {
            slideWindow();
        }

    }

    /**
     * Gets the accumulated bucket containing values centered around specified time
     */
    public synchronized StatisticRecord getBucketAt( long when )
    {
        slideWindow();

        int i = indexOf( when );
        // Returns null outside the window. Inside it always returns a bucket, creating it if
        // needed.
        if( ( i >= 0 ) && ( i <= ( buckets.length - 1 ) ) )
        {
            return getOrCreateBucket( i );
        }
        else
        {
            return null;
        }
    }

    /**
     * Places the specified bucket at the location centered around specified time
     */
    public synchronized void putBucket( long when, StatAccumulator record )
    {
        slideWindow();

        int i = indexOf( when );
        // Times outside the window are ignored without error.
        if( ( i >= 0 ) && ( i <= ( buckets.length - 1 ) ) )
        {
            setBucket( i, record );
        }
    }
}
