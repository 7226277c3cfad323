/*
 * Finds the millisecond timestamp of the next roll boundary after a given moment. It moves this
 * calendar to that moment, clears every field finer than the current period, then advances by one
 * period. getNextCheckMillis overwrites this instance's own calendar fields on each call, so one
 * instance cannot serve two threads at once. setType must be called before use, because the
 * initial type reaches the default branch and yields Long.MAX_VALUE.
 */
package net.rim.shared.service.log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Computes, for a {@link RollingFileAppender}, the start of the roll period that follows a given
 * time. The type is one of the appender's PERIOD_ constants.
 */
class RollingCalendar extends GregorianCalendar {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as PERIOD_NONE and changes only through setType.
     */
    private int type = RollingFileAppender.PERIOD_NONE;

    RollingCalendar() {
        super();
    }

    RollingCalendar(TimeZone tz, Locale locale) {
        super(tz, locale);
    }

    void setType(int type) {
        this.type = type;
    }

    long getNextCheckMillis(Date now) {
        // setTime replaces all calendar state, so each call is independent of any earlier call.
        setTime(now);
        // Fields below the period are cleared, then one period is added.
        switch (type) {
            case RollingFileAppender.PERIOD_MINUTE:
                set(Calendar.SECOND, 0);
                set(Calendar.MILLISECOND, 0);
                add(Calendar.MINUTE, 1);
                break;
            case RollingFileAppender.PERIOD_HOUR:
                set(Calendar.MINUTE, 0);
                set(Calendar.SECOND, 0);
                set(Calendar.MILLISECOND, 0);
                add(Calendar.HOUR_OF_DAY, 1);
                break;
            case RollingFileAppender.PERIOD_HALF_DAY:
                set(Calendar.MINUTE, 0);
                set(Calendar.SECOND, 0);
                set(Calendar.MILLISECOND, 0);
                // 09:40 becomes 12:00 on the same day. 15:10 becomes 00:00 on the next day, with
                // the day added after the hour is reset.
                if (get(Calendar.HOUR_OF_DAY) < 12) {
                    set(Calendar.HOUR_OF_DAY, 12);
                } else {
                    set(Calendar.HOUR_OF_DAY, 0);
                    add(Calendar.DAY_OF_MONTH, 1);
                }
                break;
            case RollingFileAppender.PERIOD_DAY:
                set(Calendar.HOUR_OF_DAY, 0);
                set(Calendar.MINUTE, 0);
                set(Calendar.SECOND, 0);
                set(Calendar.MILLISECOND, 0);
                add(Calendar.DATE, 1);
                break;
            case RollingFileAppender.PERIOD_WEEK:
                set(Calendar.DAY_OF_WEEK, getFirstDayOfWeek());
                set(Calendar.HOUR_OF_DAY, 0);
                set(Calendar.MINUTE, 0);
                set(Calendar.SECOND, 0);
                set(Calendar.MILLISECOND, 0);
                add(Calendar.WEEK_OF_YEAR, 1);
                break;
            case RollingFileAppender.PERIOD_MONTH:
                set(Calendar.DATE, 1);
                set(Calendar.HOUR_OF_DAY, 0);
                set(Calendar.MINUTE, 0);
                set(Calendar.SECOND, 0);
                set(Calendar.MILLISECOND, 0);
                add(Calendar.MONTH, 1);
                break;
            default:
                // no period: never check again
                return Long.MAX_VALUE;
        }
        // getTime recomputes the instant from the fields that were just set, in this calendar's
        // time zone.
        return getTime().getTime();
    }
}
