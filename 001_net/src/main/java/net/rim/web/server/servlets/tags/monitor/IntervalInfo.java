package net.rim.web.server.servlets.tags.monitor;

import java.util.Calendar;
import java.util.Date;

/**
 * Encapsulates an interval of time used in logging statistics.  If a null
 * name is specified, a default name is generated: from the interval length
 * if no reference time is given, otherwise from the start and end times.
 * If no reference time is specified, the current time is used as the
 * reference.
 */
public class IntervalInfo implements Comparable {
    private static final long minuteInMillis = 60 * 1000;
    
    private static final long hourInMillis = 60 * minuteInMillis;

    /**
     * Null means the interval is relative to the current time, which is read again on every call.
     */
    private Date referenceDateTime;
    
    private long lengthInMillis;
    
    private String name;
    
    private boolean isForwardDirection;
    
    /**
     * Create the interval.
     * 
     * @param name The name of the interval (A default is used if not specified)
     * @param referenceDateTime For forward oriented intervals the start time,
     * for backward facing intervals the end time
     * @param lengthInMillis The length of the interval
     * @param isForwardDirection Whether the interval is forward oriented
     */
    public IntervalInfo(String name, Date referenceDateTime, long lengthInMillis, boolean isForwardDirection) {
        this.referenceDateTime = referenceDateTime;
        this.lengthInMillis = lengthInMillis;
        this.isForwardDirection = isForwardDirection;
        // Default names: 60,000 ms or less gives "Last minute". 90,000 ms gives ceil(1.5) = 2,
        // "Last 2 minute(s)". 5,400,000 ms (1.5 h) gives "Last 2 hour(s)".
        if (name == null) {
            if (this.referenceDateTime == null) {
                if (this.lengthInMillis <= minuteInMillis) {
                    this.name = "Last minute";
                } else if (this.lengthInMillis < hourInMillis) {
                    this.name = "Last " + (int) Math.ceil((double) this.lengthInMillis / minuteInMillis) + " minute(s)";
                } else {
                    this.name = "Last " + (int) Math.ceil((double) this.lengthInMillis / hourInMillis) + " hour(s)";
                }
            } else {
                // With a reference time the name shows the absolute start and end in Date.toString
                // form. It relies on the fields assigned above.
                this.name = new Date(getStartTime()).toString() + "--" + new Date(getEndTime()).toString();
            }
        } else {
            this.name = name;
        }
    }

    /**
     * Gets the interval name
     * 
     * @return the name associated with this interval 
     */
    public String getName() {
        return this.name;
    }
    
    /**
     * Returns the first millisecond of the interval
     * 
     * @return The first millisecond of the interval
     */
    public long getStartTime() {
        // Without a reference time each call reads the clock, so separate calls for start and end
        // may refer to slightly different moments.
        long currentTimeMillis = (referenceDateTime != null) ? referenceDateTime.getTime() : Calendar.getInstance().getTimeInMillis();
        return startTime(currentTimeMillis, lengthInMillis, isForwardDirection);
    }
    
    /**
     * Returns the final millisecond of the interval
     * 
     * @return The last millisecond of the interval
     */
    public long getEndTime() {
        long currentTimeMillis = (referenceDateTime != null) ? referenceDateTime.getTime() : Calendar.getInstance().getTimeInMillis();
        return endTime(currentTimeMillis, lengthInMillis, isForwardDirection);
    }
    
    /**
     * Orders the intervals by start time, later starts first.  Intervals
     * with the same start time are ordered by end time, earlier ends first.
     * 
     * @param o The object for comparison
     * 
     * @return Negative if this interval is ordered first, 0 if they match or
     * the object is not an interval, positive otherwise
     */
    public int compareTo(Object o) {
        // One clock reading is shared by both intervals so that relative intervals are compared at
        // the same instant. Start delta is other minus this, so later starts sort first.
        if (o instanceof IntervalInfo) {
            IntervalInfo interval = (IntervalInfo) o;
            // If we have the same start time, sort them by end time
            long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
            long time1 = (referenceDateTime != null) ? referenceDateTime.getTime() : currentTimeMillis;
            long time2 = (interval.referenceDateTime != null) ? interval.referenceDateTime.getTime() : currentTimeMillis;
            long startDelta = startTime(time2, interval.lengthInMillis, interval.isForwardDirection) - startTime(time1, lengthInMillis, isForwardDirection);
            if (startDelta != 0) {
                return (int) startDelta;
            } else {
                long endDelta = endTime(time1, lengthInMillis, isForwardDirection) - endTime(time2, interval.lengthInMillis, interval.isForwardDirection);
                return (int) endDelta;
            }
        }
        return 0;
    }
    
    /**
     * Tests for interval identity.  Two intervals are equal if they have the
     * same name, reference time, length and direction.
     * @param o The other interval
     * @return Whether the intervals are equal
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        
        if (o instanceof IntervalInfo) {
            IntervalInfo other = (IntervalInfo) o;
            // Reference times match only when both are the same Date instance or both are null.
            return ((name != null) ? name.equals(other.name) : other.name == null) && referenceDateTime == other.referenceDateTime && lengthInMillis == other.lengthInMillis && isForwardDirection == other.isForwardDirection;
        }
        return false;
    }
    
    /**
     * Returns the hashcode of the name.
     */
    public int hashCode() {
        // name is never null after construction, because a default is assigned whenever none is
        // given.
        return name.hashCode();
    }
    
    /**
     * Backward intervals end at the reference and include it. Reference 10,000 with length 1,000
     * gives 9,001..10,000, which is 1,000 ms inclusive.
     */
    private final static long startTime(long currentTimeMillis, long lengthInMillis, boolean isForwardDirection) {
        return isForwardDirection ? currentTimeMillis : currentTimeMillis - lengthInMillis + 1;
    }
    
    /**
     * Forward intervals start at the reference. Reference 10,000 with length 1,000 gives
     * 10,000..10,999.
     */
    private final static long endTime(long currentTimeMillis, long lengthInMillis, boolean isForwardDirection) {
        return isForwardDirection ? currentTimeMillis + lengthInMillis - 1 : currentTimeMillis;
    }
}
