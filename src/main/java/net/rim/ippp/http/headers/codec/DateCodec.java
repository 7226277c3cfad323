package net.rim.ippp.http.headers.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
	* Values representing dates are encoded as integer values, measured in seconds from 1970,
	* according to the same algorithm as the IntegerCodec. Dates that cannot be parsed
	* fall back to the text encoding.
	*/
public class DateCodec implements ValueCodec
{
	/**
	 * These formatters are shared by every call, and all three use GMT.
	 */
	private static DateFormat httpDateFormat, rfc850DateFormat, asctimeDateFormat;
	private static DateCodec instance;

	static
	{
		TimeZone gmt = TimeZone.getTimeZone("GMT");

  	// Set up formatters for the three HTTP date styles:
  	httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
  	httpDateFormat.setTimeZone(gmt);

  	rfc850DateFormat = new SimpleDateFormat("EEEE, dd-MMM-yy HH:mm:ss zzz");
  	rfc850DateFormat.setTimeZone(gmt);

  	asctimeDateFormat = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy");
  	asctimeDateFormat.setTimeZone(gmt);
	}

	public static DateCodec getInstance()
	{
		if (instance == null)
			instance = new DateCodec();

		return instance;
	}

	public void encode(String value, OutputStream os) throws IOException
	{
		try
		{
			// Whole seconds since 1970 GMT, so values beyond Integer.MAX_VALUE seconds do not fit.
			// Example: 100 seconds after the epoch encodes as the single byte 0xE4.
			int intValue = parseDate(value);
			IntegerCodec.getInstance().encodeInt(intValue, os);
		}
		catch (ParseException pe)
		{
			// Fall back:
			TextCodec.getInstance().encode(value, os);
		}
	}

	public void decode(InputStream is, StringBuffer text) throws IOException
	{
		// Read prefix byte:
		int prefix = is.read();
		long longValue = 0;

		if (prefix >= 0x80)
		{
			// Small number	between 0 and 127, subtract 0x80 to get value:
			appendDate((long)(prefix ^ 0x80), text);
		}
		else if (prefix <= 4)
		{
			// Range of numbers, MAX = until they won't fit in an Integer:
			while (prefix > 0)
			{
				// The long shifts keep a four-byte value non-negative. Example: 02 01 2C gives 300
				// seconds, passed on as 300000 ms.
				longValue = (longValue << 8) + is.read();
				prefix --;
			}

			appendDate(longValue * 1000, text); // Convert to MS
		}
		else
		{
			// Not a date prefix, decode as text
			TextCodec.getInstance().decodeRest(is, prefix, text);
		}
	}

	/**
	 * Tries httpDateFormat, then rfc850DateFormat, then asctimeDateFormat. Only the last failure
	 * propagates, and encode then falls back to text.
	 */
	private static synchronized int parseDate(String text) throws ParseException
	{
		Date date;

		try
		{
			date = httpDateFormat.parse(text);
		}
		catch (ParseException pe)
		{
			try
			{
				date = rfc850DateFormat.parse(text);
			}
			catch (ParseException pe2)
			{
				date = asctimeDateFormat.parse(text);
			}
		}

		return (int) (date.getTime() / 1000); // Convert from ms to secs
	}

	private static synchronized void appendDate(long date, StringBuffer text)
	{
		Date javaDate = new Date(date);
		// Every decoded date is rendered in httpDateFormat style, whatever style it was encoded
		// from.
		text.append(httpDateFormat.format(javaDate));
	}
}
