/*
 * Decodes a binary BSM stream into changes on a stored BrowserSession and its cache entries. parse
 * reads one tag byte at a time. Element tags go to dispatchElement, and onto elementStack when
 * they carry the push flag. String and byte tags fill stringValue or bytesValue. END_TAG pops the
 * open element and dispatches it again with END_TAG, so its handler can use the content just read.
 * The session element creates, deletes or adopts the record in DeviceStorage according to
 * storageMode, and later cache and entry elements change that session. parse resets only the
 * stack, key, stream and mode; session, cacheMode, stringValue and bytesValue carry over between
 * calls.
 */
package net.rim.ippp.browser.bsm;

import com.sun.org.apache.xml.internal.utils.IntStack;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;

public class BsmParser implements BsmConstants
{
	public static final int ADD_MODE = 0;

	public static final int REMOVE_MODE = 1;

	public static final int QUICK_ADD_MODE = 2;

	public static final int ADD_ACTION = 0;

	public static final int REMOVE_ACTION = 1;

	public static final int QUICK_ADD_ACTION = 2;

	private BrowserSession session;

	/**
	 * Action chosen by the last cache element. It persists across entry elements and across parse
	 * calls, and starts as ADD_ACTION, since both are zero.
	 */
	private int cacheMode = MODE_ZERO;

	/**
	 * Codes of elements opened with the push flag; each END_TAG pops the innermost one.
	 */
	public IntStack elementStack;

	public DataInputStream input;

	/**
	 * One of ADD_MODE, REMOVE_MODE or QUICK_ADD_MODE; it decides what the session element does
	 * with the stored record, and any other value leaves storage untouched.
	 */
	private int storageMode;

	/**
	 * Last string content read. Handlers use it at their END_TAG, so an element with no string of
	 * its own sees the previous one.
	 */
	public String stringValue;

	public byte[] bytesValue;

	private String storageKey;

	/**
	 * Shared by all instances. SimpleDateFormat is not thread-safe, so every format call
	 * synchronizes on it.
	 */
	private static SimpleDateFormat httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

