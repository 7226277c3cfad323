package net.rim.protocol.iplayer.connection.handler.device.bsm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.IntHashtable;
import net.rim.utility.xml.jaxp.RIMOpaqueDataHandler;
import net.rim.utility.xml.jaxp.RIMWBXMLHandler;
import net.rim.utility.xml.jaxp.SAXAttributesImpl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler which will parse and create BrowserState objects from an input XML stream.
 */
public class BSMHandler extends DefaultHandler implements BSMConstants, RIMWBXMLHandler, RIMOpaqueDataHandler {
    /**
     * These must match the right-hand side of the action=... entries in the attribute table,
     * because processElementCache compares the decoded value against them.
     */
    private static final String ACTION_STRING = "action";

    private static final String REMOVE_STRING = "remove";

    private static final String ADD_STRING = "add";

    private static final String REMOVE_ALL_STRING = "removeAll";

    private static final String QUICK_ADD_STRING = "quickAdd";

    private static final int CACHE_OPERATION_ADD = 0;

    private static final int CACHE_OPERATION_QUICK_ADD = 2;

    private static final int CACHE_OPERATION_REMOVE = 1;

    /**
     * Request types passed to the constructor, on which processElementBsm branches. UPDATE is 1
     * and DISCONNECT is 2, so the numbers are not in step order.
     */
    static final int STATE_CONNECT = 0;

    static final int STATE_DISCONNECT = 2;

    static final int STATE_UPDATE = 1;

    /**
     * Defaults to add, so entries under a cache element without an action attribute are added. An
     * action stays in effect for every later entry until another cache element changes it.
     */
    private int _cacheOp = CACHE_OPERATION_ADD;

    private int _requestType;

    /**
     * Holds the last character content seen; endElement reads it for version and hmac.
     */
    private String _currentString;

    /**
     * Holds the last opaque block seen; endElement reads it for size, memfree and defaultExpiry.
     */
    private byte[] _currentData;

    private static IntHashtable _tagTable;

    private static IntHashtable _attributeTable;

    /**
     * Stays null unless the bsm element opens a new session or matches an existing one. Every
     * setter call checks for null, so the content of an unmatched message is parsed and then
     * dropped.
     */
    private BrowserState _browserState;

    /**
     * SimpleDateFormat is not thread-safe, and this one instance is shared by every handler, so
     * each use synchronizes on it.
     */
    private static SimpleDateFormat _gmtFormat;

    private String _deviceId;

