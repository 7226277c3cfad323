package net.rim.utility.executor;

import java.util.concurrent.TimeUnit;

/**
 * A non-negative duration in a given unit. Equality and ordering convert both sides to the finer
 * unit, so 1 SECONDS equals 1000 MILLISECONDS.
 */
public class TimeSpan implements Comparable {

    public static final TimeSpan ZERO           = new TimeSpan(0, TimeUnit.MILLISECONDS);

    /**
     * Ordered coarsest to finest. finerUnit, coarserUnit and nextFinerUnit rely on this order.
     */
    private static final TimeUnit[] UNITS = { TimeUnit.DAYS, TimeUnit.HOURS,
        TimeUnit.MINUTES, TimeUnit.SECONDS, TimeUnit.MILLISECONDS,
        TimeUnit.MICROSECONDS, TimeUnit.NANOSECONDS };

    private final long value;
    private final TimeUnit unit;

    /**
     * Constructor
     *
     * @param value
     * @param unit
     */
    public TimeSpan(long value, TimeUnit unit) {

        // Zero is allowed. Negative values and a null unit are rejected.
        if ((value < 0) || (unit == null)) {
            throw new IllegalArgumentException();
        }
        this.unit = unit;
        this.value = value;
    }

    public long convertTo(TimeUnit target) {
        // TimeUnit.convert truncates when converting to a coarser unit and saturates at
        // Long.MAX_VALUE when converting to a finer one. For example, 1500 MILLISECONDS gives 1
        // SECONDS.
        return target.convert(value, unit);
    }
    /**
     * @return the value
     */
    public long getValue() {
        return value;
    }

    /**
     * @return the unit
     */
    public TimeUnit getUnit() {
        return unit;
    }

    public boolean isLessThan(TimeSpan target) {
        return compare(target) < 0;
    }

    public boolean isGreaterThan(TimeSpan target) {
        return compare(target) > 0;
    }

    public String toString() {
        return value + " " + unit.name();
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof TimeSpan == false) {
            return false;
        }
        final TimeSpan target = (TimeSpan) obj;
        // Converting to the finer unit avoids truncation. Very large spans may still saturate to
        // the same value and compare equal.
        final TimeUnit tu = TimeSpan.finerUnit(this.unit, target.unit);
        return (this.convertTo(tu) == target.convertTo(tu));
    }

    public int compare(final TimeSpan rhs) {
        // 0 if equal, < 0 if lhs < rhs, > 0 if lhs > rhs
        final TimeUnit tu = TimeSpan.finerUnit(this.unit, rhs.unit);
        // Both converted values are non-negative, so this subtraction cannot overflow. The result
        // is reduced to -1, 0 or 1.
        final long diff = this.convertTo(tu) - rhs.convertTo(tu);
        if (diff == 0) {
            return 0;
        } else if (diff < 0) {
            return -1;
        }
        return 1;
    }

    /**
     * Returns the next finer TimeUnit.  If no next finer value is possible, then null is returned
     */
    public static final TimeUnit nextFinerUnit(final TimeUnit tu) {
        // find this units index in the units array
        int i;
        // For example, SECONDS gives MILLISECONDS. NANOSECONDS, as the last entry, and null (never
        // matched) both give null.
        for (i = 0; i < UNITS.length && !UNITS[i].equals(tu); i++) {
            ; // move i forward to next unit.
        }
        if (i < UNITS.length - 1) {
            // we found the next finer unit, return it.
            return UNITS[i + 1];
        }
        // we are at the end of the list, there is no finer unit.
        return null;
    }

    /**
     * Returns the finer unit between a and b, or a if they are of equal value.
     */
    public static final TimeUnit finerUnit(final TimeUnit a, final TimeUnit b) {
        if (a == null || b == null) {
            throw new NullPointerException();
        }
        if (a.equals(b)) {
            return a;
        }

        TimeUnit tu;
        final int len = UNITS.length;
        // The first of the two units found, scanning from DAYS, is the coarser one, so the other
        // is returned.
        for (int i = 0; i < len; i++) {
            tu = UNITS[i];
            if (tu.equals(a)) {
                return b; // b is finer
            }
            if (tu.equals(b)) {
                return a; // a is finer
            }
        }
        // Only reached if neither unit is listed. All seven TimeUnit constants are in UNITS.
        return UNITS[len - 1]; // nano is safe to return as series terminator
    }

    /**
     * Returns the coarser unit between a and b, or a if they are of equal value.
     */
    public static final TimeUnit coarserUnit(final TimeUnit a, final TimeUnit b) {
        if (a == null || b == null) {
            throw new NullPointerException();
        }
        if (a.equals(b)) {
            return a;
        }

        TimeUnit tu;
        final int len = UNITS.length;
        for (int i = 0; i < len; i++) {
            tu = UNITS[i];
            if (tu.equals(a)) {
                return a; // a is coarser
            }
            if (tu.equals(b)) {
                return b; // b is coarser
            }
        }
        return UNITS[0]; // days is safe to return as series terminator
    }


    public int compareTo(Object obj) {
        // A non-TimeSpan argument throws ClassCastException.
        final TimeSpan rhs = (TimeSpan) obj;
        return compare(rhs);
    }

}
