/*
 * Tracks how many subresource fetches a transcoding request may still make for each content type,
 * and how many response bytes remain. The constructor takes a map of lowercased request headers
 * and limits, sets these counters, finds the device browser session, builds an HMAC-SHA1 signer
 * from that session's key, reads no-cache directives and picks a fetch timeout. Callers check
 * hasQuota or hasBytesAvailable before a fetch, then call consume or consumeBytes after it.
 * needsFetch looks in the session's cache, and sign tags data with the session key.
 */
package net.rim.protocol.http.content.transcoder.html;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.device.browsersession.BrowserState;
import net.rim.protocol.iplayer.connection.handler.device.browsersession.CacheEntry;
import net.rim.web.utilities.base64.Base64;

public class TranscodeBudget
{
    // headroom held back from the byte budget
    private static final int RESERVED_BYTES = 2048;

    /**
     * Milliseconds: the property value in seconds times 1000.
     */
    private static final long LONG_TIMEOUT = 
        1000 * RimPublicProperties.getInstance().getIntProperty("application.handler.http.inline.loadall.timeout",90);
    
    private static final long SHORT_TIMEOUT =
        1000 * RimPublicProperties.getInstance().getIntProperty("application.handler.http.inline.loadall.timeout",5);
    
    private EnumMap remainingByType;
    private int bytesBudget;
    private long timeout;
    private BrowserState device;
    private Mac mac;
    private boolean noCache;

    /**
     * Create a new quota with the number of fetches available for each content
     * type and the number of bytes for all of the fetches combined.
     * 
     * @param config
     *            the request headers and per-type fetch limits
     */
    public TranscodeBudget(Map config)
    {
        remainingByType = new EnumMap(ContentThreshold.class);

        // apply the per-type fetch limits
        ContentThreshold.IMAGE.applyOverride(remainingByType, config);
        ContentThreshold.SCRIPT.applyOverride(remainingByType, config);
        ContentThreshold.STYLESHEET.applyOverride(remainingByType, config);

        // Kilobytes from the property become bytes, and then RESERVED_BYTES is taken off, so 100
        // KB gives 102400 - 2048 = 100352 bytes.
        bytesBudget = 1024 * RimPublicProperties.getInstance().getIntProperty("IPPP.connection.MaxNumberOfKBytesToSend",
            SizeLimit.RESPONSE_SIZE_LIMIT.limit);

        bytesBudget -= RESERVED_BYTES;

        //Behavior in the presence of a BSM session
        device = BrowserState.lookupSession(
            (String) config.get("x-rim-deviceid".toLowerCase()),
            (String) config.get("x-rim-bsm-id".toLowerCase()));

        mac = createMac(device);

        noCache = false;
        // Header keys are looked up in lowercase, so config must hold lowercased keys. A value
        // matches if no-cache appears anywhere in it, in any case.
        final String noCacheToken = "No-Cache".toLowerCase();
        String cacheControl = (String) config.get("Cache-Control".toLowerCase());
        if (cacheControl != null)
        {
            noCache = (cacheControl.toLowerCase().indexOf(noCacheToken) >= 0);
        }
        if (noCache == false)
        {
            String pragma = (String) config.get("Pragma".toLowerCase());
            if (pragma != null)
            {
                noCache = (pragma.toLowerCase().indexOf(noCacheToken) >= 0);
            }
        }

        // the longer timeout applies when image fetches are unlimited
        boolean fullyPrimed = ((Integer) remainingByType.get(ContentThreshold.IMAGE)).intValue() == Integer.MAX_VALUE;
        // The cast needs an IMAGE entry after the overrides, because a missing entry makes
        // intValue throw. The check runs only once, here, so later consume calls never change the
        // timeout.
        this.timeout = selectTimeout(fullyPrimed);
    }

    public boolean hasQuota(ContentThreshold type)
    {
        return ((Integer) remainingByType.get(type)).intValue() > 0;
    }

    public void consume(ContentThreshold type)
    {
        // There is no lower bound: the count can go negative, and hasQuota then stays false.
        remainingByType.put(type, Integer.valueOf(((Integer) remainingByType.get(type)).intValue() - 1));
    }

    public boolean hasBytesAvailable(int numberOfBytes)
    {
        // The test is strictly greater, so with 100 bytes left a request for 100 is refused.
        return bytesBudget > numberOfBytes;
    }

    public void consumeBytes(int numberOfBytes)
    {
        bytesBudget -= numberOfBytes;
    }

    public boolean hasDevice()
    {
        return device != null;
    }

    public boolean needsFetch(String url)
    {
        // If the request has "no-cache" the resource is always fetched
        if ((noCache == true) || (url == null) || (url.length() == 0) || (device == null))
        {
            return true;
        }
        // Only a cached entry for this URL in the device session that has not expired lets the
        // fetch be skipped.
        CacheEntry entry = device.findEntry(url);
        if ((entry == null) || (entry.isExpired() == true))
        {
            return true;
        }
        return false;
    }

    public byte[] sign(byte[] data, byte[] tag)
    {
        if ((mac != null) && (data != null) && (tag != null))
        {
            // reset clears any partial state, so each signature covers only data followed by tag,
            // and swapping their order changes the result.
            mac.reset();
            mac.update(data);
            mac.update(tag);
            return mac.doFinal();
        }
        return null;
    }

    public static Mac createMac(BrowserState browserState)
    {
        String hmac = null;
        if (browserState != null)
        {
            hmac = browserState.getHmac();
        }
        return createMacFromKey(hmac);
    }

    public static Mac createMacFromKey(String hmac)
    {
        try
        {

            String key = Base64.decode(hmac);
            Mac mac = null;
            if (key != null)
            {
                //The format of key is: "keylength,keydata"
                StringTokenizer st = new StringTokenizer(key, ",");
                if (st.countTokens() >= 2)
                {
                    // The decoded key has the form "length,hexdigits", and each byte comes from
                    // two hex characters, so "2,0aff" yields {0x0a, 0xff}. Tokens after the second
                    // are ignored.
                    byte[] keyBytes = new byte[Integer.parseInt(st.nextToken())];
                    String sKeyBytes = st.nextToken();
                    //Map key tokens to a SecretKeySpec object.
                    for (int i = 0; i < keyBytes.length; i++)
                    {
                        keyBytes[i] = (byte) Integer.parseInt(sKeyBytes.substring(i * 2, i * 2 + 2), 16);
                    }
                    //Only HmacSHA1 is used.
                    mac = Mac.getInstance("HmacSHA1");
                    mac.init(new SecretKeySpec(keyBytes, "HmacSHA1"));
                }
            }
            return mac;
        }
        catch (NoSuchAlgorithmException e)
        {
            return null;
        }
        catch (InvalidKeyException e)
        {
            return null;
        }
        catch (Exception e)
        {
            // Any other failure, such as a non-numeric length or a hex string shorter than twice
            // the length, also returns null, which leaves sign returning null.
            return null;
        }
    }

    public long getTimeout()
    {
        return timeout;
    }
    
    public static long selectTimeout(boolean fullyPrimed)
    {
        return fullyPrimed ? LONG_TIMEOUT : SHORT_TIMEOUT;
    }
    
}
