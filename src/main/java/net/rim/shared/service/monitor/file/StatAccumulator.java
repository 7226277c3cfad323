package net.rim.shared.service.monitor.file;

import net.rim.shared.service.monitor.StatisticRecord;

/**
 * Accumulates statistics within an interval and provides mechanisms for querying the values.
 */
public class StatAccumulator implements StatisticRecord {
    
    /**
     * Returned for unknown indexes, and for the average when there are no samples.
     */
    private static final Integer ZERO = new Integer( 0 );
    
    // values for the stats
    private double max = 0;
    /**
     * min and max start at 0, and addSample only widens them. After samples 5 and 7, min is 0 and
     * max is 7.
     */
    private double min = 0;
    private double sum = 0;
    private double last = 0; // previous value
    
    private int count = 0;
    
    // time limits
    private long startTime = 0;
    private long endTime = 0;
    
    /**
     * Constructor used to create a StatAccumulator with start time and end time.
     * 
     * @param startTime the start of the time interval
     * @param endTime the end of the time interval
     */
    public StatAccumulator( long startTime, long endTime ) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
    
    /**
     * Creates a new stat accumulator with given data.
     * 
     * @param count the number of stats
     * @param total the total of all statistics accumulated
     * @param min the min value
     * @param max the max value
     * @param last the last value
     */
    public StatAccumulator( int count, double total, double min, double max, double last ) {
        this.max = max;
        this.min = min;
        this.count = count;
        this.sum = total;
        this.last = last;
    }
    
    /**
     * All fields are primitives, so the copy shares no state with this record.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    /**
     * Constructor used to create a StatAccumulator without specifying a start and end time. This
     * constructor is used by PersistentManager.
     */
    public StatAccumulator() {
    }
    
    /**
     * Set an indexed value in the record.
     * 
     * @param index the index of the value to be set
     * @param value a number to set
     */
    @Override
    public void setValue( int index, Number value ) {
        
        // Only stored values can be set: 0 max, 1 min, 2 sum, 3 count, 4 start, 5 end, 9 last.
        // Indexes 6 to 8 are derived on read.
        switch ( index ) {
        case 0:
            max = value.doubleValue();
            break;
        
        case 1:
            min = value.doubleValue();
            break;
        
        case 2:
            sum = value.doubleValue();
            break;
        
        case 3:
            count = value.intValue();
            break;
        
        case 4:
            startTime = value.longValue();
            break;
        
        case 5:
            endTime = value.longValue();
            break;
        
        case 9:
            last = value.doubleValue();
            break;
        
        default:
            // this stat cannot be set - just ignore it
            break;
        }
    }
    
    /**
     * Get an indexed value in the record.
     * 
     * @param index the index of the value to be retrieved
     * @return a Number of the value, or ZERO. Never returns null
     */
    @Override
    public Number getValue( int index ) {
        
        switch ( index ) {
        case 0:
            // Stored doubles are read back truncated to whole numbers, so a sum of 2.7 reads as 2.
            // Index 6 uses the unrounded sum: sum 5 and count 2 give 2.5.
            return new Long( (long)max );
        case 1:
            return new Long( (long)min );
        case 2:
            return new Long( (long)sum );
        case 3:
            return new Integer( count );
        case 4:
            return new Long( startTime );
        case 5:
            return new Long( endTime );
        case 6:
            if ( count != 0 ) {
                return new Double( sum / count );
            }
            
            return ZERO;
        case 7:
            return new Double( (double)count / ( endTime - startTime ) );
        case 8:
            return new Double( sum / ( endTime - startTime ) );
        case 9:
            return new Long( (long)last );
        default:
            return ZERO;
        }
    }
    
    /**
     * Merges another record into this one, taking over its last value.
     */
    @Override
    public void merge( StatisticRecord fromKey ) {
        
        // Reads the other record through getValue. When it is a StatAccumulator, its max, min, sum
        // and last arrive truncated.
        max = ( max > fromKey.getValue( 0 ).doubleValue() ) ? max : fromKey.getValue( 0 ).doubleValue();
        min = ( min < fromKey.getValue( 1 ).doubleValue() ) ? min : fromKey.getValue( 1 ).doubleValue();
        last = fromKey.getValue( 9 ).doubleValue();
        count += fromKey.getValue( 3 ).intValue();
        sum += fromKey.getValue( 2 ).doubleValue();
    }
    
    /**
     * Merges another record into this one, adding its last value to the current one.
     */
    @Override
    public void accumulate( StatisticRecord fromKey ) {
        
        // Unlike merge, last values add up across records. Lasts of 3 then 4 give 7. When count is
        // 0, the first record replaces the initial 0 instead.
        max = ( max > fromKey.getValue( 0 ).doubleValue() ) ? max : fromKey.getValue( 0 ).doubleValue();
        min = ( min < fromKey.getValue( 1 ).doubleValue() ) ? min : fromKey.getValue( 1 ).doubleValue();
        
        double newLast = fromKey.getValue( 9 ).doubleValue();
        last = ( count == 0 ) ? newLast : ( last + newLast );
        count += fromKey.getValue( 3 ).intValue();
        sum += fromKey.getValue( 2 ).doubleValue();
    }
    
    /**
     * Adds a sample value to the accumulated statistics.
     */
    @Override
    public void addSample( Number value ) {
        // Each sample replaces last and adds one to count.
        double doubleValue = value.doubleValue();
        sum += doubleValue;
        min = ( count == 0 || doubleValue < min ) ? doubleValue : min;
        max = ( count == 0 || doubleValue > max ) ? doubleValue : max;
        last = doubleValue;
        ++count;
    }
}