	static
	{
		httpDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	public void parse(DataInputStream input, String key, int mode)
	{
		this.storageKey = key;
		this.input = input;
		this.storageMode = mode;

		elementStack = new IntStack();

		int tag;
		int element;

		boolean done = false;

		// Any IOException, including the EOFException that handlers throw on truncated attributes,
		// ends parsing silently, and changes already made to storage stay. NumberFormatException
		// from readVarInt is not caught here.
		try
		{
			// the four header bytes are read and ignored
			input.read();
			input.read();
			input.read();
			input.read();

			while (!done)
			{
				tag = input.read(); // tag

				// End of stream ends parsing quietly, even with elements still open.
				if (tag == -1)
				{
					break;
				}

				switch (tag)
				{
					case END_TAG:
					{
						// The end tag carries no code, so the closing element comes from the
						// stack; the handler then sees tag END_TAG.
						element = elementStack.pop();
						dispatchElement(tag, element);
						// Closing the BSM element (code 0x05) stops parsing even if bytes remain.
						if (element == 0x05)
							done = true;
						break;
					}
					case STRING_TAG:
					{
						stringValue = readString(input, false);
						break;
					}
					case BYTES_TAG:
					{
						bytesValue = readBytes(input, false);
						break;
					}
					default:
					{
						// The low six bits give the element code; for example, tag 0xCC has the
						// attribute bit and the push bit set and code 0x0C.
						element = tag & 0x3f;
						dispatchElement(tag, element);

						int pushFlag = (tag & PUSH_FLAG) >> 6;
						if (pushFlag != 0)
							elementStack.push(element);

						break;
					}
				}
			}

		}
		catch (IOException e)
		{

		}

	}

	public void clear()
	{
	}

	/**
	 * Called once with the element's own tag when it opens, and again with END_TAG when it closes
	 * if it was pushed. Unknown codes are only logged, so any attribute bytes they have are then
	 * read by parse as tags.
	 */
	private void dispatchElement(int tag, int code) throws IOException
	{
		switch (code)
		{
			case SIZE_CODE:
				handleSizeElement(tag);
				break;
			case BSM_CODE:
				handleSessionElement(tag);
				break;
			case CACHE_CODE:
				handleCacheElement(tag);
				break;
			case DEVICE_CODE:
				handleDeviceElement(tag);
				break;
			case ENTRY_CODE:
				handleEntryElement(tag);
				break;
			case HMAC_CODE:
				handleHmacElement(tag);
				break;
			case MEMFREE_CODE:
				handleMemfreeElement(tag);
				break;
			case VERSION_CODE:
				handleVersionElement(tag);
				break;
			case DEFAULT_EXPIRY_CODE:
				handleDefaultExpiryElement(tag);
				break;
			default:
			{
				BrowserSession.log("Core: BSM Error parsing - " + code);
				break;
			}
		}
	}

	/**
	 * Only attribute 0x05 carries a value, a tagged integer id. Any other attribute byte is a bare
	 * flag, so the loop reads the next byte as the next attribute.
	 */
	private void handleSessionElement(int tag) throws IOException
	{

		if (tag == END_TAG)
			return;

		int hasAttributes = (tag & ATTRIBUTES_FLAG) >> 7;
		if (hasAttributes != 0)
		{
			int attrTag = input.read();

			while (attrTag != END_TAG)
			{
				if (attrTag == -1)
					throw new EOFException();
				switch (attrTag)
				{
					case 0x05:
						int id = readInt(input, true);

						DeviceStorageInterface storage = DeviceStorage.getDeviceStorageFor(storageKey);

						DeviceStorageRecord cookieRecord = null;
						DeviceStorageRecord record = storage.get("BrowserSession");

						// Records written or touched here expire one day from now.
						Calendar c = Calendar.getInstance();
						c.add(Calendar.DATE, 1);
						Date d = c.getTime();

						// A new session keyed by the id replaces any stored one, and later
						// elements in this stream act on it.
						if (storageMode == ADD_MODE)
						{
							// if stored session exists, we should clear it
							if (record != null)
								storage.remove(record);

							session = new BrowserSession();
							session.setSessionKey(String.valueOf(id));
							record = new DeviceStorageRecord(d, "BrowserSession", session);
							storage.add(record);

						}
						else if (storageMode == QUICK_ADD_MODE)
						{
							// When a stored session has the same id, it is deleted together with
							// the CookieStore record. This branch never assigns session.
							if (record != null)
							{
								BrowserSession tmp = (BrowserSession) record.getData();
								if (tmp != null && tmp.getSessionKey().equals(String.valueOf(id)))
								{
									// stored session exists and ids are equal

									if (record != null)
										storage.remove(record);

									cookieRecord = storage.get("CookieStore");
									if (cookieRecord != null)
										storage.remove(cookieRecord);

								}
							}

						}
						else if (storageMode == REMOVE_MODE)
						{
							// The matching stored session becomes the working session and its
							// expiry moves to one day ahead; a different id leaves session
							// unchanged.
							if (record != null)
							{
								BrowserSession tmp = (BrowserSession) record.getData();
								if (tmp != null && tmp.getSessionKey().equals(String.valueOf(id)))
								{
									session = tmp;
									record.setExpiryDate(d);
								}
							}
						}
						break;
				}
				attrTag = input.read();
			}
		}
	}

	/**
	 * Cache attributes are bare flags: 0x0B, 0x0C and 0x0E pick the action for the entries that
	 * follow, and 0x0D clears the session's entries at once.
	 */
	private void handleCacheElement(int tag) throws IOException
	{
		if (tag == END_TAG)
			return;

		int hasAttributes = (tag & ATTRIBUTES_FLAG) >> 7;
		if (hasAttributes != 0)
		{

			int attrTag = input.read();

			while (attrTag != END_TAG)
			{
				if (attrTag == -1)
					throw new EOFException();
				switch (attrTag)
				{
					case 0x0c:
						cacheMode = REMOVE_ACTION;
						break;
					case 0x0b:
						cacheMode = ADD_ACTION;
						break;
					case 0x0e:
						cacheMode = QUICK_ADD_ACTION;
						break;
					case 0x0d:
						if (session != null)
							session.clearEntries();
						break;
				}
				attrTag = input.read();
			}

		}
	}

	private void handleDeviceElement(int tag)
	{
		if (tag == END_TAG)
			return;
	}

	/**
	 * Collects an entry's attributes, then applies cacheMode. Add builds a CacheEntry, remove
	 * drops the entry with this url hash, and quick add promotes a pending one. Attributes absent
	 * from the stream keep null or zero, so urlHash may be null.
	 */
	private void handleEntryElement(int tag) throws IOException
	{
		if (tag == END_TAG)
			return;
		int hasAttributes = (tag & ATTRIBUTES_FLAG) >> 7; // entryElement
		if (hasAttributes != 0)
		{

			int attrTag = input.read();

			// set when an expiry attribute is present
			boolean hasExpiry = false;
			long expiry = 0;
			byte[] urlHash = null;
			String lastModified = null;
			int size = 0;
			String etag = null;

			while (attrTag != END_TAG)
			{
				if (attrTag == -1)
					throw new EOFException();
				switch (attrTag)
				{
					case 0x08:
						// Seconds on the wire become milliseconds: bytes 00 00 01 00 give 256 s,
						// stored as 256000. hasExpiry tells quick add that a value was sent, since
						// zero is also the default.
						expiry = 1000 * readLong(input, true); // expiry
						hasExpiry = true;
						break;
					case 0x0a:
						long tmp = 1000 * readLong(input, true);
						synchronized (httpDateFormat)
						{
							// Rendered as an HTTP date in GMT; for example, 0 ms gives "Thu, 01
							// Jan 1970 00:00:00 GMT".
							lastModified = httpDateFormat.format(new Date(tmp)); // lastModified
						}
						break;
					case 0x06:
						urlHash = readBytes(input, true); // urlHash
						break;
					case 0x09:
						size = readInt(input, true); // size
						break;
					case 0x07:
						etag = readString(input, true); // etag
						break;
					default:
						break;
				}

				attrTag = input.read();
			}

			if (cacheMode == ADD_ACTION && session != null)
			{
				CacheEntry entry = new CacheEntry(urlHash, expiry, lastModified, etag, size);
				session.addEntry(entry);
			}
			else if (cacheMode == REMOVE_ACTION && session != null)
			{
				session.removeEntry(urlHash);
			}
			else if (cacheMode == QUICK_ADD_ACTION && session != null)
			{
				session.promotePendingEntry(urlHash, hasExpiry, expiry);
			}
		}
	}

	private void handleHmacElement(int tag)
	{
		if (tag == END_TAG)
		{
			if (session != null)
				session.setHost(stringValue);
			return;
		}

	}

	private void handleMemfreeElement(int tag)
	{
		if (tag == END_TAG)
		{
			if (bytesValue != null)
			{
				// Bytes fold big-endian into an int, so 01 02 gives 258; with more than four
				// bytes, the leading ones shift out. The result becomes the session limit.
				int ret = 0;
				for (int ii = 0; ii < bytesValue.length; ii++)
				{
					ret <<= 8;
					ret |= (bytesValue[ii] & 0xff);
				}
				if (session != null)
					session.setLimit(ret);
			}
		}
	}

	private void handleSizeElement(int tag)
	{
		if (tag == END_TAG)
		{
			if (bytesValue != null)
			{
				int ret = 0;
				for (int ii = 0; ii < bytesValue.length; ii++)
				{
					ret <<= 8;
					ret |= (bytesValue[ii] & 0xff);
				}
				// The size element's value is stored as the session version.
				if (session != null)
					session.setVersion(ret);
			}
		}

	}

	private void handleVersionElement(int tag)
	{
		if (tag == END_TAG)
		{
			// The version element's string is stored as the session owner id.
			if (session != null)
				session.setOwnerId(stringValue);
			return;
		}
	}

	private void handleDefaultExpiryElement(int tag)
	{
		if (tag == END_TAG)
		{
			if (bytesValue != null)
			{
				// Folded into a long, so up to eight bytes survive; the result becomes the session
				// timestamp.
				long ret = 0;
				for (int ii = 0; ii < bytesValue.length; ii++)
				{
					ret <<= 8;
					ret |= (bytesValue[ii] & 0xff);
				}
				if (session != null)
					session.setTimestamp(ret);
			}
		}
	}

	/**
	 * Reads a varint length, then that many bytes. With hasTag, a byte other than BYTES_TAG yields
	 * null after consuming only that byte.
	 */
	private byte[] readBytes(DataInputStream in, boolean hasTag) throws IOException
	{
		if (hasTag)
		{
			int tag = in.read();

			if (tag != BYTES_TAG)
				return null;
		}

		int len = readVarInt(in); // byteLength

		if (len < 0)
			throw new IOException("Invalid byte length: " + len);

		// the buffer grows only with the bytes actually read from the stream
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 4096));
		byte[] chunk = new byte[Math.min(len, 4096)];
		int remaining = len;
		while (remaining > 0)
		{
			int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
			// A stream that ends before len bytes throws EOFException.
			if (n == -1)
				throw new EOFException();
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Reads a varint length, then that many bytes big-endian; for example, length 2 with 01 00
	 * gives 256. A wrong tag gives 0 with only the tag consumed, and a short stream throws
	 * EOFException from readUnsignedByte.
	 */
	private int readInt(DataInputStream in, boolean hasTag) throws IOException
	{
		if (hasTag)
		{
			int tag = in.read();

			if (tag != BYTES_TAG)
				return 0;
		}

		int len = readVarInt(in); // byteLength
		int ret = 0;

		for (int ii = 0; ii < len; ii++)
		{
			int bt = in.readUnsignedByte();
			ret <<= 8;
			ret |= bt;
		}

		return ret;
	}

	private long readLong(DataInputStream in, boolean hasTag) throws IOException
	{
		if (hasTag)
		{
			int tag = in.read();

			if (tag != BYTES_TAG)
				return 0;
		}

		int len = readVarInt(in); // byteLength
		long ret = 0;

		for (int ii = 0; ii < len; ii++)
		{
			int bt = in.readUnsignedByte();
			ret <<= 8;
			ret |= bt;
		}

		return ret;
	}

	/**
	 * Each byte becomes one char directly, so 0x80 to 0xFF map to U+0080 to U+00FF, with no
	 * multibyte decoding.
	 */
	private String readString(DataInputStream in, boolean hasTag) throws IOException
	{
		if (hasTag)
		{
			int tag = in.read();

			if (tag != STRING_TAG)
				return null;
		}

		StringBuffer val = new StringBuffer();
		int curByte = in.read();

		// the string ends at a zero byte or at the end of the stream
		while (curByte != 0 && curByte != -1)
		{
			val.append((char) curByte);
			curByte = in.read();
		}

		return val.toString();
	}

	/**
	 * Returns the chars up to a line end; \n, \r\n and a lone \r each end a line and are left out.
	 * Null means the stream was already at its end.
	 */
	public final String readLine(DataInputStream input) throws IOException
	{
		InputStream in = input;
		char[] lineBuffer = null;
		char[] buf = lineBuffer;

		if (buf == null)
		{
			buf = lineBuffer = new char[128];
		}

		int room = buf.length;
		int offset = 0;
		int c;

		loop:
		{
			while (true)
			{
				switch (c = in.read())
				{
					case -1:
					case '\n':
						break loop;

					case '\r':
						int c2 = in.read();
						if ((c2 != '\n') && (c2 != -1))
						{
							if (!(in instanceof PushbackInputStream))
							{
								in = new PushbackInputStream(in);
							}
							((PushbackInputStream) in).unread(c2);
						}
						break loop;

					default:
						// A full buffer grows to offset plus 128 and the chars so far are copied
						// over; for example, the 129th char moves them into a 256-char buffer.
						if (--room < 0)
						{
							buf = new char[offset + 128];
							room = buf.length - offset - 1;
							System.arraycopy(lineBuffer, 0, buf, 0, offset);
							lineBuffer = buf;
						}
						buf[offset++] = (char) c;
						break;
				}
			}
		}
		if ((c == -1) && (offset == 0))
		{
			return null;
		}
		return String.copyValueOf(buf, 0, offset);
	}

	/**
	 * Decodes a base-128 varint, most significant group first: each byte adds seven bits, and a
	 * set top bit means another byte follows. So 05 gives 5 and 81 00 gives 128. At most five
	 * bytes are read; before the fourth shift, bits 25 to 27 must be clear so the value still fits
	 * in 32 bits, or NumberFormatException is thrown.
	 */
	public int readVarInt(DataInputStream in) throws IOException
	{
		int offset = 0;
		int ret = 0;
		byte curByte = 0;

		do
		{
			// A -1 from the end of the stream casts to 0xFF, a continuation byte, so a truncated
			// value ends in NumberFormatException.
			curByte = (byte) in.read();
			ret |= (curByte & 0x7F);
			if ((curByte & (1 << 7)) == 0)
				break;
			if (++offset > 4 || (offset == 4 && (ret & 0xE000000) != 0))
				throw new NumberFormatException();
			ret <<= 7;
		}
		while (true);

		return ret;
	}
}
