/*
 * Parses an HTTP date string by trying three lenient US-locale patterns in turn and returning the
 * first result that parses.
 */
package net.rim.ippp.http.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateParser
{

    private SimpleDateFormat rfc1123Format;
    private SimpleDateFormat rfc850Format;
    private SimpleDateFormat ascTimeFormat;

    public DateParser()
    {
        rfc1123Format = new SimpleDateFormat("E, d MMM y H:m:s z", Locale.US);
        rfc1123Format.setLenient(true);

        rfc850Format = new SimpleDateFormat("E, d-MMM-y H:m:s z", Locale.US);
        rfc850Format.setLenient(true);

        ascTimeFormat = new SimpleDateFormat("E MMM d H:m:s y", Locale.US);
        ascTimeFormat.setLenient(true);
        // Asctime strings carry no zone, so they are read as GMT; the other two patterns take the
        // zone from the text.
        ascTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Tries the RFC 1123 form, then the dashed RFC 850 form, then asctime; if all three fail, the
     * exception from the first attempt is thrown.
     */
    public Date parseDate(String date) throws ParseException
    {
        ParseException pe = null;

        try
        {
            return rfc1123Format.parse(date);
        }
        catch (ParseException ex)
        {
            pe = ex;
        }

        try
        {
            return rfc850Format.parse(date);
        }
        catch (ParseException ex)
        {
        }

        try
        {
            return ascTimeFormat.parse(date);
        }
        catch (ParseException ex)
        {
        }

        throw pe;
    }
}