    static {
        /** Populate the HashTable of WBXML tags. */
        _tagTable = new IntHashtable();
        _tagTable.put(ELEMENT_BSM, "bsm");
        _tagTable.put(ELEMENT_CACHE, "cache");
        _tagTable.put(ELEMENT_DEVICE, "device");
        _tagTable.put(ELEMENT_ENTRY, "entry");
        _tagTable.put(ELEMENT_HMAC, "hmac");
        _tagTable.put(ELEMENT_MEMFREE, "memfree");
        _tagTable.put(ELEMENT_SIZE, "size");
        _tagTable.put(ELEMENT_VERSION, "version");
        _tagTable.put(ELEMENT_DEFAULT_EXPIRY, "defaultExpiry");

        /** Populate the HashTable of WBXML attributes. */
        _attributeTable = new IntHashtable();
        // Each action value has its own attribute code, because the code carries both the name and
        // the value.
        _attributeTable.put(ATTRIBUTE_ACTION_ADD, "action=add");
        _attributeTable.put(ATTRIBUTE_ACTION_QUICK_ADD, "action=quickAdd");
        _attributeTable.put(ATTRIBUTE_ACTION_REMOVE, "action=remove");
        _attributeTable.put(ATTRIBUTE_ACTION_REMOVE_ALL, "action=removeAll");
        _attributeTable.put(ATTRIBUTE_ETAG, "etag");
        _attributeTable.put(ATTRIBUTE_EXPIRY, "expiry");
        _attributeTable.put(ATTRIBUTE_ID, "id");
        _attributeTable.put(ATTRIBUTE_LAST_MODIFIED, "lastModified");
        _attributeTable.put(ATTRIBUTE_SIZE, "size");
        _attributeTable.put(ATTRIBUTE_URL_HASH, "urlHash");

        // Construct a GMT formatter for converting Dates into strings.
        _gmtFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        // Fixing the zone to GMT gives the HTTP-date form; for example, 0 ms formats as "Thu, 01
        // Jan 1970 00:00:00 GMT".
        _gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Constructor.
     *
     * @param deviceId The ID of the device that sent the request.
     * @param requestType The type of request that the handler is parsing.
     */
    public BSMHandler(String deviceId, int requestType) {
        _deviceId = deviceId;
        _requestType = requestType;
    }

    /**
     * Returns the tag table for the SAX parser to use.
     *
     * @return the tag table for the SAX parser to use.
     */
    public static IntHashtable getTagTable() {
        return _tagTable;
    }

    /**
     * Returns the attribute table for the SAX parser to use.
     *
     * @return the attribute table for the SAX parser to use.
     */
    public static IntHashtable getAttributeTable() {
        return _attributeTable;
    }

    /**
     * Called to hold opaque data for the currElement.
     *
     * @param b the byte array of opaque data as received by the parser.
     * @param offset the integer index of the first opaque element.
     * @param len the integer length of the opaque data.
     * @exception SAXException if anything goes wrong.
     * @see RIMOpaqueDataHandler#opaqueData(byte[], int, int)
     */
    public void opaqueData(byte[] b, int offset, int len) throws SAXException {
        // Copy the bytes out of the parser's buffer so they remain intact until endElement reads
        // them.
        _currentData = new byte[len];
        System.arraycopy(b, offset, _currentData, 0, len);
    }

    /**
     * Handle incoming character data by storing it as the current string.
     *
     * @param ch The incoming character array.
     * @param start The integer index of the start of the current data.
     * @param length The number of characters of the current data.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
        /** Put the entity contents into a string. */
        char[] c = new char[length];
        System.arraycopy(ch, start, c, 0, length);
        _currentString = new String(c);
    }

    /*** RIMWBXMLHandler Method Notification ***/

    public void startElement(int elementCode, String namespaceURI, String elementName, String uriName,
            Attributes attrs) throws SAXException {
        // Only bsm, cache and entry are acted on here, because their attributes decide the session
        // and the cache operation. Elements that carry content are handled in endElement.
        switch (elementCode) {
            case ELEMENT_BSM: /** BSM - The root element. */
                processElementBsm(namespaceURI, attrs);
                break;

            case ELEMENT_CACHE: /** Cache - Contains 0 to N entry elements. */
                processElementCache(namespaceURI, attrs);
                break;

            case ELEMENT_SIZE: /** Size - The size of the browser cache. */
                break;

            case ELEMENT_ENTRY: /** Entry - Describes a server object in browser cache. */
                processElementEntry(namespaceURI, attrs);
                break;

            case ELEMENT_DEVICE: /** Device - Contains the devices internal network address. */
                break;

            case ELEMENT_VERSION: /** Version - Describes the XML WBXML version (expect v1). */
                break;

            case ELEMENT_MEMFREE: /** MemFree - The amount of free memory available to the browser. */
                break;

            case ELEMENT_HMAC: /** Hmac - HMAC code for verifying the message originated from the device. */
                break;

            case ELEMENT_DEFAULT_EXPIRY: /** DefaultExpiry - Contain the default amount of time browser's entries should be cached. */
                break;

            default:
                BrowserState.DEBUG("BSMHandler.startElement(): Unknown element code - " + elementCode);
                break;
        }
    }

