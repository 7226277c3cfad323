package net.rim.server.service.push.handler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.rim.server.service.push.model.DataPushService;

/**
 * Base for push handlers, each bound to the DataPushService it feeds.
 */
public abstract class PushHandlerBase
{
    protected DataPushService target = null;
    
    public PushHandlerBase(DataPushService target)
    {
        this.target = target;
    }

    public abstract void start() throws PushException;
    public abstract void stop() throws PushException;
    
    /**
     * The zone text follows the seconds directly, with no separator.
     */
    static final String dateFormatPattern = "yyyy-MM-dd'T'HH:mm:ssz";
    
    /**
     * Convenience function, uses dateFormatPattern
     * @param dateString date text, may be null
     * @return parsed date, or null if dateString is null
     * @throws ParseException if dateString does not match the pattern
     */
    public final static Date parseDate(String dateString) throws ParseException
    {
        if (dateString == null)
        {
            return null;
        }
        // A fresh formatter is created on every call because SimpleDateFormat keeps mutable state
        // and is not thread-safe.
        DateFormat sdf = new SimpleDateFormat(dateFormatPattern);
        return sdf.parse(dateString);
    }
    
    /**
     * Formats the input in UTC using the standard ISO format
     * @param date date to format
     * @return String representation of date, or null if date is null
     */
    public final static String formatDate(Date date)
    {
        if (date == null)
        {
            return null;
        }
        
        // Force UTC interpretation of the time
        DateFormat sdf = new SimpleDateFormat(dateFormatPattern);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }
}
