/*
 * Static helpers for HTTP-style I/O. They read a response body from an InputStream in one of three
 * ways: until end of stream, up to a declared content length, or through a chunked decoder. Every
 * unchunked read is capped by a byte budget, which defaults to maxContentLength. Line reads drop
 * carriage returns and stop at a line feed. Header helpers cut the media type or a named attribute
 * such as charset out of a header value. Date helpers format GMT dates and try several common
 * layouts when parsing, returning null rather than throwing when none match.
 */
package net.rim.web.retrieval.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.http.filter.ProxyConstants;
import net.rim.ippp.platform.core.lowerlayer.services.logging.AppLog;
import net.rim.ippp.http.proxy.ChunkedInputStream;
import net.rim.web.retrieval.ProtocolConstants;

public class ProtocolUtilities
    implements ProxyConstants, ProtocolConstants
{
    /**
     * Read once when the class loads, from the property, with a default of 10485760 bytes (10
     * MiB). Because it is public and static, a change affects every later read that uses the
     * default budget.
     */
    public static int maxContentLength = RimPublicProperties.getInstance().getIntProperty("application.handler.http.maxContentLength", 10485760);

    public ProtocolUtilities()
    {
    }

    public static String formatHttpDate(Date date)
    {
        String s = null;
        SimpleDateFormat s1 = null;
        if (date != null)
        {
            // A new formatter is built on each call because SimpleDateFormat instances are not
            // thread-safe; a null date yields null.
            s1 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            s1.setTimeZone(TimeZone.getTimeZone("GMT"));
            s = s1.format(date);
        }
        return s;
    }

    public static Date parseHttpDate(String s)
    {
        Date date = null;
        SimpleDateFormat s1 = null;
        SimpleDateFormat simpledateformat1 = null;
        if (s != null)
        {
            // Every input is given a zone suffix so the zzz field in each pattern has text to
            // match; e.g. "Sun, 6 Nov 1994 08:49:37" becomes "Sun, 6 Nov 1994 08:49:37 GMT".
            if (!s.endsWith("GMT"))
            {
                StringBuffer sb = new StringBuffer();
                sb.append(s);
                sb.append(' ');
                sb.append("GMT");
                s = sb.toString();
            }
            try
            {
                s1 = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss zzz", Locale.US);
                s1.setTimeZone(TimeZone.getTimeZone("Africa/Casablanca"));
                date = s1.parse(s);
            }
            catch (ParseException _ex)
            {
                date = null;
            }
            // The hyphenated two-digit-year layout is tried only when the first pattern failed,
            // and the asctime-like layout only when both failed; the first success wins.
            if (date == null)
            {
                try
                {
                    simpledateformat1 = new SimpleDateFormat("EEE, d-MMM-yy HH:mm:ss zzz", Locale.US);
                    simpledateformat1.setTimeZone(TimeZone.getTimeZone("Africa/Casablanca"));
                    date = simpledateformat1.parse(s);
                }
                catch (ParseException _ex)
                {
                    date = null;
                }
            }
            if (date == null)
            {
                try
                {
                    simpledateformat1 = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy zzz", Locale.US);
                    simpledateformat1.setTimeZone(TimeZone.getTimeZone("Africa/Casablanca"));
                    date = simpledateformat1.parse(s);
                }
                catch (ParseException _ex)
                {
                    date = null;
                }
            }
        }
        return date;
    }

    public static Date parseHttpDate2(String s)
    {
        Date date = null;
        SimpleDateFormat simpledateformat1 = null;
        if (s != null)
        {
            if (!s.endsWith("GMT"))
            {
                StringBuffer sb = new StringBuffer();
                sb.append(s);
                sb.append(' ');
                sb.append("GMT");
                s = sb.toString();
            }
            // Patterns are tried in this order and the first that parses is returned, so the order
            // decides which reading a string gets; the last entry accepts a date with no time of
            // day at all.
            String[] formats = new String[13];
            formats[0] = "EEE, d MMM yy HH:mm:ss zzz";
            formats[1] = "EEE, d MMM yyyy HH:mm:ss zzz";
            formats[2] = "EEE, d-MMM-yy HH:mm:ss zzz";
            formats[3] = "EEE MMM d HH:mm:ss yyyy zzz";
            formats[4] = "EEE, MMM d yy hh:mm:ss zzz";
            formats[5] = "EEE, MMM d yy hhmmss zzz";
            formats[6] = "EEE, d MMM yy hhmmss zzz";
            formats[7] = "EEE, d MMM yy, hhmmss zzz";
            formats[8] = "EEE, d MMM yy, hh:mm:ss zzz";
            formats[9] = "EEE, d-MMM-yy hhmmss zzz";
            formats[10] = "EEE, d-MMM-yy, hhmmss zzz";
            formats[11] = "EEE, d-MMM-yy, hh:mm:ss zzz";
            formats[12] = "EEE, d MMM yy zzz";
            for (int index = 0; index < formats.length; ++index)
            {
                try
                {
                    simpledateformat1 = new SimpleDateFormat(formats[index], Locale.US);
                    simpledateformat1.setTimeZone(TimeZone.getTimeZone("Africa/Casablanca"));
                    date = simpledateformat1.parse(s);
                }
                catch (ParseException _ex)
                {
                    date = null;
                }
                finally
                {
                    // The return inside finally ends the loop on the first successful parse; if
                    // all 13 patterns fail, control falls through to the null return.
                    if (date != null)
                    {
                        return date;
                    }
                }
            }
        }
        return null;
    }

    public static byte[] receiveBytes(InputStream is, boolean chunked)
        throws IOException
    {
        if (chunked)
        {
            // The whole decoded body is taken in one readFully of as many bytes as the chunked
            // stream reports available; no maxContentLength check applies on this path.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(0x800);
            DataInputStream dis = new DataInputStream(new ChunkedInputStream(is));
            try
            {
                int length = dis.available();
                byte[] inBuffer = new byte[length];
                dis.readFully(inBuffer);
                bos.write(inBuffer, 0, length);
            }
            catch (IOException ioe)
            {
                throw ioe;
            }
            return bos.toByteArray();
        }
        // Unchunked bodies are read to end of stream under the default maxContentLength budget.
        return receiveBytes(is, maxContentLength);
    }

    public static byte[] receiveBytes(InputStream is, int maxLength)
        throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(0x800);
        int count = 0;
        byte[] inBuffer = new byte[1024];
        boolean isRunning = true;
        while (isRunning)
        {
            try
            {
                count = is.read(inBuffer);
            }
            catch (InterruptedIOException iioe)
            {
                // keep whatever arrived before the timeout, then stop reading
                count = iioe.bytesTransferred;
                AppLog.log(2, Thread.currentThread().getName() + ": " + AppLog.getResource("CONNECTION_TIMED_OUT") + " " + count);
                isRunning = false;
            }
            switch (count)
            {
                case -1:
                    isRunning = false;
                    break;
                // A zero-byte read loops again without touching the budget.
                case 0:
                    break;
                default:
                    // The budget is reduced before the bytes are stored; e.g. with maxLength 2000
                    // and two full 1024-byte reads it goes to 976 and then -48, so the second read
                    // throws MaximumReadSizeExceededException and its bytes are never written.
                    maxLength -= count;
                    if (maxLength < 0)
                    {
                        throw new MaximumReadSizeExceededException();
                    }
                    bos.write(inBuffer, 0, count);
            }
        }
        return bos.toByteArray();
    }

    public static byte[] receiveContentLengthBytes(InputStream is, int contentLength)
        throws IOException
    {
        // Same read with the default maxContentLength as the budget.
        return receiveContentLengthBytes(is, contentLength, maxContentLength);
    }

    public static byte[] receiveContentLengthBytes(InputStream is, int contentLength, int maxLength)
        throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(0x800);
        int count = 0;
        int totalBytesRead = 0;
        byte[] inBuffer = new byte[1024];
        boolean isRunning = true;
        // A content length of zero returns an empty array without reading from the stream.
        if (contentLength != 0)
        {
            while (isRunning)
            {
                try
                {
                    count = is.read(inBuffer);
                }
                catch (InterruptedIOException iioe)
                {
                    // A timeout keeps the bytes already moved and ends the loop, so the result may
                    // be shorter than contentLength; unlike receiveBytes, nothing is logged.
                    count = iioe.bytesTransferred;
                    isRunning = false;
                }
                switch (count)
                {
                    case -1:
                        isRunning = false;
                        break;
                    case 0:
                        break;
                    default:
                        totalBytesRead += count;
                        // The budget counts every byte read, including bytes past the content
                        // length, so a final read that overshoots can throw even though only part
                        // of it would be kept.
                        maxLength -= count;
                        if (maxLength < 0)
                        {
                            throw new MaximumReadSizeExceededException();
                        }
                        // Example with contentLength 1500: the first read of 1024 leaves
                        // totalBytesRead at 1024; a second read of 1024 brings it to 2048, so
                        // count becomes 1500 - 2048 + 1024 = 476 and only 476 bytes are written.
                        // The excess bytes are dropped, not pushed back into the stream.
                        if (totalBytesRead >= contentLength)
                        {
                            // write only the bytes still missing up to the content length
                            count = contentLength - totalBytesRead + count;
                            isRunning = false;
                        }
                        bos.write(inBuffer, 0, count);
                }
            }
        }
        return bos.toByteArray();
    }

    public static String receiveLine(InputStream is)
        throws IOException
    {
        // trim also removes leading and trailing spaces and other control characters, not just
        // leftovers of the line ending.
        return receiveLineNoTrim(is).trim();
    }

    public static String receiveLineNoTrim(InputStream is)
        throws IOException
    {
        int c1 = 0;
        boolean isRunning = true;
        StringBuffer buffer = new StringBuffer(80);
        while (isRunning)
        {
            // Each byte is appended as one char, so only single-byte text survives intact. A CR
            // (13) is dropped wherever it appears, while an LF (10) or end of stream ends the
            // line; end of stream with nothing read gives "".
            c1 = is.read();
            switch (c1)
            {
                case 13:
                    break;
                case -1:
                    isRunning = false;
                    break;
                case 10:
                    isRunning = false;
                    break;
                default:
                    buffer.append((char) c1);
            }
        }
        return buffer.toString();
    }

    public static int toInt(byte[] data)
    {
        // Reads the first four bytes big-endian and ignores any extra ones; e.g. {0, 0, 1, 2}
        // gives 258. A null array or one shorter than four bytes gives -1, the same value that
        // four 0xFF bytes produce.
        int retValue = -1;
        if ((data != null) && (data.length >= 4))
        {
            retValue = 0;
            // A byte is sign-extended when promoted to int, so each mask keeps only that byte's
            // eight bits; e.g. (byte) 0x80 at data[3] adds 0x80, not 0xFFFFFF80.
            retValue |= (data[0] << 0x18) & 0xFF000000;
            retValue |= (data[1] << 0x10) & 0xFF0000;
            retValue |= (data[2] << 0x8) & 0xFF00;
            retValue |= data[3] & 0xFF;
        }
        return retValue;
    }

    public static String getContentType(String contentTypeHeader)
    {
        if (contentTypeHeader == null)
        {
            return null;
        }
        // Returns everything before the first semicolon, untrimmed and in its original case; e.g.
        // "text/html; charset=UTF-8" gives "text/html". A header with no semicolon comes back
        // whole.
        int firstSemiColon = contentTypeHeader.indexOf(';');
        if (firstSemiColon != -1)
        {
            return contentTypeHeader.substring(0, firstSemiColon);
        }
        else
        {
            return contentTypeHeader;
        }
    }

    public static String getCharsetValue(String headerValue)
    {
        return getAttributeValue(headerValue, "charset", ";");
    }

    public static String getAttributeValue(String headerValue, String attributeName, String delimiter)
    {
        String retValue = null;
        // Only the token is lowercased before the comparison, so attributeName must be passed in
        // lowercase to match anything.
        String strAttUpperCase = attributeName + "=";
        String strPaHeadToken;
        String strCharset;
        // headerValue must be non-null, since StringTokenizer throws NullPointerException on null.
        for (StringTokenizer tokenizer = new StringTokenizer(headerValue, delimiter); tokenizer.hasMoreTokens();)
        {
            strPaHeadToken = tokenizer.nextToken().trim();
            if (strPaHeadToken.toLowerCase().startsWith(strAttUpperCase))
            {
                strCharset = strPaHeadToken.substring(strAttUpperCase.length());
                // Example: 'text/html; Charset="UTF-8"' yields the token 'Charset="UTF-8"', which
                // lowercases to a charset= prefix; the value is cut from the original token and
                // its quote pair is stripped, giving UTF-8. The first matching token wins; if none
                // matches, the result is null.
                if ((strCharset.length() > 1) && (strCharset.charAt(0) == '"') && (strCharset.charAt(strCharset.length() - 1) == '"'))
                {
                    strCharset = strCharset.substring(1, strCharset.length() - 1);
                }
                retValue = strCharset;
                break;
            }
        }
        return retValue;
    }
}