    public void endElement(int elementCode, String namespaceURI, String elementName, String uriName) throws SAXException {
        switch (elementCode) {
            case ELEMENT_BSM: /** BSM - The root element. */
                break;

            case ELEMENT_CACHE: /** Cache - Contains 0 to N entry elements. */
                break;

            case ELEMENT_SIZE: /** Size - The size of the browser cache. */
                // The content is a big-endian unsigned number; for example, the bytes {0x01, 0x00}
                // give 256. If there is no opaque block, the current value is left unchanged.
                if (_currentData != null) {
                    int value = 0;
                    for (int ii = 0; ii < _currentData.length; ii++) {
                        value = value << 8 | (_currentData[ii] & 0xff);
                    }
                    if (_browserState != null) {
                        _browserState.setCacheSize(value);
                    }
                }
                break;

            case ELEMENT_ENTRY: /** Entry - Describes a server object in device cache. */
                break;

            case ELEMENT_DEVICE: /** Device - Contains the devices internal network address. */
                break;

            case ELEMENT_VERSION: /** Version - Describes the XML WBXML version (expect v1). */
                if (_browserState != null) {
                    _browserState.setVersion(_currentString);
                }
                break;

            case ELEMENT_MEMFREE: /** MemFree - The amount of free memory available to the browser. */
                if (_currentData != null) {
                    int value = 0;
                    for (int ii = 0; ii < _currentData.length; ii++) {
                        value = value << 8 | (_currentData[ii] & 0xff);
                    }
                    if (_browserState != null) {
                        _browserState.setMemFree(value);
                    }
                }
                break;

            case ELEMENT_HMAC: /** Hmac - HMAC code for verifying the message originated from the device. */
                if (_browserState != null) {
                    _browserState.setHmac(_currentString);
                }
                break;

            case ELEMENT_DEFAULT_EXPIRY: /** DefaultExpiry - Contain the default amount of time browser's entries should be cached. */
                if (_currentData != null) {
                    // A long is used here so that up to eight bytes of expiry fit.
                    long expiry = 0;
                    for (int ii = 0; ii < _currentData.length; ii++) {
                        expiry = expiry << 8 | (_currentData[ii] & 0xff);
                    }
                    if (_browserState != null) {
                        _browserState.setDefaultExpiry(expiry);
                    }
                }
                break;

            default:
                BrowserState.DEBUG("BSMHandler.endElement(): Unknown element code - " + elementCode);
                break;
        }
    }

    /*** Element Processing Methods ***/

    /**
     * Handle a <code>&lt;BSM&gt;</code> element.<br><br>
     *
     * Attributes:<ul>
     * <li><code>id</code><br>
     * Browser identifier.</li>
     * </ul>
     *
     * @param nameURI The namespace of the element.
     * @param attrs The set of attributes contained by the element.
     */
    private void processElementBsm(String nameURI, Attributes attrs) {
        SAXAttributesImpl sAttrs = null;

        // Try to translate the Attributes to a more expressive type.
        if (attrs instanceof SAXAttributesImpl) {
            sAttrs = (SAXAttributesImpl) attrs;
        }

        // If unable to get more specific attributes, return.
        if (sAttrs == null) {
            return;
        }

        // Retrieve the ID from the sAttrs.
        byte[][] data = sAttrs.getOpaqueData(nameURI, (String) _attributeTable.get(ATTRIBUTE_ID));
        // Without an id no session is looked up, so _browserState stays null and the rest of the
        // message has no effect.
        if (data == null || data.length == 0) {
            return;
        }

        // There should never be more than one ID.
        int id = readOpaqueInteger(data[0]);

        DeviceStorageInterface storage = DeviceStorage.getDeviceStorageFor(_deviceId);

        // Look for an existing browser session.
        DeviceStorageRecord record = storage.get("BrowserSession");

        // Set the expiry to be one day from now.
        Calendar calendar = Calendar.getInstance();
        // A session expires one day after the last connect or update; for example, a connect at
        // 10:00 expires at 10:00 the next day.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        Date expiry = calendar.getTime();

        // A connect always replaces any stored session, whatever that session's id is.
        if (_requestType == STATE_CONNECT) {
            // Expire the previous session and set this one.
            if (record != null) {
                storage.remove(record);
            }

            // Create a new browser state and record its session ID.
            _browserState = new BrowserState();
            _browserState.setSessionId(String.valueOf(id));

            // Add the new BrowserState to device storage.
            storage.add(new DeviceStorageRecord(expiry, "BrowserSession",  _browserState));
        } else if (_requestType == STATE_DISCONNECT && record != null) {
            BrowserState browserState = (BrowserState) record.getData();
            // Only a session with a matching id is ended, and any other id leaves storage
            // untouched. A disconnect never sets _browserState, so later content in the message is
            // ignored.
            if (browserState != null && browserState.getSessionId().equals(String.valueOf(id))) {
                // Expire the session in device storage.
                if (record != null) {
                    storage.remove(record);
                }

                // Expire any stored cookies if the session is ending.
                DeviceStorageRecord cookieRecord = storage.get("CookieStore");
                // Cookies are dropped together with the session they belong to.
                if (cookieRecord != null) {
                    storage.remove(cookieRecord);
                }
            }
        } else if (_requestType == STATE_UPDATE && record != null) {
            BrowserState browserState = (BrowserState) record.getData();
            if (browserState != null && browserState.getSessionId().equals(String.valueOf(id))) {
                // Later setter calls act on the object held by the stored record.
                _browserState = browserState;
                // End the session in one day.
                record.setExpiryDate(expiry);
            }
        }
    }

