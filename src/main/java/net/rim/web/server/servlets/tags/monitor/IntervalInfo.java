package net.rim.web.server.servlets.tags.monitor;

import java.util.Calendar;
import java.util.Date;

/**
 * IntervalInfo.java
 * 
 * Contains method for calculating a start and end time for a time interval.
 */
public class IntervalInfo implements Comparable
{
    // Useful constants
    private static final long MINUTE_MILLIS = 1000 * 60;
    private static final long HOUR_MILLIS = MINUTE_MILLIS * 60;
    
    // Private fields
    private Date referenceDate;
    private long lengthInMillis;
    private String name;
    private boolean isForwardDirection;

    /**
     * Constructor.
     * @param name
     * @param referenceDate
     * @param lengthInMillis
     * @param isForwardDirection
     */
    public IntervalInfo(String name, Date referenceDate, long lengthInMillis, 
                        boolean isForwardDirection)
    {
        // Naming rule: an explicit name wins. With no reference date the interval is relative to
        // the current time and gets a "Last ..." label. With a reference date it is named by its
        // start and end dates.
        this.referenceDate = referenceDate;
        this.lengthInMillis = lengthInMillis;
        this.isForwardDirection = isForwardDirection;
        if (name == null) {
            if (this.referenceDate == null) {
                // Lengths up to one minute read "Last minute". Below an hour the length rounds up
                // to whole minutes, so 90,000 ms gives "Last 2 minute(s)". From an hour up it
                // rounds up to hours, so 5,400,000 ms gives "Last 2 hour(s)".
                if (this.lengthInMillis <= MINUTE_MILLIS)
                    this.name = "Last minute";
                else if (lengthInMillis < HOUR_MILLIS) {
                    int minutes = (int)Math.ceil((double)this.lengthInMillis / MINUTE_MILLIS);
                    this.name = "Last " + minutes + " minute(s)"; 
                }
                else {
                    int hours = (int)Math.ceil((double)this.lengthInMillis / HOUR_MILLIS);
                    this.name = "Last " + hours + " hour(s)";
                }
            }
            else {
                // This runs after the other fields are assigned, because getStartTime and
                // getEndTime read the reference date, length and direction.
                this.name = new Date(getStartTime()).toString() + "--" + 
                            new Date(getEndTime()).toString();
            }
        }
        else
            this.name = name;
    }

    /**
     * @return A name describing the interval
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return The start of the interval in milliseconds
     */
    public long getStartTime()
    {
        // With no reference date the interval is anchored at the current time on each call, so
        // results move forward between calls.
        long refTime;
        if (referenceDate != null)
            refTime = referenceDate.getTime ();
        else
            refTime = Calendar.getInstance().getTimeInMillis();
        
        return startTime(refTime, lengthInMillis, isForwardDirection);
    }

    /**
     * @return The end of the interval in milliseconds
     */
    public long getEndTime()
    {
        long refTime;
        if (referenceDate != null)
            refTime = referenceDate.getTime ();
        else
            refTime = Calendar.getInstance().getTimeInMillis();
        
        return endTime(refTime, lengthInMillis, isForwardDirection); 
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object rhs)
    {
        int compare = 0;
        if (rhs instanceof IntervalInfo) {
            // Order intervals by start time (later start first), then by
            // end time (earlier end first).
            IntervalInfo rhsInterval = (IntervalInfo)rhs;
            // One current time is read and used for both sides, so two relative intervals are
            // compared on the same clock.
            long now = Calendar.getInstance().getTimeInMillis();
            long leftRefTime = referenceDate != null ? referenceDate.getTime() : now;
            long rightRefTime = rhsInterval.referenceDate != null ? rhsInterval.referenceDate
                    .getTime() : now;
            long secondaryDifference = startTime(rightRefTime, rhsInterval.lengthInMillis,
                    rhsInterval.isForwardDirection)
                    - startTime(leftRefTime, lengthInMillis, isForwardDirection);
            if (secondaryDifference != 0)
                compare = (int)secondaryDifference;
            else
                compare = (int)(endTime(leftRefTime, lengthInMillis, isForwardDirection) -
                                endTime(rightRefTime, rhsInterval.lengthInMillis, rhsInterval.isForwardDirection));
        }
        return compare;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object rhs) {
        if (rhs == this)
            return true;
        else if (rhs instanceof IntervalInfo) {
            // Treat two intervals as equal if all of their members are equal
            IntervalInfo rhsInterval = (IntervalInfo)rhs;
            return (name != null ? name.equals(rhsInterval.name) : rhsInterval.name == null) &&
            referenceDate == rhsInterval.referenceDate &&
            lengthInMillis == rhsInterval.lengthInMillis &&
            isForwardDirection == rhsInterval.isForwardDirection;
        } else
            return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // name is never null after construction, because the constructor derives one whenever none
        // is given. Hashing by name alone therefore agrees with equals, which requires equal
        // names.
        return name.hashCode();
    }

    /**
     * Compute the start time of an interval.
     * @param referenceTime
     * @param lengthInMillis
     * @param isForwardDirection
     * @return The start time of the interval
     */
    private static final long startTime(long referenceTime, long lengthInMillis,
                                        boolean isForwardDirection )
    {
        // Both endpoints are inclusive. Going backward 1000 ms from 10,000 covers 9,001 through
        // 10,000, exactly 1000 milliseconds.
        if (isForwardDirection) {
            // The interval starts at the reference time
            return referenceTime;
        }
        else {
            // The interval of lengthInMillis ends at the reference time
            return referenceTime - lengthInMillis + 1;
        }
    }

    /**
     * Compute the end time of an interval.
     * @param referenceTime
     * @param lengthInMillis
     * @param isForwardDirection
     * @return The end time of the interval
     */
    private static final long endTime(long referenceTime, long lengthInMillis,
                                      boolean isForwardDirection)
    {
        // Going forward 1000 ms from 10,000 ends at 10,999, which keeps the end inclusive like the
        // start.
        if (isForwardDirection) {
            // The interval of lengthInMillis starts at the reference time
            return referenceTime + lengthInMillis - 1;
        }
        else {
            // The interval ends at the reference time
            return referenceTime;
        }
   }
}
