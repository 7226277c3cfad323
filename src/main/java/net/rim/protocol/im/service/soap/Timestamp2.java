package net.rim.protocol.im.service.soap;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * Time stamp datatype for use with {@link BillingInfo} class. The string form is yyyy-MM-ddTHH:mm:ss followed either
 * by 'Z' or by a decimal point and an increment count ending in 'Z'.
 * </p>
 */
public class Timestamp2 {

    /** Lock object that is used to synchronize access to the static member variables of this class. */
    private static final Lock LOCK = new ReentrantLock();
    
    /** Last date for the timestamp. */
    private static Date lastTime = new Date();
    
    /** Last increment for the timestamp. */
    private static int lastIncr = 0;
    
    /** UTC time zone identifier. */
    private static final String TIME_ZONE_ID = "UTC";

    /** Date format pattern. */
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    /** Increment number pattern. */
    private static final String INCR_PATTERN = "#######'Z'";

    /** UTC time zone suffix. */
    private static final char UTC_SUFFIX = 'Z'; 

    /** Separator between the date and the increment count. */
    private static final char DECIMAL_POINT = '.'; 

    /** The date of the time stamp. */
    private final Date time;

    /** Number that differentiates transactions. */
    private final int incr;

    /**
     * Creates a new time stamp using the current time.
     * 
     * @see #fromCalendar(Calendar)
     */
    public static Timestamp2 now() {
        // The time zone of the calendar does not change the instant that is stored. Formatting
        // always uses UTC.
        return fromCalendar(Calendar.getInstance());
    }

    /**
     * Creates a new time stamp based on a UTC calendar.
     * 
     * @param cal the calendar.
     * @return the created time stamp.
     */
    public static Timestamp2 fromCalendar(Calendar cal) {
        // Truncating to whole seconds makes calls within the same second share one Date, so the
        // increment tells them apart. For example, calls at .1, .4 and .9 of one second get incr
        // 0, 1 and 2.
        cal.set(Calendar.MILLISECOND, 0);
        Date time = cal.getTime();
        int incr = 0;

        /*
         * Update the last date of timestamp based on time value and if the time of new timestamp is equal to the last
         * time of timestamp then increment the increment count by one. We need to synchronize the access to the last
         * time and increment count values.
         */
        LOCK.lock();

        try {
            // Only a repeat of the most recently seen second raises the count. Any other second,
            // earlier or later, resets the count to 0.
            if (time.equals(lastTime)) {
                incr = ++lastIncr;
            } else {
                lastTime = time;
                lastIncr = 0;
            }
        } finally {
            LOCK.unlock();
        }

        return new Timestamp2(time, incr);
    }

    /**
     * Creates a time stamp from the specified date.
     * 
     * @param spec the date spec.
     * @return the parsed time stamp.
     * @throws ParseException thrown if the date spec can not be parsed.
     */
    public static Timestamp2 parse3(String spec) throws ParseException {
        Date time;
        int incr;

        // Check if the given date string contains an increment count
        int dotPos = spec.indexOf(DECIMAL_POINT);

        // Without an increment count, the string contains only the date
        // followed by the UTC suffix, so discard the last character.
        if (dotPos != -1) {
            // The date part ends at the dot. The rest, for example "5Z", must end with the literal
            // 'Z' from INCR_PATTERN to parse.
            String datePart = spec.substring(0, dotPos);
            String incrPart = spec.substring(dotPos + 1);
            time = createDateFormat().parse(datePart);
            incr = createIncrFormat().parse(incrPart).intValue();
        } else {
            // The last character is assumed to be the 'Z' suffix and is not checked. An empty spec
            // throws StringIndexOutOfBoundsException instead of ParseException.
            String datePart = spec.substring(0, spec.length() - 1);
            time = createDateFormat().parse(datePart);
            incr = 0;
        }

        return new Timestamp2(time, incr);
    }

    /**
     * Create date format object for the date format string.
     */
    private static DateFormat createDateFormat() {
        // A new format is built for each call because SimpleDateFormat instances are not
        // thread-safe.
        DateFormat format = new SimpleDateFormat(DATE_PATTERN);

        TimeZone utcZone = TimeZone.getTimeZone(TIME_ZONE_ID);

        // getTimeZone returns GMT for an unknown ID instead of failing, so the returned ID is
        // compared to catch that case.
        if (utcZone.getID().equals(TIME_ZONE_ID)) {
            format.setTimeZone(utcZone);
        } else {
            throw new RuntimeException("Failed to initialized UTC time zone");
        }

        return format;
    }

    /**
     * Create number format object for increment count format string.
     */
    private static DecimalFormat createIncrFormat() {
        return new DecimalFormat(INCR_PATTERN);
    }

    /**
     * Format the transaction time stamp into string as follows yyyy-MM-ddTHH:mm:ss[.#######Z] The portion after decimal
     * point is optional and will only be included if the last increment count is greater than zero.
     * 
     * @return the transaction time stamp as a string
     */
    public String format2() {
        StringBuffer sb = new StringBuffer();

        createDateFormat().format(time, sb, new FieldPosition(0));

        // An incr of 0 writes only 'Z'. A positive count writes '.', then the digits, then the 'Z'
        // from the pattern: incr 5 gives ":ss.5Z". parse3 reads both forms back.
        if (incr > 0) {
            sb.append(DECIMAL_POINT);
            createIncrFormat().format(incr, sb, new FieldPosition(0));
        } else {
            sb.append(UTC_SUFFIX);
        }

        return sb.toString();
    }

    /**
     * Returns <code>true</code> if this time stamp represents a time that occurs before the time represented by the
     * specified time stamp.
     * 
     * @param time the time to compare against.
     * @return <code>true</code> if this time stamp represents a time that occurs before the time represented by the
     *         specified time stamp, <code>false</code> otherwise.
     */
    public boolean isBefore(Timestamp2 time) {
        // The seconds are compared first. The increment only breaks ties, matching the order in
        // which fromCalendar hands increments out.
        long myTime = this.time.getTime();
        long otherTime = time.time.getTime();

        if (myTime < otherTime)
            return true;
        else if (myTime == otherTime) return incr < time.incr;

        return false;
    }

    /**
     * Returns <code>true</code> if the current timestamp is not in the future.
     * 
     * @return <code>true</code> if the current timestamp is not in the future.
     */
    public boolean isPast() {
        // Only the date is compared; the increment is ignored.
        return System.currentTimeMillis() >= time.getTime();
    }

    /**
     * Returns the date associated with the timestamp.
     * 
     * @return the date associated with the timestamp.
     */
    public Date getDate() {
        // The Date held by this stamp is returned directly, so changing it changes this stamp.
        return time;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        // A null argument is not an instance, so it yields false. Stamps are equal only when both
        // the second and the increment match.
        if (!(obj instanceof Timestamp2)) return false;
        Timestamp2 other = (Timestamp2) obj;
        return time.equals(other.time) && incr == other.incr;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("millis=").append(time.getTime());
        builder.append(",incrCount=").append(incr);
        return builder.toString();
    }

    /**
     * Creates a time stamp.
     * 
     * @param time the time of the timestamp.
     * @param incr the incrementing count.
     */
    private Timestamp2(Date time, int incr) {
        this.time = time;
        this.incr = incr;
    }

}
