/*
 * Turns WBXML parser callbacks for a BSM document into changes to one device's stored browser
 * session. A "bsm" element's id drives handleSession: connect replaces the "BrowserSession" record
 * with a new BrowserState, update adopts the stored one when the id matches and extends its
 * expiry, and disconnect deletes it along with the cookie store. A later "cache" element sets the
 * action for the following "entry" elements, which add, remove or promote cache entries; its
 * removeAll value instead clears the cache and many other stored records. Scalar elements are
 * stored when they end, from the last text or opaque bytes received. Cache entries and scalars
 * take effect only after a bsm element has set browserState.
 */
package net.rim.protocol.iplayer.connection.handler.device.browsersession;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.IntObjectHashMap;
import net.rim.utility.xml.jaxp.ByteSink;
import net.rim.utility.xml.jaxp.RIMWBXMLHandler;
import net.rim.utility.xml.jaxp.WbxmlAttributes;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for BSM WBXML content.
 */
public class BsmHandler extends DefaultHandler implements WbxmlTokens, RIMWBXMLHandler, ByteSink {
    /**
     * Name of the cache element's attribute whose value selects the action.
     */
    private static final String ACTION_ATTR = "action";

    private static final String REMOVE_VALUE = "remove";

    private static final String ADD_VALUE = "add";

    private static final String REMOVE_ALL_VALUE = "removeAll";

    private static final String QUICK_ADD_VALUE = "quickAdd";

    /**
     * Action codes. The current one applies to every following entry element until another cache
     * element changes it.
     */
    private static final int ACTION_ADD = 0;

    private static final int ACTION_QUICK_ADD = 2;

    private static final int ACTION_REMOVE = 1;

    // device connection mode
    static final int MODE_CONNECT = 0;

    /**
     * Modes passed in by the connection handler from the request line's first character.
     */
    static final int MODE_DISCONNECT = 2;

    static final int MODE_UPDATE = 1;

    /**
     * Defaults to add. A removeAll cache element leaves it unchanged, and a cache element without
     * the attribute keeps the previous action.
     */
    private int action = ACTION_ADD;

    private int mode;

    /**
     * Text from the most recent characters callback; version and hmac store it when their elements
     * end.
     */
    private String text;

    /**
     * Opaque bytes from the most recent write callback, decoded by memfree, defaultExpiry and
     * size. It is kept until the next write, so an element ending without new opaque data sees the
     * previous bytes.
     */
    private byte[] content;

    /**
     * Static token maps shared by all instances. The connection handler registers them with the
     * parser under code page 0.
     */
    private static IntObjectHashMap elementNames = new IntObjectHashMap();

    private static IntObjectHashMap attributeNames;

    /**
     * Set only by handleSession, on connect or on an update whose id matches. While it is null,
     * cache entries and scalar values are ignored.
     */
    private BrowserState browserState;

    /**
     * A single static formatter shared by all instances; its use in handleCacheEntry is
     * synchronized because SimpleDateFormat keeps internal state while formatting.
     */
    private static SimpleDateFormat dateFormat;

    private String _deviceId;

