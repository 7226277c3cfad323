package net.rim.utility.httpcompression.coders;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Encodes HTTP dates as the number of seconds since January 1, 1970 using the integer encoding. Values that cannot be
 * parsed as a date are sent as plain text. A single octet with the top bit set is decoded as a number of milliseconds
 * after subtracting 0x80; a multi-octet number is decoded as a number of seconds. Decoded dates are written in the
 * first date format.
 */
public class DateCoder implements Coder
{
    private static DateFormat dateFormat1;
    private static DateFormat dateFormat2;
    private static DateFormat dateFormat3;
    private static DateCoder _coder;

    /**
     * The third pattern has no zone field, so the GMT zone set here decides how its times are
     * read.
     */
    static
    {
        TimeZone gmt = TimeZone.getTimeZone("GMT");

        dateFormat1 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
        // (Sun, 06 Nov 1994 08:49:37 GMT)
        dateFormat1.setTimeZone(gmt);

        dateFormat2 = new SimpleDateFormat("EEEE, dd-MMM-yy HH:mm:ss zzz");
        // (Sunday, 06-Nov-94 08:49:37 GMT)
        dateFormat2.setTimeZone(gmt);

        dateFormat3 = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy");
        // (Sun Nov 6 08:49:37 1994)
        dateFormat3.setTimeZone(gmt);
    }

    /**
     * Get an instance of this coder.
     * 
     * @return The DateCoder instance
     */
    public static DateCoder getInstance()
    {
        if (_coder == null)
        {
            _coder = new DateCoder();
        }

        return _coder;
    }

    /**
     * For example "Sun, 06 Nov 1994 08:49:37 GMT" is 784111777 seconds, more than three octets, so
     * it goes out after the length byte 4. Text that does not parse is sent as plain text.
     */
    public void encode(String value, OutputStream out) throws IOException
    {
        int time = 0;

        try
        {
            time = DateCoder.parseDate(value);
            IntegerCoder.getInstance().encode(time, out);
        }
        catch (ParseException e)
        {
            TextCoder.getInstance().encode(value, out);
        }
    }

    public void decode(InputStream in, StringBuffer out) throws IOException
    {
        int date = in.read();

        if (date >= 128)
        {
            // single octet value, used directly as milliseconds
            DateCoder.decodeDate(date ^ 0x80, out);
        }
        else if (date <= 4)
        {
            // number of seconds since 1970
            long time = 0;

            while (date > 0)
            {
                time = (time << 8) + in.read();
                date--;
            }

            DateCoder.decodeDate(time * 1000, out);
        }
        else
        {
            // Bytes 5 to 127 begin plain text, and the byte already read is its first character.
            TextCoder.getInstance().decode(in, date, out);
        }
    }

    /**
     * The first format that parses wins, and only the third format's ParseException reaches the
     * caller. Milliseconds are truncated to whole seconds.
     */
    private static synchronized int parseDate(String value) throws ParseException
    {
        Date date;
        try
        {
            date = dateFormat1.parse(value);
        }
        catch (ParseException e)
        {
            try
            {
                date = dateFormat2.parse(value);
            }
            catch (ParseException pe)
            {
                date = dateFormat3.parse(value);
            }
        }
        return (int) (date.getTime() / 1000);
    }

    private static synchronized void decodeDate(long value, StringBuffer out)
    {
        // value is in milliseconds since 1970
        Date date = new Date(value);
        // Output always uses the first format, whatever format was encoded.
        out.append(dateFormat1.format(date));
    }
}
