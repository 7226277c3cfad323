package net.rim.protocol.http.content.transcoder.html;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.device.bsm.BrowserState;
import net.rim.protocol.iplayer.connection.handler.device.bsm.CacheEntry;

/**
 * Tracks the inlining budget for one document: counts left per object type, bytes left, the
 * device's browser state for cache checks, and the HMAC key.
 */
public class HTMLResponseHelper
{
    // The enum that stores the object types that can be inlined
    public enum INLINED_OBJECT
    {
        /**
         * Header names are looked up in lowercase, so the headers map must use lowercase keys.
         */
        IMAGE("x-rim-image-threshold", DEFAULT_VALUES.INLINED_IMAGE_LIMIT._intValue),
        SCRIPT("x-rim-script-threshold", DEFAULT_VALUES.INLINED_SCRIPT_LIMIT._intValue),
        STYLESHEET("x-rim-css-threshold", DEFAULT_VALUES.INLINED_STYLESHEET_LIMIT._intValue);

        private INLINED_OBJECT(String headerName, int defaultValue)
        {
            _headerName = headerName.toLowerCase();
            _defaultValue = defaultValue;
        }

        private int _defaultValue;
        private String _headerName;

        void initialize(EnumMap<INLINED_OBJECT, Integer> limits, Map headers)
        {
            if (headers != null)
            {
                try
                {
                    // A missing header gives null, and a non-String value a ClassCastException;
                    // both fall to the default. Negative values are accepted and block inlining of
                    // that type.
                    limits.put(this, Integer.valueOf(Integer.parseInt((String) headers.get(_headerName))));
                    return;
                }
                catch (Exception e)
                {
                    // Missing or invalid header; fall back to the default.
                }
            }
            limits.put(this, Integer.valueOf(_defaultValue));
        }
    }

    private static enum DEFAULT_VALUES
    {
        // The defaults for images, scripts, stylesheets and the response size
        INLINED_IMAGE_LIMIT(7),
        INLINED_SCRIPT_LIMIT(2),
        INLINED_STYLESHEET_LIMIT(1),
        /**
         * In kilobytes: 128 gives 131072 bytes, which leaves 129024 after HEADER_SIZE.
         */
        RESPONSE_SIZE_LIMIT(128);

        private DEFAULT_VALUES(int intValue)
        {
            _intValue = intValue;
        }

        private int _intValue;
    }

    // The size to be reserved for the raw headers.
    private static final int HEADER_SIZE = 2048;

    // the timeout for a document if all objects are downloaded, and if some objects may still remain.
    private static final long LOAD_ALL_TIMEOUT = 90000L;

    private static final long LOAD_TIMEOUT = 5000L;

    // The remaining limits for the document to determine if an object can be inlined.
    private EnumMap<INLINED_OBJECT, Integer> _limitsByObjectType = new EnumMap<INLINED_OBJECT, Integer>(INLINED_OBJECT.class);

    // The remaining available capacity for the document.
    private int _availableCapacity;

    // The time to wait for waiting inlined objects
    private long _timeToWait;

    // The HMAC-SHA1 related members
    private BrowserState _browserState;

    /**
     * One Mac per helper, reused by generateHash, so calls on one helper must not overlap.
     */
    private Mac _mac;

    // The no cache information for the transcoded page.
    private boolean _noCache;

    public HTMLResponseHelper(Map headers)
    {
        // Read the inline header values
        INLINED_OBJECT.IMAGE.initialize(_limitsByObjectType, headers);
        INLINED_OBJECT.SCRIPT.initialize(_limitsByObjectType, headers);
        INLINED_OBJECT.STYLESHEET.initialize(_limitsByObjectType, headers);

        // Read the response size limit, configured in kilobytes
        _availableCapacity = (1024 * RimPublicProperties.getInstance().getIntProperty(
                                  "IPPP.connection.MaxNumberOfKBytesToSend", DEFAULT_VALUES.RESPONSE_SIZE_LIMIT._intValue));

        // Leave some space for the raw headers.
        _availableCapacity -= HEADER_SIZE;

        // Find the device's BrowserState and initialize the HMAC related variables
        String deviceId = (String)headers.get("x-rim-deviceid".toLowerCase());
        // Like every lookup below, this needs a non-null headers map, which initialize does not
        // require.
        String bsmId = (String)headers.get("x-rim-bsm-id".toLowerCase());
        _browserState = BrowserState.findBrowserState(deviceId,
                        bsmId);
        // A null browser state or an unusable key leaves _mac null, and generateHash then returns
        // null.
        _mac = getMacInstance(_browserState);

        // Initialize the No-Cache information
        _noCache = false;
        String noCache = "No-Cache".toLowerCase();
        String cacheControl = (String) headers.get("Cache-Control".toLowerCase());
        if (cacheControl != null)
        {
            _noCache = (cacheControl.toLowerCase().indexOf(noCache) >= 0);
        }
        if (!_noCache)
        {
            String pragma = (String) headers.get("Pragma".toLowerCase());
            if (pragma != null)
            {
                _noCache = (pragma.toLowerCase().indexOf(noCache) >= 0);
            }
        }

        // Only an image threshold of exactly Integer.MAX_VALUE selects LOAD_ALL_TIMEOUT (90000);
        // any other value gives 5000.
        _timeToWait = getInlineTimeout(_limitsByObjectType.get(INLINED_OBJECT.IMAGE).intValue() == Integer.MAX_VALUE);
    }