    static {
        // element tokens
        elementNames.put(5, "bsm");
        // These element token numbers must match the cases in startElement and endElement.
        elementNames.put(6, "cache");
        elementNames.put(9, "device");
        elementNames.put(8, "entry");
        elementNames.put(12, "hmac");
        elementNames.put(11, "memfree");
        elementNames.put(7, "size");
        elementNames.put(10, "version");
        elementNames.put(13, "defaultExpiry");

        // attribute tokens
        attributeNames = new IntObjectHashMap();
        // The "action=..." tokens carry both the attribute name and its value in one token.
        attributeNames.put(11, "action=add");
        attributeNames.put(14, "action=quickAdd");
        attributeNames.put(12, "action=remove");
        attributeNames.put(13, "action=removeAll");
        attributeNames.put(7, "etag");
        attributeNames.put(8, "expiry");
        attributeNames.put(5, "id");
        attributeNames.put(10, "lastModified");
        attributeNames.put(9, "size");
        attributeNames.put(6, "urlHash");
        // HTTP-date style pattern in GMT; for example, 0 ms formats as "Thu, 01 Jan 1970 00:00:00
        // GMT".
        dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Constructor
     * 
     * @param deviceId
     * @param mode
     */
    public BsmHandler(String deviceId, int mode) {
        // The connection handler creates a new handler for each request, so the action and session
        // state start fresh.
        _deviceId = deviceId;
        this.mode = mode;
    }

    /**
     * @return the element token to name map
     */
    public static IntObjectHashMap getElementNames() {
        return elementNames;
    }

    /**
     * @return the attribute token to name map
     */
    public static IntObjectHashMap getAttributeNames() {
        return attributeNames;
    }

    /**
     * This entity returned contained one or more bytes received.
     * 
     * @param bytes
     *            The received bytes to write.
     * @param offset
     *            The offset in the byte array for the start of the bytes to write.
     * @param length
     *            The length of the bytes array to write.
     */
    @Override
    public void write(byte[] bytes, int offset, int length) {
        // Record the content in byte array
        content = new byte[length];
        // Copies only the given slice, replacing any earlier content.
        System.arraycopy(bytes, offset, content, 0, length);
    }

    /**
     * Handles Content Data - must override from DefaultHandler
     * 
     * @param ch
     * @param start
     * @param end
     */
    @Override
    public void characters(char[] ch, int start, int end) {
        // The third argument is used as the number of characters copied from start, and the result
        // replaces any earlier text.
        char[] c = new char[end];
        System.arraycopy(ch, start, c, 0, end);
        text = new String(c);
    }

    /**
     * SAX Handler: a tag has been encountered.
     * 
     * @param elementIndex
     *            This is the unique identifier for the element based on the mapping from the dtd. This doesn't
     *            need to be resolved into a namespace or ID (which is the traditional role of uri and name)
     * @param uri
     *            Namespace URI
     * @param name
     *            Local Name
     * @param qName
     *            Qualified Name
     * @param attributes
     *            Associated SAX Attributes. These should be iterated for attribute values asssociated with the current
     *            element
     */
    @Override
    public void startElement(int elementIndex, String uri, String name, String qName, Attributes attributes) {
        // Only bsm, cache and entry act on start; their attributes are all available at this
        // point.
        switch (elementIndex) {
        case 5: // bsm
            handleSession(uri, attributes);
            break;

        case 6: // cache
            handleAction(uri, attributes);
            break;

        case 9: // device
            // Device id element - currently ignored.
            break;
        case 8: // entry
            handleCacheEntry(uri, attributes);
            break;
        // Their values arrive as text or opaque data inside the element, so they are stored in
        // endElement.
        case 10: // version
        case 12: // hmac
        case 11: // memfree
        case 13: // defaultExpiry
        case 7: // size
            // values of these elements are read when the element ends
            break;

        default:
            BrowserState.log("BSMHandler.startElement(): Unknown element code - " + elementIndex);
        }
    }

    /**
     * This indicates the end of an element.
     */
    @Override
    public void endElement(int elementIndex, String uri, String name, String qName) {
        switch (elementIndex) {
        case 5: // bsm
            break;
        case 9: // device
            break;
        case 8: // entry
            break;
        case 6: // cache
            break;
        case 10: // version
            if (browserState != null) {
                browserState.setVersion(text);
            }
            break;
        case 12: // hmac
            if (browserState != null) {
                browserState.setHmac(text);
            }
            break;
        case 11: // memfree
            // Big-endian decode, e.g. bytes 0x01 0x00 give 256. With more than four bytes, the
            // earlier bytes are shifted out of the int.
            if (content != null) {
                int memFree = 0;
                for (int i = 0; i < content.length; i++) {
                    memFree = (memFree << 8) | (content[i] & 0xff);
                }
                if (browserState != null) {
                    browserState.setMemFree(memFree);
                }
            }
            break;

        case 13: // defaultExpiry
            if (content != null) {
                // The same decode into a long, which keeps up to eight bytes.
                long defaultExpiry = 0;
                for (int i = 0; i < content.length; i++) {
                    defaultExpiry = (defaultExpiry << 8) | (content[i] & 0xff);
                }

                if (browserState != null) {
                    browserState.setDefaultExpiry(defaultExpiry);
                }
            }

            break;

        case 7: // size
            if (content != null) {
                // The same int decode as memfree, stored as the cache size.
                int cacheSize = 0;
                for (int i = 0; i < content.length; i++) {
                    cacheSize = (cacheSize << 8) | (content[i] & 0xff);
                }
                if (browserState != null) {
                    browserState.setCacheSize(cacheSize);
                }
            }
            break;
        default:
            BrowserState.log("BSMHandler.endElement(): Unknown element code - " + elementIndex);
        }
    }

    /**
     * Creates, ends or refreshes the browser session according to the connection mode.
     * 
     * @param uri
     * @param attrs
     */
    private void handleSession(String uri, Attributes attrs) {
        WbxmlAttributes wbxmlAttr = null;
        if ((attrs instanceof WbxmlAttributes)) {
            wbxmlAttr = (WbxmlAttributes) attrs;
        }
        // Attributes that are not WbxmlAttributes cannot supply extension bytes, so the element is
        // ignored.
        if (wbxmlAttr == null) {
            return;
        }

        // The id attribute's first extension is read as a big-endian int, e.g. {0x00, 0x2A} gives
        // 42, which is compared and stored as the string "42".
        byte[][] extensions = wbxmlAttr.getExtensions(uri, (String) attributeNames.get(5));
        if (extensions == null || extensions.length == 0) {
            return;
        }
        int sessionID = bytesToInt(extensions[0]);

        DeviceStorageInterface dsi = DeviceStorage.getDeviceStorageFor(_deviceId);
        DeviceStorageRecord dsr = dsi.get("BrowserSession");

        Calendar calendar = Calendar.getInstance();
        // The record expires this many minutes from now, defaulting to 24 * 60 = 1440. The new
        // expiry applies on connect and on a matching update.
        calendar.add(Calendar.MINUTE,
                RimPublicProperties.getInstance().getIntProperty("application.handler.bsm.expire.minutes", 24 * 60));
        long expireTime = calendar.getTimeInMillis();

        if (mode == MODE_CONNECT) {

            // Connect discards any existing session whatever its id.
            if (dsr != null) {
                dsi.remove(dsr);
            }

            browserState = new BrowserState();
            browserState.setSessionId(String.valueOf(sessionID));

            // The record is stored at once, so later elements in the same document mutate the
            // object already held in storage.
            dsi.add(new DeviceStorageRecord(expireTime, "BrowserSession", browserState));
        } else if (mode == MODE_DISCONNECT) {
            if (dsr != null) {

                BrowserState b = (BrowserState) dsr.getData();

                // Disconnect removes the session and cookie store only when the stored id equals
                // the one sent; otherwise nothing changes.
                if (b != null && b.getSessionId().equals(String.valueOf(sessionID))) {
                    if (dsr != null) {
                        dsi.remove(dsr);
                    }

                    DeviceStorageRecord cookieStore = dsi.get("CookieStore");
                    if (cookieStore != null) {
                        dsi.remove(cookieStore);
                    }
                }
            }
        } else if (mode == MODE_UPDATE) {
            if (dsr != null) {
                BrowserState b = (BrowserState) dsr.getData();

                // If the id does not match on update, browserState stays null, so the rest of the
                // document has no effect and the expiry is not extended.
                if (b != null && b.getSessionId().equals(String.valueOf(sessionID))) {
                    browserState = b;
                    dsr.setExpiredTime(expireTime);
                }
            }
        }
    }

    /**
     * @param uri
     * @param attrs
     */
    private void handleAction(String uri, Attributes attrs) {
        WbxmlAttributes wbxmlAttr = null;
        if ((attrs instanceof WbxmlAttributes)) {
            wbxmlAttr = (WbxmlAttributes) attrs;
        }
        if (wbxmlAttr == null) {
            return;
        }
        // cache attribute
        String qname = ACTION_ATTR;
        int actionIndex = wbxmlAttr.getIndex(uri, qname);
        // Without an action attribute, the previous action stays in force.
        if (actionIndex != -1) {
            String actionValue = wbxmlAttr.getValue(actionIndex);
            if (actionValue.equals(ADD_VALUE)) {
                action = ACTION_ADD;
            } else if (actionValue.equals(QUICK_ADD_VALUE)) {
                action = ACTION_QUICK_ADD;
            } else if (actionValue.equals(REMOVE_VALUE)) {
                action = ACTION_REMOVE;
            } else if (actionValue.equals(REMOVE_ALL_VALUE)) {
                // removeAll clears the current session's cache if there is one. It also removes a
                // fixed list of stored records and every key starting with one of three prefixes.
                if (browserState != null) {
                    browserState.clearCache();
                }

                DeviceStorageInterface dsi = DeviceStorage.getDeviceStorageFor(_deviceId);

                // Clearing information that's saved on the Proxy.
                dsi.remove("AutenthicationPending");
                dsi.remove("ContentAuthenticationType");
                dsi.remove("ContentAuthenticationDomain");
                dsi.remove("ContentAuthenticationLogin");
                dsi.remove("ContentAuthenticationPassword");
                dsi.remove("CookieStore");
                dsi.remove("LastProxy");
                dsi.remove("LastURL");
                dsi.remove("ProxyAuthenticationType");
                dsi.remove("ProxyAuthenticationDomain");
                dsi.remove("ProxyAuthenticationLogin");
                dsi.remove("ProxyAuthenticationPassword");
                dsi.remove("RequestPending");
                dsi.remove("425FB211-567F-4c1a-8E93-DFE5FC31748F");

                // Also remove the records that start with either "INIT_SIGNON_",
                // "Timeout_" or "InitSignOn".
                Vector keysToRemove = new Vector();
                // Keys are collected first and removed afterwards, so the key set is not changed
                // while it is being iterated.
                for (Iterator i = dsi.keySet().iterator(); i.hasNext();) {
                    String key = (String) i.next();

                    if (key.startsWith("INIT_SIGNON_") || key.startsWith("Timeout_")
                            || key.startsWith("InitSignOn")) {
                        keysToRemove.add(key);
                    }
                }
                for (Iterator i = keysToRemove.iterator(); i.hasNext();) {
                    String key = (String) i.next();

                    dsi.remove(key);
                }
            }
        }
    }

    /**
     * @param uri
     * @param attrs
     */
    private void handleCacheEntry(String uri, Attributes attrs) {
        WbxmlAttributes wbxmlAttr = null;
        if ((attrs instanceof WbxmlAttributes)) {
            wbxmlAttr = (WbxmlAttributes) attrs;
        }
        if (wbxmlAttr == null) {
            return;
        }
        String eTag = null;
        String lastModified = null;
        byte[] urlHash = null;
        int size = 0;
        long expiryTime = 0;
        boolean hasExpiredTime = false;

        // Each attribute is optional; a missing one leaves its default of null or 0.
        int etagIndex = wbxmlAttr.getIndex(uri, (String) attributeNames.get(7));
        if (etagIndex != -1) {
            eTag = wbxmlAttr.getValue(etagIndex);
        }

        int expiryIndex = wbxmlAttr.getIndex(uri, (String) attributeNames.get(8));
        if (expiryIndex != -1) {
            byte[][] extensions = wbxmlAttr.getExtensions(expiryIndex);
            if (extensions != null && extensions.length > 0) {
                // The value is scaled by 1000, e.g. 3600 becomes 3600000. hasExpiredTime records
                // that an expiry was actually sent, which quickAdd needs.
                expiryTime = bytesToLong(extensions[0]) * 1000;
                hasExpiredTime = true;
            }
        }

        int urlHashIndex = wbxmlAttr.getIndex(uri, (String) attributeNames.get(6));
        if (urlHashIndex != -1) {
            byte[][] extensions = wbxmlAttr.getExtensions(urlHashIndex);
            if (extensions != null && extensions.length > 0) {
                // Raw hash bytes; BrowserState matches entries by comparing these with
                // Arrays.equals.
                urlHash = extensions[0];
            }
        }

        int lastModifiedIndex = wbxmlAttr.getIndex(uri, (String) attributeNames.get(10));
        if (lastModifiedIndex != -1) {
            byte[][] extensions = wbxmlAttr.getExtensions(lastModifiedIndex);
            if (extensions != null && extensions.length > 0) {
                // Scaled by 1000 and formatted with dateFormat, e.g. 0 gives "Thu, 01 Jan 1970
                // 00:00:00 GMT".
                long lm = bytesToLong(extensions[0]) * 1000;

                synchronized (dateFormat) {
                    lastModified = dateFormat.format(new Date(lm));
                }
            }
        }

        int sizeIndex = wbxmlAttr.getIndex(uri, (String) attributeNames.get(9));
        if (sizeIndex != -1) {
            byte[][] extensions = wbxmlAttr.getExtensions(sizeIndex);
            if (extensions != null && extensions.length > 0) {
                size = bytesToInt(extensions[0]);
            }
        }

        // Add replaces any entry with the same hash. Remove deletes by hash. QuickAdd promotes a
        // pending entry, changing its expiry only when the attribute was present.
        if (action == ACTION_ADD && browserState != null) {
            CacheEntry ce = new CacheEntry(urlHash, expiryTime, lastModified, eTag, size);
            browserState.addEntry(ce);
        } else if (action == ACTION_REMOVE && browserState != null) {
            browserState.removeEntry(urlHash);
        } else if (action == ACTION_QUICK_ADD && browserState != null) {
            browserState.promotePendingEntry(urlHash, hasExpiredTime, expiryTime);
        }
    }

    /**
     * Helper method to convert a 7-bit variable length byte array to an integer
     * 
     * @param doubleBytes
     * @return the decoded value
     */
    public int decodeVarint(byte[] doubleBytes) {
        // Each byte adds seven low bits, and a set high bit means another byte follows. Example:
        // {0x81, 0x01} gives (1 << 7) | 1 = 129. An empty array, or one whose last byte still has
        // the high bit set, throws NumberFormatException.
        int result = 0;
        int lowBits = 0;
        int byteCount = 0;

        for (int i = 0; i < doubleBytes.length; i++) {
            byte b = doubleBytes[i];
            lowBits = b & 0x7F;
            result = result | lowBits;
            if ((b & 0x80) == 0) {
                return result;
            }
            byteCount += 1;
            // A fifth continuation byte is rejected, and on the fourth the bits tested by the mask
            // must be clear before shifting again.
            if (byteCount > 4) {
                throw new NumberFormatException();
            }
            if (byteCount == 4) {
                if ((result & 0xE000000) != 0) {
                    throw new NumberFormatException();
                }
            }
            result = result << 7;
        }
        throw new NumberFormatException();
    }

    /**
     * Big-endian, e.g. {0x01, 0x00} gives 256. An empty array gives 0, and with more than four
     * bytes only the last four remain.
     */
    private int bytesToInt(byte[] bytes) {
        int len = bytes.length;
        int ret = 0;

        for (int i = 0; i < len; i++) {
            ret = (ret << 8) | (bytes[i] & 0xff);
        }

        return ret;
    }

    /**
     * The same big-endian decode into a long, keeping the last eight bytes.
     */
    private long bytesToLong(byte[] bytes) {
        int len = bytes.length;
        long ret = 0;

        for (int i = 0; i < len; i++) {
            ret = (ret << 8) | (bytes[i] & 0xff);
        }

        return ret;
    }
}
