/*
 * Builds the Date constructor and the Date prototype's methods on top of static time helpers. A
 * time value is a double count of UTC milliseconds, NaN when invalid. Getters split it into fields
 * with day, yearFromTime and related helpers, calling localTime first for the local forms. Setters
 * rebuild a value with makeDay, makeTime and makeDate, apply utc when the fields are local, and
 * clip it with timeClip. toString, toUTCString and toLocaleString write text, and parseDate reads
 * it back by scanning numbers and words. The getter and setter bases keep per-call state in fields
 * that run fills before it calls fetch or put.
 */
package net.rim.ecmascript.runtime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/**
 * Internal representation for the javascript Date prototype object, with the time arithmetic of
 * ES3 section 15.9.1.
 */
class ESDatePrototype extends ESDate
{
    /**
     * Milliseconds in one day (24 * 60 * 60 * 1000); every split into days and time of day divides
     * by it.
     */
    static final double msPerDay = 86400000.0;
    /**
     * Index 0 is Sunday to match weekDay, which gives 4 for the epoch day, read as Thu.
     */
    private static final String[] DAYS = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
    /**
     * Indexed 0..11 like monthFromTime; monthIndex also matches words against these names.
     */
    private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

    /**
     * Text that parseDate cannot read as a date.
     */
    static class CantParse extends Exception
    {
    }

    /**
     * Implements Date(...) and new Date(...), and holds Date.UTC and Date.parse.
     */
    static class Constructor extends net.rim.ecmascript.runtime.Constructor
    {
        Constructor()
        {
            // 7 is the declared argument count, passed to the base constructor and also stored as
            // a read-only, non-enumerable, non-deletable length field.
            super(Names.Date, GlobalObject.getInstance().datePrototype, 7);
            addField(Names.length, DontEnum | DontDelete | ReadOnly, Value.makeIntegerValue(7));
            addHostFunction(new HostFunction(Names.Date, "UTC", 7)
                {
                    /**
                     * Year and month have no default here, while a missing date counts as 1 and missing time fields
                     * as 0.
                     */
                    public long run() throws ThrownValue {
                        double year = Convert.toDouble(this.getParm(0));
                        double month = Convert.toDouble(this.getParm(1));
                        double date = Convert.toDouble(this.getParm(2, Value.ONE));
                        double hours = Convert.toDouble(this.getParm(3, Value.ZERO));
                        double minutes = Convert.toDouble(this.getParm(4, Value.ZERO));
                        double seconds = Convert.toDouble(this.getParm(5, Value.ZERO));
                        double millis = Convert.toDouble(this.getParm(6, Value.ZERO));
                        // NaN check; two-digit years are taken as 19xx
                        if (year == year) {
                            // The cast truncates toward zero, so 99.5 becomes 1999.5 and -0.5 becomes 1899.5.
                            int wholeYear = (int)year;
                            if (wholeYear >= 0 && wholeYear <= 99) {
                                year += 1900.0D;
                            }
                        }

                        // A non-finite field makes makeDay or makeTime return NaN, and makeDate
                        // and timeClip carry that through to a NaN result.
                        double day = makeDay(year, month, date);
                        double time = ESDatePrototype.makeTime(hours, minutes, seconds, millis);
                        // No local-time conversion is applied, so the fields are read as UTC.
                        time = makeDate(day, time);
                        return Value.makeDoubleValue(ESDatePrototype.timeClip(time));
                    }
                });

            addHostFunction(new HostFunction(Names.Date, "parse", 1)
                {
                    /**
                     * Text that parseDate rejects yields NaN, while any other ThrownValue still propagates.
                     */
                    public long run() throws ThrownValue {
                        try {
                            // The argument is turned into a string first; parseDate returns a
                            // clipped time value or throws CantParse.
                            return Value.makeDoubleValue(ESDatePrototype.parseDate(Convert.toString(this.getParm(0))));
                        } catch (ESDatePrototype.CantParse e) {
                            return Value.NaN;
                        }
                    }
                });
        }

        public long run() throws ThrownValue
        {
            // Read only once, so the text of a plain call and the value of new Date() both use
            // this instant.
            double now = (double) System.currentTimeMillis();
            // Called without new, the arguments are ignored and the current time comes back as
            // text in toString's full format 2.
            if (!calledAsConstructor())
                return Value.makeStringValue(ESDatePrototype.toString((long) now, 2));
            double value;
            int n = getNumParms();
            if (n == 0)
                value = now;
            else if (n == 1)
            {
                // A string primitive is parsed as text; any other primitive is taken as a time
                // value and clipped.
                long v = Convert.toPrimitive(getParm(0), Convert.HINT_NONE);
                if (Value.getType(v) == Value.STRING)
                {
                    try
                    {
                        value = parseDate(Value.getStringValue(v));
                    }
                    catch (CantParse e)
                    {
                        // Text that cannot be read gives an invalid date, not an error.
                        value = Double.NaN;
                    }
                }
                else
                    value = timeClip(Convert.toDouble(v));
            }
            else
            {
                // Two or more arguments are local time fields; a missing date defaults to 1 and
                // missing time fields default to 0, as in Date.UTC.
                double year = Convert.toDouble(getParm(0));
                double month = Convert.toDouble(getParm(1));
                double date = Convert.toDouble(getParm(2, Value.ONE));
                double hours = Convert.toDouble(getParm(3, Value.ZERO));
                double minutes = Convert.toDouble(getParm(4, Value.ZERO));
                double seconds = Convert.toDouble(getParm(5, Value.ZERO));
                double millis = Convert.toDouble(getParm(6, Value.ZERO));
                // Same NaN test and 0..99 year rule as Date.UTC, so a year argument of 99 becomes
                // 1999.
                if (year == year)
                {
                    int wholeYear = (int) year;
                    if (wholeYear >= 0 && wholeYear <= 99)
                        year += 1900.0D;
                }
                // Unlike Date.UTC, the fields are read as local time and moved to UTC with utc
                // before clipping.
                value = timeClip(utc(makeDate(makeDay(year, month, date), makeTime(hours, minutes, seconds, millis))));
            }
            return Value.makeObjectValue(new ESDate(value));
        }
    }