    /**
     * Check if more objects of the given type can be inlined.
     * @param type The inlined object type.
     * @return boolean <code>true</code> is more objects of the type can be inlined. <code>false</code> otherwise.
     */
    public boolean canInlineMoreOf(INLINED_OBJECT type)
    {
        // The constructor sets an entry for every type, so get never returns null here.
        return (_limitsByObjectType.get(type).intValue() > 0);
    }

    /**
     * To be called after an object is inlined.
     */
    public void inlinedOneOf(INLINED_OBJECT type)
    {
        _limitsByObjectType.put(type, Integer.valueOf(_limitsByObjectType.get(type).intValue() - 1));
    }

    /**
     * Check if we can add content to the document.
     * @param size The object's size.
     * @return boolean <code>true</code> is more capacity available for the object. <code>false</code> otherwise.
     */
    public boolean canAddContent(int size)
    {
        // Strictly greater: with 100 bytes left, content of 100 bytes is refused.
        return (_availableCapacity > size);
    }

    /**
     * To be called after content is added to the document.
     */
    public void addedContent(int size)
    {
        // There is no lower bound, so this can go negative if called without canAddContent.
        _availableCapacity -= size;
    }

    /**
     * Check if there is a valid BSM session.
     * @return boolean <code>true</code> if there is a valid session; <code>false</code> otherwise.
     */
    public boolean hasValidBSMSession()
    {
        return _browserState != null;
    }

    /**
     * Check if the object at this url should be inlined. Returns <code>false</code> only if caching
     * is allowed and the device's cache already holds an unexpired entry for the url.
     * @param url The URL of the object to inline.
     * @return boolean <code>true</code> if the object should be inlined,
     * <code>false</code> otherwise.
     */
    public boolean shouldInlineUrl(String url)
    {
        if (!_noCache && url != null && url.length() != 0 && _browserState != null)
        {
            CacheEntry cacheEntry = _browserState.findCacheEntry(url);
            return (cacheEntry == null) || (cacheEntry.isExpired());
        }
        return true;
    }

    /**
     * This method generates the HMAC of the input data.
     *
     * @param data1 The first chunk of data
     * @param data2 The second chunk of data
     *
     * @return byte[] The hash of the input data, or <code>null</code> if it can't be computed.
     */
    public byte[] generateHash(byte[] data1, byte[] data2)
    {
        // If we don't have the Mac initialized or the data, we just return null
        if (_mac == null || data1 == null || data2 == null)
        {
            return null;
        }
        else
        {
            // Reset and clear out the internal state.
            _mac.reset();

            // The result is the HMAC of data1 followed by data2, the same as over their
            // concatenation.
            _mac.update(data1);
            _mac.update(data2);

            return _mac.doFinal();
        }
    }

    /**
     * Decodes the hmac of the given browser state, and returns the corresponding <code>javax.crypto.Mac</code> instance
     * @param browserState The browser state, or <code>null</code>
     * @return Mac instance for HmacSHA1 or <code>null</code>
     */
    public static Mac getMacInstance(BrowserState browserState)
    {
        return getMacInstance(browserState != null ? browserState.getHmac() : null);
    }

    /**
     * Decodes the given hmac, and returns the corresponding <code>javax.crypto.Mac</code> instance
     * @param hmac The encoded hmac information
     * @return Mac instance for HmacSHA1 or <code>null</code> in case or exception or no hmac information
     */
    public static Mac getMacInstance(String hmac)
    {
        try
        {
            hmac = HMACKeyDecryptor.decode(hmac);
            Mac mac = null;
            if (hmac != null)
            {
                // The decoded text is "<key length in bytes>,<hex key>", e.g. "3,0a1b2c" gives
                // bytes 0x0a, 0x1b, 0x2c; extra tokens are ignored.
                StringTokenizer st = new StringTokenizer(hmac, ",");
                if (st.countTokens() >= 2)
                {
                    byte[] key = new byte[Integer.parseInt(st.nextToken())];
                    hmac = st.nextToken();

                    // Convert each pair of hex digits to a byte
                    for (int i = 0; i < key.length; i++)
                    {
                        // Fewer than 2 * length hex digits makes substring throw, and the catch
                        // turns that into null.
                        key[i] = (byte) (Integer.parseInt(hmac.substring(i*2, i*2+2), 16));
                    }

                    mac = Mac.getInstance("HmacSHA1");
                    SecretKey secretKey = new SecretKeySpec(key, "HmacSHA1");
                    mac.init(secretKey);
                }
            }
            return mac;
        }
        catch (NoSuchAlgorithmException nsae)
        {
            return null;
        }
        catch (InvalidKeyException ike)
        {
            return null;
        }
        catch (Exception e)
        {
            // Any other failure, such as a malformed length, also yields null.
            return null;
        }
    }

    /**
     * Returns the time to wait before giving up on inlined objects
     * @return The time to wait
     */
    public long getInlineTimeout()
    {
        return _timeToWait;
    }

    public static long getInlineTimeout(boolean allObjectsInlined)
    {
        return allObjectsInlined?LOAD_ALL_TIMEOUT:LOAD_TIMEOUT;
    }

}
