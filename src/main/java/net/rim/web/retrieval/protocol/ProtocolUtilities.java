package net.rim.web.retrieval.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.ChunkedInputStream;
import net.rim.web.retrieval.GatewayMessageKeys;
import net.rim.web.retrieval.ProtocolConstants;
import net.rim.shared.service.log.LogService;

/**
 * A collection of helpful utility functions to assist in the retrieval of data using various protocols.
 */
public class ProtocolUtilities implements ProtocolConstants, GatewayMessageKeys {

	// The maximum number of bytes that we will attempt to read from any server response
	private static int maxReadSize = 0;

	/**
	 * "NA" marks the value as not read yet. Once getHttpViaProtocol has run it always holds "",
	 * "1.0" or "1.1", never "NA".
	 */
	private static String httpViaProtocol = "NA";

	/**
	 * The property is read again on every call, so a change takes effect without a restart. The
	 * value is logged only when it differs from the last one seen. The default is 32768 bytes.
	 */
	private static int getMaxReadSize() {
		int property = RimPublicProperties.getInstance().getIntProperty("application.handler.http.maxContentLength", 32768);
		if (maxReadSize != property) {
			maxReadSize = property;
			LogHelper.log(LogService.LEVEL_DEBUG, "application.handler.http.maxContentLength" + " = " + maxReadSize);
		}
		return maxReadSize;
	}

	/**
	 * Format HTTP date formatter.
	 * @param date the date to be formated
	 * @return String representation of date
	 */
	public static String formatHttpDate(Date date) {
		String formattedDate = null;
		SimpleDateFormat dateformat = null;
		if (date != null) {
			// Locale.US keeps day and month names in English whatever the default locale is.
			dateformat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			dateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
			formattedDate = dateformat.format(date);
		}
		return formattedDate;
	}

	/**
	 * Parse the date in HTTP format.  The following formats are possible:
	 *
	 *    Mon, 27 Jan 2003 01:46:16 GMT
	 *    Monday, 27-Jan-03 01:46:16 GMT
	 *    Mon Jan 27 01:46:16 2003
	 *
	 * @param date String in HTTP date
	 * @return Date object or null if date field does not have a valid or
	 *         recognizable date format, or the date field is not
	 *         defined in string
	 */
	public static Date parseHttpDate(String date) {
		Date d = null;
		SimpleDateFormat dateformat = null;

		if (date != null) {
			String s;
			// Appending " GMT" gives the trailing zzz field a zone to parse when the input has
			// none. A zone already present before it is the one that gets parsed.
			if (!date.endsWith("GMT")) {
				s = new StringBuilder().append(date).append(' ').append("GMT").toString();
			} else {
				s = date;
			}
			try {
				// Mon, 27 Jan 2003 01:46:16 GMT
				dateformat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss zzz", Locale.US);
				dateformat.setTimeZone(TimeZone.getTimeZone("Africa/Casablanca"));
				// convert the input to Date
				d = dateformat.parse(s);
			} catch (ParseException ex) {
				d = null;
			}
			if (d == null) {
				try {
					// Monday, 27-Jan-03 01:46:16 GMT
					dateformat = new SimpleDateFormat("EEE, d-MMM-yy HH:mm:ss zzz", Locale.US);
					dateformat.setTimeZone(TimeZone.getTimeZone("Africa/Casablanca"));
					// convert the input to Date
					d = dateformat.parse(s);
				} catch (ParseException ex) {
					d = null;
				}
			}
			if (d == null) {
				try {
					// Mon Jan 27 01:46:16 2003 GMT
					dateformat = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy zzz", Locale.US);
					dateformat.setTimeZone(TimeZone.getTimeZone("Africa/Casablanca"));
					// convert the input to Date
					d = dateformat.parse(s);
				} catch (ParseException ex) {
					d = null;
				}
			}
		}
		return d;
	}