    /**
     * A Date method; this must be a Date.
     */
    abstract static class ESDateFunction extends HostFunction
    {
        ESDateFunction(String name, int length)
        {
            super(Names.Date, name, length);
        }

        ESDate thisDate() throws ThrownValue
        {
            try
            {
                // Any receiver that is not an ESDate fails the cast and turns into a TypeError
                // carrying this function's name.
                return (ESDate) getThis();
            }
            catch (ClassCastException e)
            {
                throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeIncompatibleThis), getName());
            }
        }
    }

    /**
     * A getter: NaN for an invalid date, else fetch() of the time value _t.
     */
    abstract static class ESDateFetchFunction extends ESDateFunction
    {
        /**
         * run sets these before it calls fetch, so fetch implementations read them instead of
         * fetching the receiver again.
         */
        long _t;
        ESDate _date;

        ESDateFetchFunction(String name)
        {
            super(name, 0);
        }

        abstract long fetch() throws ThrownValue;

        public long run() throws ThrownValue
        {
            _date = thisDate();
            double value = _date.getValue();
            // value != value holds only for NaN, so an invalid date returns NaN without calling
            // fetch.
            if (value != value)
                return Value.NaN;
            // A clipped time value is a whole number within ±8.64e15, so the cast to long loses
            // nothing.
            _t = (long) value;
            return fetch();
        }
    }

    /**
     * A conversion to text: "Invalid Date" for an invalid date, else makeString of the time.
     */
    abstract static class ESDateToString extends ESDateFunction
    {
        ESDateToString(String name)
        {
            super(name, 0);
        }

        abstract String makeString(long time);

        public long run() throws ThrownValue
        {
            double value = thisDate().getValue();
            // Same NaN test as the getters, and a valid value is cast to long before makeString
            // formats it.
            if (value != value)
                return Value.makeStringValue(Resources.getString(J2SEConstants.runtimeInvalidDate));
            return Value.makeStringValue(makeString((long) value));
        }
    }

    /**
     * A setter: the current time value is in _t, the parameters in _p0.._p3 (_nParms of them);
     * put() stores the new value through setDate or setUTCDate.
     */
    abstract static class ESDatePutFunction extends ESDateFunction
    {
        /**
         * Filled in by run on every call before put runs, and read by put and the setDate helpers.
         */
        long _t;
        double _p0;
        double _p1;
        double _p2;
        double _p3;
        int _nParms;
        ESDate _date;

        ESDatePutFunction(String name, int length)
        {
            super(name, length);
        }

        abstract void put() throws ThrownValue;

        public long run() throws ThrownValue
        {
            _date = thisDate();
            _nParms = getNumParms();
            // All four parameters are converted whatever the count, and put uses _nParms to
            // replace the trailing ones not passed with current field values.
            _p0 = Convert.toDouble(getParm(0));
            _p1 = Convert.toDouble(getParm(1));
            _p2 = Convert.toDouble(getParm(2));
            _p3 = Convert.toDouble(getParm(3));
            double value = _date.getValue();
            if (value != value)
            {
                // Only the year setters start an invalid date again, from +0.
                if (!getName().endsWith("FullYear"))
                    return Value.NaN;
                value = 0;
            }
            // From here _t is the UTC time value, or +0 for a year setter on an invalid date.
            _t = (long) value;
            put();
            // Returns what put stored, already clipped, so a setter can return NaN when the new
            // fields are out of range.
            return Value.makeDoubleValue(_date.getValue());
        }

        /**
         * Sets the date from local time fields of a day.
         */
        void setDate(double hour, double minute, double second, double millis, double day)
        {
            _date.setValue(timeClip(utc(makeDate(day, makeTime(hour, minute, second, millis)))));
        }

        /**
         * Sets the date from a local year, month, date and time within the day.
         */
        void setDate(double year, double month, double date, double time)
        {
            _date.setValue(timeClip(utc(makeDate(makeDay(year, month, date), time))));
        }

        void setUTCDate(double hour, double minute, double second, double millis, double day)
        {
            // Same as setDate, but the fields count as UTC, so no utc conversion is applied.
            _date.setValue(timeClip(makeDate(day, makeTime(hour, minute, second, millis))));
        }

        void setUTCDate(double year, double month, double date, double time)
        {
            // UTC form of the year, month, date and time overload, with no utc conversion.
            _date.setValue(timeClip(makeDate(makeDay(year, month, date), time)));
        }
    }

    ESDatePrototype()
    {
        // Starts as an invalid date with the prototype flag set. Since the base receives a null
        // prototype, the Object prototype is set afterwards.
        super(Double.NaN, true);
        setPrototype(GlobalObject.getInstance().objectPrototype);
    }

    // Time arithmetic, ES3 section 15.9.1 //////////////////////////////////

    static long day(long t)
    {
        // Floors instead of truncating, so t = -1 falls on day -1, the day before the epoch.
        return (long) Math.floor(t / msPerDay);
    }

    static long timeWithinDay(long t)
    {
        // Java's % keeps the sign of t, so a negative remainder is moved up by a day: t = -1 gives
        // 86399999.
        long r = t % 86400000L;
        return r < 0 ? r + 86400000L : r;
    }

    static double dayFromYear(double y)
    {
        // Days from the epoch to the start of year y, counting leap days. 1971 gives 365 and 1973
        // gives 1096, since 1972 is a leap year.
        return 365 * (y - 1970) + Math.floor((y - 1969) / 4) - Math.floor((y - 1901) / 100) + Math.floor((y - 1601) / 400);
    }

    static boolean isLeapYear(int y)
    {
        // Gregorian rule, so 1900 is not a leap year and 2000 is.
        return (y % 4 == 0 && y % 100 != 0) || y % 400 == 0;
    }

    static int yearFromTime(long t)
    {
        // Starts from an estimate based on the average Gregorian year. It then steps down while
        // year y starts after t and up while year y + 1 starts at or before t, ending on the year
        // whose span holds t.
        int y = (int) Math.floor(t / (msPerDay * 365.2425)) + 1970;
        while (dayFromYear(y) * msPerDay > t)
            y--;
        while (dayFromYear(y + 1) * msPerDay <= t)
            y++;
        return y;
    }

    /**
     * The day of a common year on which each month starts; the thirteenth entry, 365, is the end
     * of the year.
     */
    private static final int[] MONTH_STARTS = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365 };

    private static int monthStart(int month, boolean leap)
    {
        // In a leap year every month from March (index 2) on starts a day later, so monthStart(2,
        // true) is 60.
        return MONTH_STARTS[month] + (leap && month >= 2 ? 1 : 0);
    }

    static int monthFromTime(long t)
    {
        int year = yearFromTime(t);
        boolean leap = isLeapYear(year);
        // Zero-based day within the year: the day number minus the day on which the year starts.
        int dayInYear = (int) (day(t) - (long) dayFromYear(year));
        int m = 0;
        // Advances while the day has reached the next month's start. Day 59 is March in a common
        // year but stays February, the 29th, in a leap year, where March starts on day 60.
        while (m < 11 && dayInYear >= monthStart(m + 1, leap))
            m++;
        return m;
    }

    static int dateFromTime(long t)
    {
        int year = yearFromTime(t);
        boolean leap = isLeapYear(year);
        int dayInYear = (int) (day(t) - (long) dayFromYear(year));
        // One-based, so the first day of a month gives 1.
        return dayInYear - monthStart(monthFromTime(t), leap) + 1;
    }

    static int weekDay(long t)
    {
        // Day 0 gives 4, which DAYS reads as Thu. A negative day leaves a negative remainder that
        // is shifted into 0..6, so day -5 gives 6, Sat.
        int d = (int) ((day(t) + 4) % 7);
        return d < 0 ? d + 7 : d;
    }

    static int hourFromTime(long t)
    {
        // Time fields come from timeWithinDay, so they stay in range for negative times too: t =
        // -1 reads as 23:59:59.999.
        return (int) (timeWithinDay(t) / 3600000L);
    }

    static int minuteFromTime(long t)
    {
        return (int) (timeWithinDay(t) / 60000L % 60);
    }

    static int secFromTime(long t)
    {
        return (int) (timeWithinDay(t) / 1000L % 60);
    }

    static int msFromTime(long t)
    {
        return (int) (timeWithinDay(t) % 1000L);
    }

    private static TimeZone timeZone()
    {
        GlobalObject g = GlobalObject.getInstance();
        // Without a global instance the JVM default zone is used; otherwise every conversion here
        // follows the global's own zone.
        return g == null ? TimeZone.getDefault() : g.getTimeZone();
    }

    /**
     * UTC time to local time.
     */
    static long localTime(long t)
    {
        // Adds the zone's offset at instant t, daylight saving included, giving a wall-clock time
        // in milliseconds.
        return t + timeZone().getOffset(t);
    }

    /**
     * Local time to UTC time.
     */
    static double utc(double t)
    {
        // NaN and infinities pass through unchanged.
        if (t != t || Double.isInfinite(t))
            return t;
        TimeZone tz = timeZone();
        // Removes the raw offset to approximate the UTC instant, then subtracts the full offset at
        // that instant from t. For a zone with a raw offset of one hour, local 12:00 gives a guess
        // of 11:00, and the result is 11:00 UTC, or 10:00 UTC if daylight time applies then.
        long guess = (long) t - tz.getRawOffset();
        return t - tz.getOffset(guess);
    }

    private static double toInteger(double d)
    {
        // Truncates toward zero, so -1.5 becomes -1 and 1.5 becomes 1.
        return d < 0 ? Math.ceil(d) : Math.floor(d);
    }

    static double makeTime(double hour, double min, double sec, double ms)
    {
        // A single non-finite field makes the whole time NaN.
        if (!isFinite(hour) || !isFinite(min) || !isFinite(sec) || !isFinite(ms))
            return Double.NaN;
        // Fields are truncated but not range-checked, so they spill into larger units. 1 h, 2 min,
        // 3 s and 4 ms give 3723004, and 90 minutes just adds 5400000.
        return toInteger(hour) * 3600000.0 + toInteger(min) * 60000.0 + toInteger(sec) * 1000.0 + toInteger(ms);
    }

    private static boolean isFinite(double d)
    {
        return d == d && !Double.isInfinite(d);
    }

    private static double makeDay(double year, double month, double date)
    {
        // A single non-finite field makes the day NaN.
        if (!isFinite(year) || !isFinite(month) || !isFinite(date))
            return Double.NaN;
        year = toInteger(year);
        month = toInteger(month);
        date = toInteger(date);
        // Months outside 0..11 carry into the year through floor division. Month 13 of 2000
        // becomes month 1 of 2001, and month -1 of 2000 becomes month 11 of 1999.
        double y = year + Math.floor(month / 12);
        int m = (int) (month - Math.floor(month / 12) * 12);
        // Years beyond ±400000 lie past timeClip's range anyway, so NaN comes back early and the
        // (int) casts below stay small.
        if (Math.abs(y) > 400000)
            return Double.NaN;
        // date counts from 1 and is not checked against the length of the month, so day 31 of a
        // 30-day month runs into the next month.
        return dayFromYear(y) + monthStart(m, isLeapYear((int) y)) + date - 1;
    }

    private static double makeDate(double day, double time)
    {
        if (!isFinite(day) || !isFinite(time))
            return Double.NaN;
        // Day number times msPerDay, plus the time within the day.
        return day * msPerDay + time;
    }

    static double timeClip(double time)
    {
        // 8.64e15 ms is 100,000,000 days on either side of the epoch; anything further, or not
        // finite, becomes NaN.
        if (!isFinite(time) || Math.abs(time) > 8.64e15)
            return Double.NaN;
        // Adding 0.0 turns -0 into +0 after the truncation.
        return toInteger(time) + 0.0;
    }

    // Text /////////////////////////////////////////////////////////////////

    private static String two(int n)
    {
        // Pads to two digits, so 7 gives "07" while 10 and above print in full.
        return n < 10 ? "0" + n : Integer.toString(n);
    }

    /**
     * Local time as text: format 0 gives the date, 1 the time, 2 both.
     */
    static String toString(long time, int format)
    {
        // Fields come from the local time, while the offset and zone name are worked out from the
        // UTC value passed in.
        long t = localTime(time);
        StringBuffer b = new StringBuffer();
        if (format != 1)
        {
            // Date part reads as weekday, month, two-digit day and year, separated by spaces.
            b.append(DAYS[weekDay(t)]).append(' ').append(MONTHS[monthFromTime(t)]).append(' ');
            b.append(two(dateFromTime(t))).append(' ').append(yearFromTime(t));
        }
        if (format == 2)
            b.append(' ');
        if (format != 0)
        {
            b.append(two(hourFromTime(t))).append(':').append(two(minuteFromTime(t))).append(':').append(two(secFromTime(t)));
            // Offset is local minus UTC in whole minutes, so 330 prints as GMT+0530 and -300 as
            // GMT-0500.
            int offset = (int) ((t - time) / 60000L);
            b.append(" GMT").append(offset < 0 ? '-' : '+');
            offset = Math.abs(offset);
            b.append(two(offset / 60)).append(two(offset % 60));
            TimeZone tz = timeZone();
            // The zone name is the short US-English display name, picked as daylight or standard
            // by whether the zone is in daylight time at this instant.
            b.append(" (").append(tz.getDisplayName(tz.inDaylightTime(new Date(time)), TimeZone.SHORT, Locale.US)).append(')');
        }
        return b.toString();
    }

    static String toUTCString(long t)
    {
        StringBuffer b = new StringBuffer();
        // The fields of t are read as given, without localTime, so t = 0 gives Thu, 01 Jan 1970
        // 00:00:00 GMT.
        b.append(DAYS[weekDay(t)]).append(", ").append(two(dateFromTime(t))).append(' ');
        b.append(MONTHS[monthFromTime(t)]).append(' ').append(yearFromTime(t)).append(' ');
        b.append(two(hourFromTime(t))).append(':').append(two(minuteFromTime(t))).append(':').append(two(secFromTime(t)));
        b.append(" GMT");
        return b.toString();
    }

    /**
     * Local time in the host's usual form: format 0 gives the date, 1 the time, 2 both.
     */
    static String toLocaleString(GlobalObject global, long time, int format)
    {
        // Day and month names are spelled out in US English, and hours run from 00 to 23.
        String pattern = format == 0 ? "EEEE, MMMM dd, yyyy" : format == 1 ? "HH:mm:ss" : "EEEE, MMMM dd, yyyy HH:mm:ss";
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        // The zone comes from the global passed in, or the JVM default when that is null.
        f.setTimeZone(global == null ? TimeZone.getDefault() : global.getTimeZone());
        return f.format(new Date(time));
    }

    private static int monthIndex(String word)
    {
        // Only the first three letters are compared, ignoring case, so "sep", "Sept" and
        // "September" all give 8; words shorter than three letters give -1.
        for (int i = 0; i < 12; i++)
            if (word.length() >= 3 && MONTHS[i].equalsIgnoreCase(word.substring(0, 3)))
                return i;
        return -1;
    }

    /**
     * Reads the forms toString and toUTCString write, and the usual "month day, year" and
     * "m/d/y" forms, each with an optional time and zone.
     */
    static double parseDate(String s) throws CantParse
    {
        // -1 marks a field not seen yet, and Integer.MIN_VALUE marks no zone, which at the end
        // means the text is in local time.
        int year = -1;
        int month = -1;
        int date = -1;
        int hour = -1;
        int minute = -1;
        int second = -1;
        int offset = Integer.MIN_VALUE;
        boolean pm = false;
        boolean am = false;
        int i = 0;
        int len = s.length();
        // prev holds the last separator character, '0' after a number or 'a' after a word, and it
        // decides what the next number means.
        int prev = 0;
        // Holds up to three numbers that are neither time parts nor years, in order, until the end
        // assigns them.
        int[] numbers = new int[3];
        int nNumbers = 0;
        while (i < len)
        {
            char c = s.charAt(i);
            if (c == '(')
            {
                // Text in parentheses, such as the zone name toString appends, is skipped, with
                // nesting counted.
                int depth = 1;
                for (i++; i < len && depth > 0; i++)
                {
                    if (s.charAt(i) == '(')
                        depth++;
                    else if (s.charAt(i) == ')')
                        depth--;
                }
                continue;
            }
            if (Character.isDigit(c))
            {
                int start = i;
                int n = 0;
                while (i < len && Character.isDigit(s.charAt(i)))
                    n = n * 10 + (s.charAt(i++) - '0');
                // digits counts characters, so 05 has 2 even though its value is 5. The branches
                // below try, in order, a zone offset, an hour (a number before ':'), a minute and
                // then a second (after ':'), milliseconds (after '.'), a year, and otherwise a
                // small date number.
                int digits = i - start;
                // A number after + or - is a zone offset only once a year, a date number or an
                // hour has been read, so a leading minus is not mistaken for a zone.
                if ((prev == '+' || prev == '-') && (year >= 0 || nNumbers > 0 || hour >= 0))
                {
                    // a zone offset such as +0800 or -08:00
                    if (i < len && s.charAt(i) == ':' && digits <= 2)
                    {
                        // A colon after at most two digits means minutes follow it, so -08:00
                        // gives 8 * 60 + 0.
                        int j = i + 1;
                        int m = 0;
                        while (j < len && Character.isDigit(s.charAt(j)))
                            m = m * 10 + (s.charAt(j++) - '0');
                        i = j;
                        n = n * 60 + m;
                    }
                    else
                        n = digits <= 2 ? n * 60 : (n / 100) * 60 + n % 100;
                    // n is now in minutes: +05 gives 300, +0530 gives 330, and -08:00 gives 480,
                    // stored negated.
                    offset = prev == '+' ? n : -n;
                }
                else if (i < len && s.charAt(i) == ':' && hour < 0)
                    hour = n;
                else if (prev == ':' && minute < 0)
                    minute = n;
                else if (prev == ':' && second < 0)
                    second = n;
                else if (prev == '.' && second >= 0)
                {
                    // milliseconds are ignored
                }
                else if (digits >= 3 || n > 31)
                {
                    // Three or more digits, or a value above 31, can only be a year, and a second
                    // year rejects the text.
                    if (year >= 0)
                        throw new CantParse();
                    year = n;
                }
                else
                {
                    // Any other number waits in numbers, and a fourth one rejects the text.
                    if (nNumbers == 3)
                        throw new CantParse();
                    numbers[nNumbers++] = n;
                }
                prev = '0';
                continue;
            }
            if (Character.isLetter(c))
            {
                int start = i;
                while (i < len && Character.isLetter(s.charAt(i)))
                    i++;
                String word = s.substring(start, i);
                // Words are whole runs of letters, matched without regard to case.
                if (word.equalsIgnoreCase("AM"))
                    am = true;
                else if (word.equalsIgnoreCase("PM"))
                    pm = true;
                else if (word.equalsIgnoreCase("GMT") || word.equalsIgnoreCase("UTC") || word.equalsIgnoreCase("UT") || word.equalsIgnoreCase("Z"))
                {
                    // An offset already read is kept. In GMT+0800 the GMT first sets 0, and the
                    // +0800 that follows replaces it.
                    if (offset == Integer.MIN_VALUE)
                        offset = 0;
                }
                else if (word.equalsIgnoreCase("T") && nNumbers > 0)
                {
                    // ISO date and time separator
                }
                else if (monthIndex(word) >= 0 && word.length() <= 9)
                {
                    // Month names may be up to nine letters, the length of September, and a second
                    // month word rejects the text.
                    if (month >= 0)
                        throw new CantParse();
                    month = monthIndex(word);
                }
                else if (word.length() == 3 && "ESTEDTCSTCDTMSTMDTPSTPDT".indexOf(word.toUpperCase()) % 3 == 0)
                {
                    // The codes sit at multiples of three in the lookup string, so only an aligned
                    // match counts: EST at 0 passes, while TED (found at 1) and a miss (-1) are
                    // rejected. E, C, M and P give -5 to -8 hours and a D adds one, so EDT is -240
                    // minutes.
                    String zone = word.toUpperCase();
                    int base = zone.charAt(0) == 'E' ? -5 : zone.charAt(0) == 'C' ? -6 : zone.charAt(0) == 'M' ? -7 : -8;
                    offset = (base + (zone.charAt(1) == 'D' ? 1 : 0)) * 60;
                }
                else if (word.length() < 3 || !isDayName(word))
                    throw new CantParse();
                // Any other word reaching here is a day name, which is accepted and ignored; every
                // other word has already thrown.
                prev = 'a';
                continue;
            }
            // A hyphen between date numbers, seen after a year but before any month word or hour,
            // becomes '/'. After a four-digit year, -03 and -04 are then read as month and day,
            // not as zone offsets.
            if (c == '-' && year >= 0 && month < 0 && hour < 0)
                c = '/';
            prev = c;
            i++;
        }

        // Sort out the numbers that were not times
        if (year >= 0 && nNumbers == 2 && month < 0)
        {
            // y/m/d (ISO) or m/d/y
            month = numbers[0] - 1;
            // With a year already read, the two small numbers are month then date, wherever the
            // year stood.
            date = numbers[1];
        }
        else if (nNumbers == 3 && month < 0)
        {
            // Three small numbers are month, date and year in that order, so 3/4/05 gives month 2,
            // date 4 and year 5, which becomes 1905 below.
            month = numbers[0] - 1;
            date = numbers[1];
            year = numbers[2];
        }
        else if (nNumbers == 2 && month >= 0 && year < 0)
        {
            // A month word with two small numbers reads them as date then year; with only one, as
            // in toString's form, that number is the date.
            date = numbers[0];
            year = numbers[1];
        }
        else if (nNumbers == 1 && month >= 0)
            date = numbers[0];
        else if (nNumbers == 2 && month < 0 && year < 0)
            throw new CantParse();
        else if (nNumbers != 0)
            throw new CantParse();
        // Year, month and date are all required.
        if (year < 0 || month < 0 || date < 0)
            throw new CantParse();
        // Years under 100 are taken as 1900s, including a year written with three digits such as
        // 005.
        if (year < 100)
            year += 1900;
        // With no hour all time fields are 0, and a missing minute or second alone becomes 0.
        if (hour < 0)
            hour = minute = second = 0;
        if (minute < 0)
            minute = 0;
        if (second < 0)
            second = 0;
        // 12 PM stays 12, 1 PM becomes 13, and 12 AM becomes 0.
        if (pm && hour < 12)
            hour += 12;
        if (am && hour == 12)
            hour = 0;
        // Milliseconds are always 0, because digits after '.' were skipped.
        double t = makeDate(makeDay(year, month, date), makeTime(hour, minute, second, 0));
        // No zone means local time, converted with utc; otherwise the offset in minutes is
        // subtracted, so 10:00 +0530 gives 04:30 UTC.
        if (offset == Integer.MIN_VALUE)
            t = utc(t);
        else
            t -= offset * 60000.0;
        return timeClip(t);
    }

    private static boolean isDayName(String word)
    {
        // Matches the first three letters against DAYS, ignoring case; the caller reaches this
        // only with words of at least three letters.
        for (int i = 0; i < 7; i++)
            if (DAYS[i].equalsIgnoreCase(word.substring(0, 3)))
                return true;
        return false;
    }

    void populate()
    {
        // Everything is wrapped so that any throwable raised while building the methods is passed
        // on unchanged through rethrow.
        try
        {
        // Links back to the Date constructor without making the field enumerable.
        addField(Names.constructor, DontEnum, Value.makeObjectValue(GlobalObject.getInstance().dateConstructor));

        addHostFunction(new ESDateToString("toString")
            {
                /**
                 * Formats the time through toString with format selector 2.
                 */
                String makeString(long time) {
                    return ESDatePrototype.toString(time, 2);
                }
            });

        addHostFunction(new ESDateToString("toUTCString")
            {
                /**
                 * Formats the time value as a UTC string.
                 */
                String makeString(long time) {
                    return ESDatePrototype.toUTCString(time);
                }
            });

        addHostFunction(new ESDateToString("toGMTString")
            {
                // toGMTString gives the same text as toUTCString.
                String makeString(long time) {
                    return ESDatePrototype.toUTCString(time);
                }
            });

        addHostFunction(new ESDateToString("toDateString")
            {
                // Date part only, format 0, in local time.
                String makeString(long time) {
                    return ESDatePrototype.toString(time, 0);
                }
            });

        addHostFunction(new ESDateToString("toTimeString")
            {
                // Time part only, format 1, with the GMT offset and zone name.
                String makeString(long time) {
                    return ESDatePrototype.toString(time, 1);
                }
            });

        addHostFunction(new ESDateToString("toLocaleString")
            {
                // Date and time together through SimpleDateFormat, in the zone of this function's
                // global instance.
                String makeString(long time) {
                    return ESDatePrototype.toLocaleString(this.getGlobalInstance(), time, 2);
                }
            });

        addHostFunction(new ESDateToString("toLocaleDateString")
            {
                // Date part only, in the zone of this function's global instance.
                String makeString(long time) {
                    return ESDatePrototype.toLocaleString(this.getGlobalInstance(), time, 0);
                }
            });

        addHostFunction(new ESDateToString("toLocaleTimeString")
            {
                /**
                 * Renders through the global instance, with format selector 1.
                 */
                String makeString(long time) {
                    return ESDatePrototype.toLocaleString(this.getGlobalInstance(), time, 1);
                }
            });

        addHostFunction(new ESDateFetchFunction("valueOf")
            {
                /**
                 * Returns the raw time value _t with no local adjustment.
                 */
                long fetch() throws ThrownValue {
                    return Value.makeDoubleValue(this._t);
                }
            });

        addHostFunction(new ESDateFetchFunction("getTime")
            {
                /**
                 * Reads the value straight from _date instead of the cached _t.
                 */
                long fetch() throws ThrownValue {
                    return Value.makeDoubleValue(this._date.getValue());
                }
            });

        addHostFunction(new ESDateFetchFunction("getFullYear")
            {
                /**
                 * Full year in local time, because _t is converted before extraction.
                 */
                long fetch() throws ThrownValue {
                    return Value.makeIntegerValue(ESDatePrototype.yearFromTime(ESDatePrototype.localTime(this._t)));
                }
            });

        addHostFunction(new ESDateFetchFunction("getYear")
            {
                /**
                 * The year is taken in local time. The listed versions subtract 1900 only within 1900-1999, so
                 * 2005 stays 2005, while other versions give 105.
                 */
                long fetch() throws ThrownValue {
                    int year = ESDatePrototype.yearFromTime(ESDatePrototype.localTime(this._t));
                    switch(this.getVersion()) {
                    case 0:
                    case 100:
                    case 110:
                    case 120:
                        // older versions only shorten years of the 1900s
                        if(year >= 1900 && year < 2000) {
                            year -= 1900;
                        }
                        break;
                    default:
                        year -= 1900;
                    }

                    return Value.makeIntegerValue(year);
                }
            });

        addHostFunction(new ESDateFetchFunction("getUTCFullYear")
            {
                /**
                 * Full year of the UTC time value, with no local conversion.
                 */
                long fetch() throws ThrownValue {
                    return Value.makeIntegerValue(ESDatePrototype.yearFromTime(this._t));
                }
            });

        addHostFunction(new ESDateFetchFunction("getMonth")
            {
                /**
                 * Month of the local time, because _t is converted first.
                 */
                long fetch() throws ThrownValue {
                    return Value.makeIntegerValue(ESDatePrototype.monthFromTime(ESDatePrototype.localTime(this._t)));
                }
            });

        addHostFunction(new ESDateFetchFunction("getUTCMonth")
            {
                /**
                 * Month of the UTC time value, with no local conversion.
                 */
                long fetch() throws ThrownValue {
                    return Value.makeIntegerValue(ESDatePrototype.monthFromTime(this._t));
                }
            });

        addHostFunction(new ESDateFetchFunction("getDate")
            {
                /**
                 * Day of month in local time, because _t is converted first.
                 */
                long fetch() throws ThrownValue {
                    return Value.makeIntegerValue(ESDatePrototype.dateFromTime(ESDatePrototype.localTime(this._t)));
                }
            });

        addHostFunction(new ESDateFetchFunction("getUTCDate")
            {
                /**
                 * Day of month of the UTC time value, with no local conversion.
                 */
                long fetch() throws ThrownValue {
                    return Value.makeIntegerValue(ESDatePrototype.dateFromTime(this._t));
                }
            });

        addHostFunction(new ESDateFetchFunction("getDay")
            {
                /**
                 * Weekday of the local time, because _t is converted first.
                 */
                long fetch() throws ThrownValue {
                    return Value.makeIntegerValue(ESDatePrototype.weekDay(ESDatePrototype.localTime(this._t)));
                }
            });

        addHostFunction(new ESDateFetchFunction("getUTCDay")
            {
                /**
                 * Weekday of the UTC time value, with no local conversion.
                 */
                long fetch() throws ThrownValue {
                    return Value.makeIntegerValue(ESDatePrototype.weekDay(this._t));
                }
            });

        addHostFunction(new ESDateFetchFunction("getHours")
            {
                /**
                 * Hour of the local time, because _t is converted first.
                 */
                long fetch() throws ThrownValue {
                    return Value.makeIntegerValue(ESDatePrototype.hourFromTime(ESDatePrototype.localTime(this._t)));
                }
            });

        addHostFunction(new ESDateFetchFunction("getUTCHours")
            {
                /**
                 * Hour of the UTC time value, with no local conversion.
                 */
                long fetch() throws ThrownValue {
                    return Value.makeIntegerValue(ESDatePrototype.hourFromTime(this._t));
                }
            });

        addHostFunction(new ESDateFetchFunction("getMinutes")
            {
                /**
                 * Minute of the local time, because _t is converted first.
                 */
                long fetch() throws ThrownValue {
                    return Value.makeIntegerValue(ESDatePrototype.minuteFromTime(ESDatePrototype.localTime(this._t)));
                }
            });

        addHostFunction(new ESDateFetchFunction("getUTCMinutes")
            {
                /**
                 * Minute of the UTC time value, with no local conversion.
                 */
                long fetch() throws ThrownValue {
                    return Value.makeIntegerValue(ESDatePrototype.minuteFromTime(this._t));
                }
            });

        addHostFunction(new ESDateFetchFunction("getSeconds")
            {
                /**
                 * Second of the local time, because _t is converted first.
                 */
                long fetch() throws ThrownValue {
                    return Value.makeIntegerValue(ESDatePrototype.secFromTime(ESDatePrototype.localTime(this._t)));
                }
            });

        addHostFunction(new ESDateFetchFunction("getUTCSeconds")
            {
                /**
                 * Second of the UTC time value, with no local conversion.
                 */
                long fetch() throws ThrownValue {
                    return Value.makeIntegerValue(ESDatePrototype.secFromTime(this._t));
                }
            });

        addHostFunction(new ESDateFetchFunction("getMilliseconds")
            {
                /**
                 * Milliseconds of the local time, because _t is converted first.
                 */
                long fetch() throws ThrownValue {
                    return Value.makeIntegerValue(ESDatePrototype.msFromTime(ESDatePrototype.localTime(this._t)));
                }
            });

        addHostFunction(new ESDateFetchFunction("getUTCMilliseconds")
            {
                /**
                 * Milliseconds of the UTC time value, with no local conversion.
                 */
                long fetch() throws ThrownValue {
                    return Value.makeIntegerValue(ESDatePrototype.msFromTime(this._t));
                }
            });

        addHostFunction(new ESDateFetchFunction("getTimezoneOffset")
            {
                /**
                 * At UTC+2 local runs 7200000 ms ahead, so this gives -120. Partial minutes truncate toward
                 * zero.
                 */
                long fetch() throws ThrownValue {
                    // offset from local time to UTC, in minutes
                    return Value.makeIntegerValue((int)((this._t - ESDatePrototype.localTime(this._t)) / 60000L));
                }
            });

        addHostFunction(new ESDateFunction("setTime", 1)
            {
                /**
                 * A receiver that is not an ESDate fails the cast and becomes a TypeError naming this function.
                 * The clipped number is both stored and returned.
                 */
                public long run() throws ThrownValue {
                    try {
                        ESDate date = (ESDate)this.getThis();
                        date.setValue(ESDatePrototype.timeClip(Convert.toDouble(this.getParm(0))));
                        return Value.makeDoubleValue(date.getValue());
                    } catch (ClassCastException e) {
                        throw ThrownValue.typeError(Resources.getString(50), this.getName());
                    }
                }
            });

        addHostFunction(new ESDatePutFunction("setMilliseconds", 1)
            {
                /**
                 * _t is overwritten with its local value, so hour, minute and second stay local, and _p0
                 * replaces the milliseconds.
                 */
                void put() throws ThrownValue {
                    this._t = ESDatePrototype.localTime(this._t);
                    // day(_t) of the local value is the local day number, so setDate rebuilds the
                    // local time and converts it back with utc.
                    this.setDate(ESDatePrototype.hourFromTime(this._t), ESDatePrototype.minuteFromTime(this._t), ESDatePrototype.secFromTime(this._t), this._p0, ESDatePrototype.day(this._t));
                }
            });

        addHostFunction(new ESDatePutFunction("setUTCMilliseconds", 1)
            {
                /**
                 * UTC counterpart, where only the milliseconds change to _p0 and the other fields keep their
                 * UTC values.
                 */
                void put() throws ThrownValue {
                    this.setUTCDate(ESDatePrototype.hourFromTime(this._t), ESDatePrototype.minuteFromTime(this._t), ESDatePrototype.secFromTime(this._t), this._p0, ESDatePrototype.day(this._t));
                }
            });

        addHostFunction(new ESDatePutFunction("setSeconds", 2)
            {
                /**
                 * Sets local seconds to _p0. The milliseconds come from _p1, or keep their current local value
                 * when only one argument is given.
                 */
                void put() throws ThrownValue {
                    this._t = ESDatePrototype.localTime(this._t);
                    if(this._nParms < 2) {
                        this._p1 = ESDatePrototype.msFromTime(this._t);
                    }

                    // At local 10:20:30.400, setSeconds(5) keeps 10:20 and .400 and gives
                    // 10:20:05.400.
                    this.setDate(ESDatePrototype.hourFromTime(this._t), ESDatePrototype.minuteFromTime(this._t), this._p0, this._p1, ESDatePrototype.day(this._t));
                }
            });

        addHostFunction(new ESDatePutFunction("setUTCSeconds", 2)
            {
                /**
                 * UTC counterpart, with seconds from _p0 and milliseconds from _p1 unless fewer than two
                 * arguments were passed.
                 */
                void put() throws ThrownValue {
                    if(this._nParms < 2) {
                        this._p1 = ESDatePrototype.msFromTime(this._t);
                    }

                    this.setUTCDate(ESDatePrototype.hourFromTime(this._t), ESDatePrototype.minuteFromTime(this._t), this._p0, this._p1, ESDatePrototype.day(this._t));
                }
            });

        addHostFunction(new ESDatePutFunction("setMinutes", 3)
            {
                /**
                 * Sets local minutes to _p0. Seconds and milliseconds fall back to their current local values
                 * when their arguments are absent.
                 */
                void put() throws ThrownValue {
                    this._t = ESDatePrototype.localTime(this._t);
                    if(this._nParms < 2) {
                        this._p1 = ESDatePrototype.secFromTime(this._t);
                    }

                    if(this._nParms < 3) {
                        this._p2 = ESDatePrototype.msFromTime(this._t);
                    }

                    // Only the hour and the day number come from the current local value when all
                    // three arguments are passed.
                    this.setDate(ESDatePrototype.hourFromTime(this._t), this._p0, this._p1, this._p2, ESDatePrototype.day(this._t));
                }
            });

        addHostFunction(new ESDatePutFunction("setUTCMinutes", 3)
            {
                /**
                 * UTC counterpart of the minute setter, where each missing trailing argument keeps its current
                 * UTC field.
                 */
                void put() throws ThrownValue {
                    if(this._nParms < 2) {
                        this._p1 = ESDatePrototype.secFromTime(this._t);
                    }

                    if(this._nParms < 3) {
                        this._p2 = ESDatePrototype.msFromTime(this._t);
                    }

                    this.setUTCDate(ESDatePrototype.hourFromTime(this._t), this._p0, this._p1, this._p2, ESDatePrototype.day(this._t));
                }
            });

        addHostFunction(new ESDatePutFunction("setHours", 4)
            {
                /**
                 * Sets local hours to _p0. Omitted minutes, seconds or milliseconds keep their current local
                 * values, and the day number comes from the current value.
                 */
                void put() throws ThrownValue {
                    this._t = ESDatePrototype.localTime(this._t);
                    if(this._nParms < 2) {
                        this._p1 = ESDatePrototype.minuteFromTime(this._t);
                    }

                    if(this._nParms < 3) {
                        this._p2 = ESDatePrototype.secFromTime(this._t);
                    }

                    if(this._nParms < 4) {
                        this._p3 = ESDatePrototype.msFromTime(this._t);
                    }

                    // setHours(25) is not rejected: makeTime adds 25 hours, which moves the time
                    // into the next day.
                    this.setDate(this._p0, this._p1, this._p2, this._p3, ESDatePrototype.day(this._t));
                }
            });

        addHostFunction(new ESDatePutFunction("setUTCHours", 4)
            {
                /**
                 * UTC counterpart of the hour setter, where each omitted trailing argument keeps its current
                 * UTC value and the day comes from _t.
                 */
                void put() throws ThrownValue {
                    if(this._nParms < 2) {
                        this._p1 = ESDatePrototype.minuteFromTime(this._t);
                    }

                    if(this._nParms < 3) {
                        this._p2 = ESDatePrototype.secFromTime(this._t);
                    }

                    if(this._nParms < 4) {
                        this._p3 = ESDatePrototype.msFromTime(this._t);
                    }

                    this.setUTCDate(this._p0, this._p1, this._p2, this._p3, ESDatePrototype.day(this._t));
                }
            });

        addHostFunction(new ESDatePutFunction("setDate", 1)
            {
                /**
                 * Sets the local day of month to _p0, while year, month and time of day stay as the current
                 * local value.
                 */
                void put() throws ThrownValue {
                    this._t = ESDatePrototype.localTime(this._t);
                    // setDate(0) lands on the last day of the previous month, because makeDay
                    // counts from date 1 with no range check.
                    this.setDate(ESDatePrototype.yearFromTime(this._t), ESDatePrototype.monthFromTime(this._t), this._p0, ESDatePrototype.timeWithinDay(this._t));
                }
            });

        addHostFunction(new ESDatePutFunction("setUTCDate", 1)
            {
                /**
                 * UTC counterpart, where only the day of month changes to _p0 and the other fields keep their
                 * UTC values.
                 */
                void put() throws ThrownValue {
                    this.setUTCDate(ESDatePrototype.yearFromTime(this._t), ESDatePrototype.monthFromTime(this._t), this._p0, ESDatePrototype.timeWithinDay(this._t));
                }
            });

        addHostFunction(new ESDatePutFunction("setMonth", 2)
            {
                /**
                 * Sets the local month to _p0, and the day of month stays as the current local one when only
                 * one argument is given.
                 */
                void put() throws ThrownValue {
                    this._t = ESDatePrototype.localTime(this._t);
                    if(this._nParms < 2) {
                        this._p1 = ESDatePrototype.dateFromTime(this._t);
                    }

                    // setMonth(12) moves into January of the following year through makeDay's
                    // carry.
                    this.setDate(ESDatePrototype.yearFromTime(this._t), this._p0, this._p1, ESDatePrototype.timeWithinDay(this._t));
                }
            });

        addHostFunction(new ESDatePutFunction("setUTCMonth", 2)
            {
                /**
                 * UTC counterpart, with month from _p0 and the day from _p1 or the current UTC day.
                 */
                void put() throws ThrownValue {
                    if(this._nParms < 2) {
                        this._p1 = ESDatePrototype.dateFromTime(this._t);
                    }

                    this.setUTCDate(ESDatePrototype.yearFromTime(this._t), this._p0, this._p1, ESDatePrototype.timeWithinDay(this._t));
                }
            });

        addHostFunction(new ESDatePutFunction("setFullYear", 3)
            {
                /**
                 * Sets the local full year to _p0, and month and day keep their current local values unless
                 * passed as further arguments.
                 */
                void put() throws ThrownValue {
                    this._t = ESDatePrototype.localTime(this._t);
                    if(this._nParms < 2) {
                        this._p1 = ESDatePrototype.monthFromTime(this._t);
                    }

                    if(this._nParms < 3) {
                        this._p2 = ESDatePrototype.dateFromTime(this._t);
                    }

                    // Time within the day is kept as a count of milliseconds, so only year, month
                    // and date change.
                    this.setDate(this._p0, this._p1, this._p2, ESDatePrototype.timeWithinDay(this._t));
                }
            });

        addHostFunction(new ESDatePutFunction("setUTCFullYear", 3)
            {
                // UTC counterpart of setFullYear. On an invalid date run has set _t to +0, so a
                // missing month and date come from the epoch, month 0 and date 1.
                void put() throws ThrownValue {
                    if(this._nParms < 2) {
                        this._p1 = ESDatePrototype.monthFromTime(this._t);
                    }
                    if(this._nParms < 3) {
                        this._p2 = ESDatePrototype.dateFromTime(this._t);
                    }
                    this.setUTCDate(this._p0, this._p1, this._p2, ESDatePrototype.timeWithinDay(this._t));
                }
            });

        addHostFunction(new ESDatePutFunction("setYear", 1)
            {
                /**
                 * Years 0 to 99 are taken as 1900 to 1999.
                 */
                void put() throws ThrownValue {
                    this._t = ESDatePrototype.localTime(this._t);
                    if(this._p0 == this._p0 && this._p0 >= 0 && this._p0 <= 99) {
                        this._p0 += 1900;
                    }
                    // Unlike the FullYear setters, an invalid date is not restarted: run returns
                    // NaN before put is reached.
                    this.setDate(this._p0, ESDatePrototype.monthFromTime(this._t), ESDatePrototype.dateFromTime(this._t), ESDatePrototype.timeWithinDay(this._t));
                }
            });
        }
        catch (Throwable undeclared)
        {
            // Any throwable from the calls above, checked or not, leaves unchanged through
            // rethrow, even though populate declares no exceptions.
            throw rethrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