    /**
     * Handle a <code>&lt;cache&gt;</code> element.<br><br>
     *
     * Attributes:<ul>
     * <li><code>action(add, quickAdd, remove, removeAll)</code><br>
     * Specifies what to do with the cache entries which follow. add, quickAdd and remove
     * set the operation applied to each entry; removeAll clears the cache.</li>
     * </ul>
     *
     * @param nameURI The namespace of the element.
     * @param attrs The set of attributes contained by the element.
     */
    private void processElementCache(String nameURI, Attributes attrs) {
        SAXAttributesImpl sAttrs = null;

        // Try to translate the Attributes to a more expressive type.
        if (attrs instanceof SAXAttributesImpl) {
            sAttrs = (SAXAttributesImpl) attrs;
        }

        // If unable to get more specific attributes, return.
        if (sAttrs == null) {
            return;
        }

        // Find out what the cache operation should be based on.
        int index = sAttrs.getIndex(nameURI, ACTION_STRING);
        // With no action attribute, or with an unrecognised one, the previous operation still
        // applies. removeAll clears the cache but does not change _cacheOp, so the entries that
        // follow use the earlier operation.
        if (index != -1) {
            String action = sAttrs.getValue(index);
            if (action.equals(ADD_STRING)) {
                _cacheOp = CACHE_OPERATION_ADD;
            } else if (action.equals(QUICK_ADD_STRING)) {
                _cacheOp = CACHE_OPERATION_QUICK_ADD;
            } else if (action.equals(REMOVE_STRING)) {
                _cacheOp = CACHE_OPERATION_REMOVE;
            } else if (action.equals(REMOVE_ALL_STRING)) {
                if (_browserState != null) {
                    _browserState.clearCache();
                }
            }
        }
    }