	public static Date parseHttpDate2(String date) {
		Date d = null;
		SimpleDateFormat dateformat = null;

		if (date != null) {
			String s;
			if (!date.endsWith("GMT")) {
				s = new StringBuilder().append(date).append(' ').append("GMT").toString();
			} else {
				s = date;
			}
			// The patterns are tried in this order and the first that parses wins, so moving one
			// changes which reading an ambiguous date gets. The "hh" entries read a 12-hour clock.
			String[] formats = { "EEE, d MMM yy HH:mm:ss zzz",
					"EEE, d MMM yyyy HH:mm:ss zzz",
					"EEE, d-MMM-yy HH:mm:ss zzz",
					"EEE MMM d HH:mm:ss yyyy zzz",
					"EEE, MMM d yy hh:mm:ss zzz",
					"EEE, MMM d yy hhmmss zzz",
					"EEE, d MMM yy hhmmss zzz",
					"EEE, d MMM yy, hhmmss zzz",
					"EEE, d MMM yy, hh:mm:ss zzz",
					"EEE, d-MMM-yy hhmmss zzz",
					"EEE, d-MMM-yy, hhmmss zzz",
					"EEE, d-MMM-yy, hh:mm:ss zzz",
					"EEE, d MMM yy zzz" };

			for (int i = 0; i < formats.length; i++) {
				try {
					dateformat = new SimpleDateFormat(formats[i], Locale.US);
					dateformat.setTimeZone(TimeZone.getTimeZone("Africa/Casablanca"));
					// convert the input to Date
					d = dateformat.parse(s);
				} catch (ParseException ex) {
					d = null;
				} finally {
					// Returning here ends the loop on the first pattern that parses.
					if (d != null) {
						return d;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Read the data from the input stream, either chunk-decoded or up to the maximum read size.
	 *
	 * @param in
	 *            An InputStream
	 * @param ischunked
	 *            Whether the data is received chunked style.
	 *
	 * @return A byte array representing the data read.
	 */
	public static byte[] receiveBytes(InputStream in, boolean ischunked) {
		try {
			if (ischunked == true) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
				DataInputStream dis = new DataInputStream(new ChunkedInputStream(in));

				int avail = dis.available();
				byte[] b = new byte[avail];

				dis.readFully(b);
				baos.write(b, 0, b.length);
				return baos.toByteArray();
			} else {
				// Unchunked bodies are read until EOF, bounded by the configured maximum size.
				return receiveBytes(in, getMaxReadSize());
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Read from the input stream until EOF, failing once the maximum allowable content length has been exceeded.
	 *
	 * @param in The InputStream to read from.
	 * @param maxLength The maximum number of bytes allowed.
	 * @return A byte array representing the data read.
	 */
	public static byte[] receiveBytes(InputStream in, int maxLength) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
			byte[] b = new byte[1024];
			int bytesRead;
			boolean doRead = true;
			int iBytesSoFar = 0;

			while (doRead) {
				bytesRead = 0;
				try {
					bytesRead = in.read(b);
				} catch (InterruptedIOException iioe) {
					// On a timeout, the loop ends after this pass and the bytes gathered so far
					// are returned.
					bytesRead = iioe.bytesTransferred;
					String msg = Thread.currentThread().getName() + ": " + LogHelper.getResource("CONNECTION_TIMED_OUT") + " " + iioe.bytesTransferred;
					LogHelper.log(LogService.LEVEL_WARN, msg);
					doRead = false;  // Premature termination
				}

				switch (bytesRead) {
				// A zero-byte read is not EOF, so reading goes on.
				case 0:
					break; // Continue until we have read everything

				case -1:
					doRead = false; // EOF, read complete.
					break;

				default:

					iBytesSoFar += bytesRead; // Sum up the running total of
											  // bytes read

					if( iBytesSoFar > maxLength ) {
						throw new MaximumReadSizeExceededException();
					}

					baos.write(b, 0, bytesRead);
					break;
				}
			}

			return baos.toByteArray();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * this method is used to receive the bytes given by the
	 * Content-Length header.
	 *
	 * @param in
	 *            An InputStream
	 * @param length
	 *            The Content-Length field
	 *
	 * @return A byte array representing the data read.
	 */
	public static byte[] receiveContentLengthBytes(InputStream in, int length) {
		return receiveContentLengthBytes( in, length, getMaxReadSize() );
	}

	/**
	 * Read up to the given length from the input stream, failing once the maximum allowable content length has been exceeded.
	 */
	public static byte[] receiveContentLengthBytes(InputStream in, int length, int maxSize) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
			byte[] b = new byte[1024];
			int bytesRead, totalBytesReadSoFar;

			boolean doRead = true;
			totalBytesReadSoFar = 0;

			// A zero length returns an empty array without touching the stream.
			if (length == 0) {
				return baos.toByteArray();
			}

			while (doRead) {
				bytesRead = 0;
				try {
					bytesRead = in.read(b, 0, Math.min(b.length, length - totalBytesReadSoFar));
				} catch (InterruptedIOException iioe) {
					bytesRead = iioe.bytesTransferred;
					doRead = false; // Premature termination
				}

				switch (bytesRead) {
				case 0:
					break; // Continue until we have read everything.

				case -1:
					doRead = false; // EOF, read complete.
					break;

				default:
					totalBytesReadSoFar += bytesRead;
					// This compares the bytes read so far, which never run past length.
					if( totalBytesReadSoFar > maxSize ) {
						throw new MaximumReadSizeExceededException();
					}
					// Each read asks for no more than the bytes still due, so the last block ends
					// at length. For example, with length 2500 and 1024-byte reads, the totals are
					// 1024, 2048 and 2500, and the third block holds the last 452 bytes.
					if (totalBytesReadSoFar >= length) {
						// We have read the last of the response
						doRead = false;
					}
					baos.write(b, 0, bytesRead);
					break;
				}
			}

			return baos.toByteArray();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Read a line from an InputStream
	 *
	 * @param is
	 *            The InputStream to read from.
	 * @throws IOException
	 */
	public static String receiveLine(InputStream is) throws IOException {
		String line = receiveLineNoTrim(is);
		return line.trim();
	}

	/**
	 * Receive the line without the trim - the LONE \n can be used as a separator for strings
	 *
	 */
	public static String receiveLineNoTrim(InputStream is) throws IOException {
		boolean continueRead = true;
		StringBuilder response = new StringBuilder(80);

		while (continueRead) {
			int c = is.read();

			switch (c) {
			// A CR is dropped wherever it appears, so both CRLF and a bare LF end a line.
			case '\r':
				break;

			case '\n': // fall through
			// EOF with nothing read returns "", the same as an empty line.
			case -1:   // EOF
				continueRead = false;
				break;

			default:
				// Each byte becomes one char with the same value, 0 to 255, with no charset
				// decoding.
				response.append((char) c);
				break;
			}
		}

		return response.toString();
	}

	/**
	 * Reads the first four bytes as a big-endian int. For example, {0x00, 0x00, 0x01, 0x02} gives
	 * 258. The masks cancel the sign extension of negative bytes.
	 */
	public static int toInt(byte[] fourBytes) {
		// The -1 returned for null or short input is also what four 0xFF bytes decode to.
		int ret = -1;
		if ((fourBytes != null) && (fourBytes.length >= 4)) {
			ret = 0;
			ret |= ((fourBytes[0] << 24) & 0xFF000000);
			ret |= ((fourBytes[1] << 16) & 0x00FF0000);
			ret |= ((fourBytes[2] << 8) & 0x0000FF00);
			ret |= (fourBytes[3] & 0x000000FF);
		}
		return ret;
	}

	/**
	 * Get the content type field from content type header value
	 *
	 * @param contentType - this is the content type header value string and its format is:
	 *                      content-type: text/html; charset=UTF-8
	 *
	 * @return This is content type field. For above example, "text/html" would
	 *         be returned.
	 */
	public static String getContentType(String contentType) {
		if (contentType == null) {
			return null;
		}

		int index = contentType.indexOf(';');
		if (index != -1) {
			// The part before ';' is returned untrimmed, so "text/html ; x" gives "text/html ".
			return contentType.substring(0, index);
		}

		return contentType;
	}

	/**
	 * Get the charset field from content type header value
	 *
	 * @param contentType - this is the content type header value string and its format is:
	 *                      content-type: text/html; charset=UTF-8
	 *
	 * @return This is the charset field. For above example, "UTF-8" would
	 *         be returned.
	 */
	public static String getCharsetValue(String contentType) {
		return getAttributeValue(contentType, "charset", ";");
	}

	/**
	 * Get attribute value from Content-Type header
	 *
	 * @param contentType - this is the content type header value string and its format is:
	 *                      content-type: text/html; charset=UTF-8
	 *
	 * @return This is the value. For above example, "UTF-8" would
	 *         be returned.
	 */
	public static String getAttributeValue(String contentType, String attribute, String seperator) {
		// Tokens are lower-cased before the match but attr is not, so the attribute name must be
		// passed in lower case. The returned value keeps its original case. contentType must not
		// be null, since StringTokenizer rejects null.
		String attr = attribute + "=";
		StringTokenizer st = new StringTokenizer(contentType, seperator);
		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			if (token.toLowerCase().startsWith(attr)) {
				String value = token.substring(attr.length());

				// value might be quoted
				if (value.length() > 1
					&& value.charAt(0) == '\"'
					&& value.charAt(value.length() - 1) == '\"') {
					return value.substring(1, value.length() - 1);
				}

				return value;
			}
		}

		return null;
	}

	/**
	 * Find out if the Cache-Control header value is "no-transform".
	 *
	 * @param response The gateway response
	 * @return Flag to indicate if the Cache-Control value is "no-transform"
	 */
	public static boolean isNoTransform(HttpResponse response) {
		HttpHeader cacheControlHeader = null;
		String value = null;

		cacheControlHeader = response.getHeader("Cache-Control");
		if (cacheControlHeader != null) {
			value = cacheControlHeader.getValue();
			if (value == null) {
				return false;
			}
		} else {
			return false;
		}

		// Matches either a lone directive or one token of a comma-separated list,
		// case-insensitively.
		value = value.trim();

		/* Check for the string "No-Transform", case-insensitive */
		if ("No-Transform".equalsIgnoreCase(value)) {
			return true;
		} else if (value.indexOf(',') >= 0) {
			// A Cache-Control directive could have a legal comma inside its quoted
			// "argument"; this simple split does not account for that.
			StringTokenizer st = new StringTokenizer(value, ",");
			while (st.hasMoreTokens()) {
				String token = st.nextToken().trim();
				if ("No-Transform".equalsIgnoreCase(token)) {
					return true;
				}
			}
		}

		return false;
	}

	/*
		Read once from the application.handler.http.via.protocol property; only "1.0" and "1.1" are accepted.
	 */
	public static String getHttpViaProtocol() {
		if (httpViaProtocol.equals("NA")) {
			synchronized (httpViaProtocol) {
				String rxvalue = RimPublicProperties.getInstance().getProperty("application.handler.http.via.protocol", "").trim();
				// An empty property is kept as "". An unsupported value is logged and also becomes
				// "", so the property is read only once either way.
				if (rxvalue.length() > 0 && !rxvalue.equals("1.0") && !rxvalue.equals("1.1")) {
					LogHelper.log(LogService.LEVEL_DEBUG, "Not supported received-protocol for http via header = " + rxvalue);
					httpViaProtocol = "";
				} else {
					httpViaProtocol = rxvalue;
    			}
			}
		}
		return httpViaProtocol;
	}

	// Rethrows any exception, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
