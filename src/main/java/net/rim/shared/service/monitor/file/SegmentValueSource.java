/*
 * Presents rows of parsed CSV segments as a StatisticRecord so that an Aggregator can read them
 * one row at a time. aggregate moves currentSegment and segmentIndex over every row and calls
 * accumulate with this object; getValue, called back from accumulate, maps an index to a field
 * name through settings and the field name to a column of the current row. The mutators do
 * nothing, so the record is read-only.
 */
package net.rim.shared.service.monitor.file;

import java.util.List;

import net.rim.shared.service.admin.BidirectionalMap;
import net.rim.shared.service.monitor.Aggregator;
import net.rim.shared.service.monitor.AggregatorFactory;
import net.rim.shared.service.monitor.StatisticRecord;

class SegmentValueSource implements StatisticRecord
{
    /**
     * Prepended to an index in getValue to form the settings key; prefix "im" with index 3 looks
     * up "im3".
     */
    String       keyPrefix;
    ItemIndex    currentSegment;
    int          segmentIndex;
    CsvFile[]    segments;
    BidirectionalMap settings;
    /**
     * With these defaults every row passes the time filter except one stamped Long.MAX_VALUE,
     * because the upper bound is exclusive.
     */
    long         startTime = Long.MIN_VALUE;
    long         endTime   = Long.MAX_VALUE;

    public SegmentValueSource( CsvFile[] segments, String keyPrefix, BidirectionalMap settings )
    {
        this.keyPrefix = keyPrefix;
        this.segments  = segments;
        this.settings  = settings;

        segmentIndex   = 0;
        currentSegment = null;
    }

    /**
     * Calls accumulate once for each row with startTime <= time < endTime, in each data segment of
     * each file, in order, with this object set to that row. When it returns, currentSegment and
     * segmentIndex are still on the last row visited.
     */
    public Number aggregate( int aggregatorType, String aggregatorArgument )
    {
        Aggregator aggregator = AggregatorFactory.createAggregatorByName( aggregatorType, aggregatorArgument );

        int       numberOfAggregatedSegments = segments.length;
        int       indexOfFirstSegment        = 0;

        for( int t=indexOfFirstSegment; t<numberOfAggregatedSegments; t++ )
        {
            List dataSegments                = segments[t].dataSegments;
            int  numberOfSegmentsInTimePoint = dataSegments.size();

            for( int i=0; i<numberOfSegmentsInTimePoint; i++ )
            {
                currentSegment = (ItemIndex) dataSegments.get( i );

                int numberOfPointInSegment = currentSegment.items.size();

                // segmentIndex is a field rather than a local because getValue reads it during
                // accumulate.
                for( segmentIndex=0; segmentIndex<numberOfPointInSegment; segmentIndex++ )
                {
                    // Column 0 of each row is its timestamp.
                    long time = ((long[])currentSegment.items.get( segmentIndex ))[0];
                    if( time >= startTime && time < endTime )
                    {
                        aggregator.accumulate( this );
                    }
                }
            }
        }

        return aggregator.getValue();
    }

    @Override
    public Number getValue( int index )
    {
        String  monitorVariableFullName = keyPrefix + index;
        String  fieldName               = (String)settings.get( monitorVariableFullName );

        // A variable with no configured field reads as zero instead of failing the aggregation.
        if( fieldName == null )
        {
            return AbstractFileMonitor.ZERO_LONG;
        }

        // currentSegment stays null until aggregate has reached a row, so a mapped field requested
        // before then throws NullPointerException.
        Integer columnIndex = (Integer)currentSegment.itemsByName.get( fieldName );

        // The field is configured but missing from this segment's columns, so this row contributes
        // zero.
        if( columnIndex == null )
        {
            return AbstractFileMonitor.ZERO_LONG;
        }
        else
        {
            long[] rawValue = (long[])currentSegment.items.get( segmentIndex );
            return new Long( rawValue[columnIndex.intValue()] );
        }
    }

    @Override
    public void setValue( int index, Number value )
    {
    }

    @Override
    public void merge( StatisticRecord observer )
    {
    }

    @Override
    public void accumulate( StatisticRecord observer )
    {
    }

    @Override
    public void addSample( Number value )
    {
    }
}