    /**
     * Handle a <code>&lt;entry&gt;</code> element.<br><br>
     *
     * Attributes:<ul>
     * <li><code>etag</code><br>
     * The ETag for the resource pointed to by this element.</li>
     * <li><code>expiry</code><br>
     * The expiry time for the resource pointed to by this element, in seconds.</li>
     * <li><code>urlHash</code><br>
     * Hash of the URL of the resource.</li>
     * <li><code>lastModified</code><br>
     * Last modified time in seconds.</li>
     * <li><code>size</code><br>
     * Size of the object in browser's cache.</li>
     * </ul>
     *
     * @param nameURI The namespace of the element.
     * @param attrs The set of attributes contained by the element.
     */
    private void processElementEntry(String nameURI, Attributes attrs) {
        String etag = null;
        String lastModified = null;
        byte[] urlHash = null;
        int size = 0;
        long expiry = 0;
        boolean hasExpiry = false;

        SAXAttributesImpl sAttrs = null;

        // Try to translate the Attributes to a more expressive type.
        if (attrs instanceof SAXAttributesImpl) {
            sAttrs = (SAXAttributesImpl) attrs;
        }

        // If unable to get more specific attributes, return.
        if (sAttrs == null) {
            return;
        }

        // Find the entry's ETag, if it exists.
        int index = sAttrs.getIndex(nameURI, (String) _attributeTable.get(ATTRIBUTE_ETAG));
        if (index != -1) {
            etag = sAttrs.getValue(index);
        }

        // Find the entry's expiry, if it exists.
        index = sAttrs.getIndex(nameURI, (String) _attributeTable.get(ATTRIBUTE_EXPIRY));
        if (index != -1) {
            byte[][] data = sAttrs.getOpaqueData(index);
            if (data != null && data.length > 0) {
                // Store the expiry in millisecond units.
                expiry = readOpaqueLong(data[0]) * 1000L;
                hasExpiry = true;
            }
        }

        // Find the entry's URL hash, if it exists.
        index = sAttrs.getIndex(nameURI, (String) _attributeTable.get(ATTRIBUTE_URL_HASH));
        if (index != -1) {
            byte[][] data = sAttrs.getOpaqueData(index);
            if (data != null && data.length > 0) {
                urlHash = data[0];
            }
        }

        // Properly parse the last modified date, if it exists.
        index = sAttrs.getIndex(nameURI, (String) _attributeTable.get(ATTRIBUTE_LAST_MODIFIED));
        if (index != -1) {
            byte[][] data = sAttrs.getOpaqueData(index);
            if (data != null && data.length > 0) {
                // For example, 86400 seconds becomes 86,400,000 ms, which formats as "Fri, 02 Jan
                // 1970 00:00:00 GMT".
                long lmDate = readOpaqueLong(data[0]) * 1000L;

                // Put the lmDate into an HTTP GMT Date String.
                // Sync'ing this block on _gmtFormat in case this method
                // is called from different threads.
                synchronized(_gmtFormat) {
                    lastModified = _gmtFormat.format(new Date(lmDate));
                }
            }
        }

        // Find the entry's size, if it exists.
        index = sAttrs.getIndex(nameURI, (String) _attributeTable.get(ATTRIBUTE_SIZE));
        if (index != -1) {
            byte[][] data = sAttrs.getOpaqueData(index);
            if (data != null && data.length > 0) {
                size = readOpaqueInteger(data[0]);
            }
        }

        // Absent attributes reach the entry as defaults: null etag, lastModified and urlHash, with
        // size 0 and expiry 0.
        if (_cacheOp == CACHE_OPERATION_ADD && _browserState != null) {
            // Add the cache entry to the browser state.
            CacheEntry entry = new CacheEntry(urlHash, expiry, lastModified, etag, size);
            _browserState.addCacheEntry(entry);
        } else if (_cacheOp == CACHE_OPERATION_REMOVE && _browserState != null) {
            // Remove the cache entry from the browser state.
            _browserState.removeCacheEntry(urlHash);
        } else if (_cacheOp == CACHE_OPERATION_QUICK_ADD && _browserState != null) {
            // Promote a pending entry in the browser state.
            _browserState.promotePendingEntry(urlHash, hasExpiry, expiry);
        }
    }

    /*** Helper Methods ***/

    /**
     * Read a single unsigned integer in compressed format (MultiByte Int).
     *
     * @param b the byte array containing the integer (MSB first).
     * @return the unsigned integer value.
     * @exception NumberFormatException if integer contains more than 32 bits or is not terminated.
     */
    public int readCompressedInt(byte[] b) {
        int ii = 0;
        int result = 0;

        // Read bytes until one has a zero high-order bit
        while (ii < b.length) {
            // Each byte supplies 7 bits, and a set high bit means more bytes follow; for example,
            // {0x81, 0x00} gives 128.
            result |= (b[ii] & 0x7f);

            // If termination byte found, return the value.
            if ((b[ii] & 0x80) == 0) {
                return result;
            }

            // Encoding is too long to fit into an integer!
            if (++ii > 4 || ii == 4 && (result & 0xE000000) != 0) {
                throw new NumberFormatException();
            }
            result <<= 7;
        }

        // No termination byte was found.
        throw new NumberFormatException();
    }

    /**
     * Reads the opaque byte[] as an integer value.
     *
     * @param b The data to be interpreted as an integer.
     * @return The integer value represented by the byte[].
     */
    private int readOpaqueInteger(byte[] b) {
        int count = b.length;

        int value = 0;
        // Shift all values over so they make an Integer.
        for (int ii = 0; ii < count; ii++) {
            // Bytes are read big-endian; for example, {0x12, 0x34} gives 4660, and an empty array
            // gives 0.
            value = value << 8 | (b[ii] & 0xff);
        }

        return value;
    }

    /**
     * Reads the opaque byte[] as a long value.
     *
     * @param b The data to be interpreted as a long.
     * @return The long value represented by the byte[].
     */
    private long readOpaqueLong(byte[] b) {
        int count = b.length;

        long value = 0;
        // Shift all values over so they make a Long.
        for (int ii = 0; ii < count; ii++) {
            // This works the same way as readOpaqueInteger, but up to eight bytes fit.
            value = value << 8 | (b[ii] & 0xff);
        }

        return value;
    }
}
