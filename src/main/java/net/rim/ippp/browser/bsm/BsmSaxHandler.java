/*
 * Applies BSM content delivered as SAX events to a stored BrowserSession, doing the same work as
 * BsmParser but with attributes given as IndexedAttributes. startElementByCode handles the
 * session, cache and entry elements from their attributes. endElementByCode uses the text and
 * bytes stored by characters and storeBytes. handleBsmStart creates, deletes or adopts the session
 * according to storageMode. The cache element's action attribute sets currentAction, which each
 * later entry applies. The static maps pair codes with names, and attribute lookups use those
 * names.
 */
package net.rim.ippp.browser.bsm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.rim.ippp.a.b.v.l.aX.ByteContentHandler;
import net.rim.ippp.a.b.v.l.aX.BsmElementHandler;
import net.rim.ippp.a.b.v.l.aX.IndexedAttributes;
import net.rim.ippp.util.IntObjectMap;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BsmSaxHandler extends DefaultHandler implements BsmConstants, BsmElementHandler, ByteContentHandler
{
	public static final int ADD_MODE = 0;

	public static final int REMOVE_MODE = 1;

	public static final int QUICK_ADD_MODE = 2;

	private static final String ADD_VALUE = "add";

	private static final String REMOVE_VALUE = "remove";

	private static final String QUICK_ADD_VALUE = "quickAdd";

	private static final String REMOVE_ALL_VALUE = "removeAll";

	private static final String ACTION_ATTR = "action";

	private static final int ADD_ACTION = 0;

	private static final int REMOVE_ACTION = 1;

	private static final int QUICK_ADD_ACTION = 2;

	/**
	 * Last character data received. It is replaced on each call and is not cleared, so an element
	 * without text sees the previous one.
	 */
	private String text;

	/**
	 * Copy of the last byte content, read by end handlers and not cleared between elements.
	 */
	private byte[] contentBytes;

	private BrowserSession session;

	private int storageMode;

	private String storageKey;

	/**
	 * Set by each cache element's action attribute and applied to every following entry; it starts
	 * as add.
	 */
	private int currentAction = ADD_ACTION;

	private static IntObjectMap bsmCodes = new IntObjectMap();

	/**
	 * The action codes map to name=value text, while the entry and id codes map to the plain names
	 * that attribute lookups use.
	 */
	private static IntObjectMap attributeCodes;

	/**
	 * Shared by all instances and used only under synchronization, since SimpleDateFormat is not
	 * thread-safe; it formats in GMT.
	 */
	private static SimpleDateFormat httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

	static
	{
		// hold BSM element codes which we handle
		bsmCodes.put(BSM_CODE, "bsm");
		bsmCodes.put(CACHE_CODE, "cache");
		bsmCodes.put(DEVICE_CODE, "device");
		bsmCodes.put(ENTRY_CODE, "entry");
		bsmCodes.put(HMAC_CODE, "hmac");
		bsmCodes.put(MEMFREE_CODE, "memfree");
		bsmCodes.put(SIZE_CODE, "size");
		bsmCodes.put(VERSION_CODE, "version");
		bsmCodes.put(DEFAULT_EXPIRY_CODE, "defaultExpiry");

		// hold BSM attribute codes which we need
		attributeCodes = new IntObjectMap();
		attributeCodes.put(0x0B, "action=add");
		attributeCodes.put(0x0E, "action=quickAdd");
		attributeCodes.put(0x0C, "action=remove");
		attributeCodes.put(0x0D, "action=removeAll");
		attributeCodes.put(0x07, "etag");
		attributeCodes.put(0x08, "expiry");
		attributeCodes.put(0x05, "id");
		attributeCodes.put(0x0A, "lastModified");
		attributeCodes.put(0x09, "size");
		attributeCodes.put(0x06, "urlHash");

		httpDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	public BsmSaxHandler(String key, int mode)
	{
		storageKey = key;
		storageMode = mode;
	}

	/**
	 * Returns the shared static map itself.
	 */
	public static IntObjectMap getBsmCodes()
	{
		return bsmCodes;
	}

	public static IntObjectMap getAttributeCodes()
	{
		return attributeCodes;
	}

	/**
	 * Copies the range so the caller may reuse buf; each call replaces the previous content.
	 */
	public void storeBytes(byte[] buf, int off, int len) throws SAXException
	{
		contentBytes = new byte[len];
		System.arraycopy(buf, off, contentBytes, 0, len);
	}

	/**
	 * Keeps only this chunk, so text split across several calls leaves just the last piece.
	 */
	@Override
	public void characters(char buf[], int offset, int length)
	{
		char[] txt = new char[length];
		System.arraycopy(buf, offset, txt, 0, length);
		text = new String(txt);
	}

	public void startElementByCode(int code, String ns, String localName, String qName, Attributes attributes) throws SAXException
	{
		switch (code)
		{
			case ENTRY_CODE:
				handleEntryStart(ns, attributes);
				break;
			case BSM_CODE:
				handleBsmStart(ns, attributes);
				break;
			case CACHE_CODE:
				readActionAttribute(ns, attributes);
				break;
			// These elements need nothing at start; their values are taken at end from text or
			// contentBytes.
			case HMAC_CODE:
			case MEMFREE_CODE:
			case VERSION_CODE:
			case DEFAULT_EXPIRY_CODE:
			case SIZE_CODE:
			case DEVICE_CODE:
				break;
			default:
			{
				BrowserSession.log("BSMHandler.startElement(): Unknown element code - " + code);
				break;
			}

		}

	}

	/**
	 * Stores values when an element closes: hmac text as host, version text as owner id, size
	 * bytes as version, memfree bytes as limit, and defaultExpiry bytes as timestamp. Without a
	 * session, these values are dropped.
	 */
	public void endElementByCode(int code, String ns, String localName, String qName) throws SAXException
	{
		int ret;

		switch (code)
		{
			case HMAC_CODE:
			{
				if (session != null)
					session.setHost(text);
				break;
			}
			case VERSION_CODE:
			{
				if (session != null)
					session.setOwnerId(text);
				break;
			}
			case MEMFREE_CODE:
			{
				if (contentBytes != null)
				{
					// Big-endian fold; for example, 00 01 00 gives 256.
					ret = 0;
					for (int ii = 0; ii < contentBytes.length; ii++)
					{
						ret <<= 8;
						ret |= (contentBytes[ii] & 0xff);
					}
					if (session != null)
						session.setLimit(ret);
				}
				break;
			}
			case SIZE_CODE:
			{
				if (contentBytes != null)
				{
					ret = 0;
					for (int ii = 0; ii < contentBytes.length; ii++)
					{
						ret <<= 8;
						ret |= (contentBytes[ii] & 0xff);
					}
					if (session != null)
						session.setVersion(ret);
				}
				break;
			}
			case DEFAULT_EXPIRY_CODE:
			{
				if (contentBytes != null)
				{
					long ret2 = 0;
					for (int ii = 0; ii < contentBytes.length; ii++)
					{
						ret2 <<= 8;
						ret2 |= (contentBytes[ii] & 0xff);
					}
					if (session != null)
						session.setTimestamp(ret2);
				}
				break;
			}
			case ENTRY_CODE:
			case CACHE_CODE:
			case DEVICE_CODE:
			case BSM_CODE:
			{
				break;
			}
			default:
			{
				BrowserSession.log("BSMHandler.endElement(): Unknown element code - " + code);
				break;
			}
		}
	}

	/**
	 * Reads the first blob of the id attribute as a big-endian integer. Attributes that are not
	 * IndexedAttributes, or a missing id, do nothing.
	 */
	private void handleBsmStart(String ns, Attributes attributes)
	{
		IndexedAttributes atts = null;
		if (attributes instanceof IndexedAttributes)
			atts = (IndexedAttributes) attributes;

		if (atts == null)
			return;

		byte[][] foo = atts.getBlobs(ns, (String) attributeCodes.get(ID_FLAG));

		if (foo == null || foo.length == 0)
			return;

		int id = bytesToInt(foo[0]);

		DeviceStorageInterface storage = DeviceStorage.getDeviceStorageFor(storageKey);

		DeviceStorageRecord record = storage.get("BrowserSession");

		// Records written or touched here expire one day from now.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		Date d = c.getTime();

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
			// A matching session is deleted together with CookieStore, and session stays unset by
			// this branch.
			if (record != null)
			{
				BrowserSession tmp = (BrowserSession) record.getData();
				if (tmp != null && tmp.getSessionKey().equals(String.valueOf(id)))
				{
					// stored session exists and ids are equal
					if (record != null)
						storage.remove(record);

					DeviceStorageRecord cookieRecord = storage.get("CookieStore");

					if (cookieRecord != null)
						storage.remove(cookieRecord);
				}
			}

		}
		else if (storageMode == REMOVE_MODE)
		{
			// A matching stored session becomes the working session and its expiry moves to one
			// day ahead.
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

	}

	/**
	 * Only the action attribute counts. An unknown value leaves currentAction as it was, and
	 * removeAll clears entries at once without changing it.
	 */
	private void readActionAttribute(String ns, Attributes attributes)
	{
		IndexedAttributes atts = null;
		if (attributes instanceof IndexedAttributes)
			atts = (IndexedAttributes) attributes;

		if (atts == null)
			return;

		int actionIndex = atts.getIndex(ns, ACTION_ATTR);

		if (actionIndex != -1)
		{
			String action = atts.getValue(actionIndex);
			if (action.equals(ADD_VALUE))
				currentAction = ADD_ACTION;
			else if (action.equals(QUICK_ADD_VALUE))
				currentAction = QUICK_ADD_ACTION;
			else if (action.equals(REMOVE_VALUE))
				currentAction = REMOVE_ACTION;
			else if (action.equals(REMOVE_ALL_VALUE))
			{
				if (session != null)
					session.clearEntries();
			}
		}
	}

	/**
	 * Reads etag as text, and expiry, urlHash, lastModified and size as first blobs, then applies
	 * currentAction. Absent attributes keep null or zero.
	 */
	private void handleEntryStart(String ns, Attributes attributes)
	{
		IndexedAttributes atts = null;
		if (attributes instanceof IndexedAttributes)
			atts = (IndexedAttributes) attributes;

		if (atts == null)
		{
			return;
		}

		int index;

		String etag = null;
		String lastModified = null;
		byte[] urlHash = null;
		int size = 0;
		long expiry = 0;

		// get etag
		index = atts.getIndex(ns, (String) attributeCodes.get(ETAG_FLAG));
		if (index != -1)
			etag = atts.getValue(index);

		// set when an expiry attribute is present
		boolean hasExpiry = false;

		// get expiry
		index = atts.getIndex(ns, (String) attributeCodes.get(EXPIRY_FLAG));
		if (index != -1)
		{
			byte[][] exp = atts.getBlobsAt(index);
			if (exp != null && exp.length > 0)
			{
				// Seconds to milliseconds; for example, blob 0E 10 is 3600 s, stored as 3600000.
				expiry = 1000 * bytesToLong(exp[0]);
				hasExpiry = true;
			}
		}

		// get urlHash
		index = atts.getIndex(ns, (String) attributeCodes.get(URL_HASH_FLAG));
		if (index != -1)
		{
			byte[][] hash = atts.getBlobsAt(index);
			if (hash != null && hash.length > 0)
			{
				urlHash = hash[0];
			}
		}

		// get lastModified
		index = atts.getIndex(ns, (String) attributeCodes.get(LAST_MODIFIED_FLAG));
		if (index != -1)
		{
			byte[][] mod = atts.getBlobsAt(index);
			if (mod != null && mod.length > 0)
			{
				long tmp = 1000 * bytesToLong(mod[0]);
				synchronized (httpDateFormat)
				{
					lastModified = httpDateFormat.format(new Date(tmp));
				}
			}
		}

		// get size
		index = atts.getIndex(ns, (String) attributeCodes.get(SIZE_FLAG));
		if (index != -1)
		{
			byte[][] sz = atts.getBlobsAt(index);
			if (sz != null && sz.length > 0)
				size = bytesToInt(sz[0]);
		}

		if (currentAction == ADD_ACTION && session != null)
		{
			CacheEntry entry = new CacheEntry(urlHash, expiry, lastModified, etag, size);
			session.addEntry(entry);
		}
		else if (currentAction == REMOVE_ACTION && session != null)
		{
			session.removeEntry(urlHash);
		}
		else if (currentAction == QUICK_ADD_ACTION && session != null)
		{
			session.promotePendingEntry(urlHash, hasExpiry, expiry);
		}
	}

	/**
	 * Decodes the same base-128 form as BsmParser.readVarInt, but from an array; for example,
	 * {0x81, 0x00} gives 128. An empty array, or one ending on a continuation byte, throws
	 * NumberFormatException.
	 */
	public int readVarInt(byte[] in)
	{
		int offset = 0;
		int ret = 0;
		byte curByte = 0;

		for (int ii = 0; ii < in.length; ii++)
		{
			curByte = (byte) in[ii];

			ret |= (curByte & 0x7F);
			if ((curByte & (1 << 7)) == 0)
				return ret;
			if (++offset > 4 || (offset == 4 && (ret & 0xE000000) != 0))
				throw new NumberFormatException();
			ret <<= 7;
		}

		// the bytes ended before the last byte of the value
		throw new NumberFormatException();
	}

	/**
	 * Big-endian, masking each byte so {0xFF} gives 255 rather than -1. Beyond four bytes the
	 * leading ones shift out, and an empty array gives 0.
	 */
	private int bytesToInt(byte[] buf)
	{
		int len = buf.length;
		int ret = 0;

		for (int ii = 0; ii < len; ii++)
		{
			int bt = buf[ii];
			ret <<= 8;
			ret |= (bt & 0xff);
		}

		return ret;
	}

	private long bytesToLong(byte[] buf)
	{
		int len = buf.length;

		long ret = 0;

		for (int ii = 0; ii < len; ii++)
		{
			int bt = buf[ii];
			ret <<= 8;
			ret |= (bt & 0xff);
		}

		return ret;
	}
}
