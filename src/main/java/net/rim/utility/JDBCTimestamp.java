package net.rim.utility;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

public class JDBCTimestamp {
    /**
     * Formats the given time, shifted back by the default time zone's offset,
     * as a JDBC timestamp string; without millis the fractional part is cut off.
     */
    public static String formatTimestamp(long timeMillis, boolean millis) {
        // Timestamp.toString formats in the default zone, so taking the offset off first makes the
        // string show UTC wall-clock time. The offset used is the one in force at timeMillis.
        long ms = timeMillis - TimeZone.getDefault().getOffset(timeMillis);
        Timestamp stamp = new Timestamp(ms);
        String str = stamp.toString();
        if (millis) {
            return str;
        } else {
            // Timestamp.toString always has a fraction, at least ".0", so the '.' is always found.
            return str.substring(0, str.lastIndexOf('.'));
        }
    }

    public static Timestamp toTimestamp(long timeMillis, boolean millis) {
        // Parsing reads the string back as local time, so the returned instant is shifted by the
        // zone offset.
        return Timestamp.valueOf(formatTimestamp(timeMillis, millis));
    }

    public static void main(String[] args) {
        // first create a normalized date
        Calendar gcal = Calendar.getInstance();
        gcal.set(2004, Calendar.OCTOBER, 30, 13, 1, 2);
        long mdate = gcal.getTimeInMillis();       

        Timestamp tsw = toTimestamp(mdate, true);
        Timestamp ts = toTimestamp(mdate, false);

        System.out.println(tsw.toString());
        System.out.println(ts.toString());

        gcal = Calendar.getInstance();
        gcal.set(2004, Calendar.OCTOBER, 31, 13, 1, 2);
        mdate = gcal.getTimeInMillis();

        tsw = toTimestamp(mdate, true);
        ts = toTimestamp(mdate, false);

        System.out.println(tsw.toString());
        System.out.println(ts.toString());        
    }
}
