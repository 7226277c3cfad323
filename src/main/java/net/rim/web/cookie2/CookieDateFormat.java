/*
 * Parses cookie date strings by trying three US-locale SimpleDateFormat patterns in turn: RFC 1123
 * style, RFC 1036 style with dashes, then asctime style. All three are lenient, so out-of-range
 * fields roll over instead of failing.
 */
package net.rim.web.cookie2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CookieDateFormat {
    private SimpleDateFormat rfc1123_date;
    private SimpleDateFormat rfc1036_date;
    private SimpleDateFormat asctime_date;

    public CookieDateFormat() {
        rfc1123_date = new SimpleDateFormat("E, d MMM y H:m:s z", Locale.US);
        rfc1123_date.setLenient(true);
        rfc1036_date = new SimpleDateFormat("E, d-MMM-y H:m:s z", Locale.US);
        rfc1036_date.setLenient(true);
        // The asctime pattern has no zone field, so GMT is set explicitly; the other two patterns
        // take the zone from the string itself.
        asctime_date = new SimpleDateFormat("E MMM d H:m:s y", Locale.US);
        asctime_date.setLenient(true);
        asctime_date.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    // Tries all 3 formats, only if all 3 fail throws a parse exception.
    public Date parse(String datevalue) throws ParseException {
        try {
            return rfc1123_date.parse(datevalue);
        } catch (ParseException pe) {
            try {
                return rfc1036_date.parse(datevalue);
            } catch (ParseException p) {
                try {
                    return asctime_date.parse(datevalue);
                } catch (ParseException parseexception) {
                    // The first exception, from the RFC 1123 attempt, is rethrown, so its message
                    // and error offset describe that pattern rather than the later ones.
                    throw pe;
                }
            }
        }
    }
}
