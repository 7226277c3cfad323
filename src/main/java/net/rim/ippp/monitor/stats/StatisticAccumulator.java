/*
 * Keeps a running max, min, sum, count and last value for a statistic, along with start and end
 * times, and exposes them through integer codes in setValue and getValue. Values come in one at a
 * time through addValue, or as whole records through add and merge, which read the other
 * StatisticRecord by the same codes. Codes 6 to 8 are computed on read: the average, the count per
 * millisecond and the sum per millisecond over end minus start.
 */
package net.rim.ippp.monitor.stats;

import net.rim.ippp.monitor.StatisticRecord;

/**
 * Accumulates the maximum, minimum, sum, count and last value of a statistic over a time interval.
 */

public class StatisticAccumulator implements StatisticRecord
{

    private static final Integer ZERO = new Integer( 0 );

    private double max = 0;

    private double min = 0;

    private double sum = 0;

    private double last = 0;

    private int count = 0;

    private long start = 0;

    private long end = 0;


    /** Construct an accumulator for the given interval */
    public StatisticAccumulator( long start, long end )
    {
        this.start = start;
        this.end = end;

    }


    /** Construct an accumulator that has initial values */
    public StatisticAccumulator( int count, double sum, double min, double max, double last )
    {
        this.max = max;
        this.min = min;
        this.count = count;
        this.sum = sum;
        this.last = last;
    }


    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }


    /**
     * Convenience constructor ... initializes everything to zero
     */
    public StatisticAccumulator()
    {

    }


    /**
     * Codes 6, 7 and 8 and any unknown code are ignored, since those values are computed rather
     * than stored.
     */
    public void setValue( int mnemonic, Number value )
    {
        switch ( mnemonic )
        {
            case 0: // max
                max = value.doubleValue();
                break;
            case 1: // min
                min = value.doubleValue();
                break;
            case 2: // sum
                sum = value.doubleValue();
                break;
            case 3: // count
                count = value.intValue();
                break;
            case 4: // start time
                start = value.longValue();
                break;
            case 5: // end time
                end = value.longValue();
                break;
            case 9: // last
                last = value.doubleValue();
                break;
        }
    }


    /**
     * max, min, sum and last are held as doubles but returned truncated to Long; an unknown code
     * returns Integer 0.
     */
    public Number getValue( int mnemonic )
    {
        switch ( mnemonic )
        {
            case 0: // max
                return new Long( (long) max );
            case 1: // min
                return new Long( (long) min );
            case 2: // sum
                return new Long( (long) sum );
            case 3: // count
                return new Integer( count );
            case 4: // start time
                return new Long( start );
            case 5: // end time
                return new Long( end );
            case 6: // average
            {
                if ( count != 0 )
                    return new Double( sum / count );
                else
                    return ZERO;
            }
            // When end equals start, the double division gives Infinity, or NaN if the count is
            // also zero. The no-argument and five-argument constructors leave both times at 0.
            case 7: // rate per millisecond
                return new Double( (double) count / (end - start) );
            case 8: // sum per millisecond
                return new Double( sum / (end - start) );
            case 9: // last
                return new Long( (long) last );
        }
        return ZERO;
    }


    /**
     * Combines another record into this one. last is replaced by the other record's last, count
     * and sum are added, and max and min are compared against the current values.
     */
    public void add( StatisticRecord addee )
    {
        max = max > addee.getValue( 0 ).doubleValue() ? max
            : addee.getValue( 0 ).doubleValue();
        min = min < addee.getValue( 1 ).doubleValue() ? min
            : addee.getValue( 1 ).doubleValue();
        last = addee.getValue( 9 ).doubleValue();
        count += addee.getValue( 3 ).intValue();
        sum += addee.getValue( 2 ).doubleValue();
    }


    /**
     * Works like add except for last: if this accumulator has no count yet, it takes the other
     * record's last; otherwise the two are summed, so last 5 merged with last 3 becomes 8.
     */
    public void merge( StatisticRecord addee )
    {
        max = max > addee.getValue( 0 ).doubleValue() ? max
            : addee.getValue( 0 ).doubleValue();
        min = min < addee.getValue( 1 ).doubleValue() ? min
            : addee.getValue( 1 ).doubleValue();
        double temp = addee.getValue( 9 ).doubleValue();
        last = count == 0 ? temp : last + temp;
        count += addee.getValue( 3 ).intValue();
        sum += addee.getValue( 2 ).doubleValue();
    }


    /**
     * The count == 0 test makes the first value set both min and max. For example, adding 4 and
     * then 2 to an empty accumulator gives sum 6, min 2, max 4, last 2 and count 2.
     */
    public void addValue( Number number )
    {
        double value = number.doubleValue();
        sum += value;
        min = count == 0 || value < min ? value : min;
        max = count == 0 || value > max ? value : max;
        last = value;
        count++;
    }
}
