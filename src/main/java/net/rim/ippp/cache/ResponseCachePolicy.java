package net.rim.ippp.cache;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.browser.bsm.BrowserSession;
import net.rim.ippp.browser.bsm.CacheEntry;

/**
 * <p>Holds the push-caching decisions for one request.  It reads the
 * <code>x-rim-*</code> headers to set up the per-kind inline quotas and
 * tracks the remaining byte budget.</p>
 */
public class ResponseCachePolicy {
    /**
     * Bytes subtracted from the configured send budget.
     */
    private static final int RESERVED_BYTES = 2048;

    /**
     * Expiry window (millis) used when the image threshold is unlimited.
     */
    private static final long LONG_TIMEOUT = 90000L;

    /**
     * Expiry window (millis) used otherwise.
     */
    private static final long SHORT_TIMEOUT = 5000L;

    /**
     * Holds one Integer per InlineKind once the constructor has configured all three. The quota
     * methods unbox the stored value, so a kind with no entry would throw.
     */
    private EnumMap inlineQuotas = new EnumMap(InlineKind.class);
    private int remainingBytes;
    private long timeout;
    private BrowserSession deviceIdentity;
    private Mac mac;
    private boolean noCache;

    /**
     * Builds a policy from the (already lower-cased-keyed) header map.
     */
    public ResponseCachePolicy(Map headers) {
        InlineKind.IMAGE.configure(inlineQuotas, headers);
        InlineKind.SCRIPT.configure(inlineQuotas, headers);
        InlineKind.STYLESHEET.configure(inlineQuotas, headers);

        // The property is in kilobytes and defaults to 128, so the default budget is 128 * 1024 =
        // 131072 bytes, or 129024 once the reserve below is taken off.
        remainingBytes = 1024 * RimPublicProperties.getInstance()
                .getIntProperty("IPPP.connection.MaxNumberOfKBytesToSend",
                        InlineLimit.getLimit(InlineLimit.RESPONSE_SIZE_LIMIT));
        remainingBytes -= RESERVED_BYTES;

        // Session lookup happens once here; everything that needs it later
        // reuses the resolved object.
        deviceIdentity = BrowserSession.findSession((String) headers.get("x-rim-deviceid".toLowerCase()), (String) headers
                .get("x-rim-bsm-id".toLowerCase()));

        // Null when there is no session or its key cannot be turned into a MAC; computeSignature
        // then returns null.
        mac = createMac(deviceIdentity);

        noCache = false;
        String noCacheStr = "No-Cache".toLowerCase();
        String cacheControl = (String) headers.get("Cache-Control".toLowerCase());
        if (cacheControl != null) {
            noCache = cacheControl.toLowerCase().indexOf(noCacheStr) >= 0;
        }
        if (!noCache) {
            String pragma = (String) headers.get("Pragma".toLowerCase());
            if (pragma != null) {
                noCache = pragma.toLowerCase().indexOf(noCacheStr) >= 0;
            }
        }

        // An unlimited image threshold (MAX_VALUE) gets the long window.
        timeout = timeoutFor(((Integer) inlineQuotas.get(InlineKind.IMAGE)).intValue() == Integer.MAX_VALUE);
    }

    /**
     * A header value of zero or less turns inlining off for that kind from the start.
     */
    public boolean isInlineAllowed(InlineKind kind) {
        return ((Integer) inlineQuotas.get(kind)).intValue() > 0;
    }

    /**
     * There is no lower bound, so the quota can go below zero. isInlineAllowed stays false from
     * the time it reaches zero.
     */
    public void consumeInlineQuota(InlineKind kind) {
        inlineQuotas.put(kind, Integer.valueOf(((Integer) inlineQuotas.get(kind)).intValue() - 1));
    }

    /**
     * The comparison is strict, so a request for exactly the remaining budget is refused: with 100
     * bytes left, hasRoomFor(100) is false.
     */
    public boolean hasRoomFor(int byteCount) {
        return remainingBytes > byteCount;
    }

    /**
     * There is no check here, so the budget can go negative if callers skip hasRoomFor.
     */
    public void consumeBytes(int byteCount) {
        remainingBytes -= byteCount;
    }

    public boolean hasDeviceIdentity() {
        return deviceIdentity != null;
    }

    /**
     * Returns false only when the session already holds an entry for the key
     * that is not near expiry; always true for no-cache requests.
     */
    public boolean isHostAllowed(String cacheKey) {
        // With no-cache, an empty key or no session, the host is never checked against the
        // session's entries.
        if (noCache || cacheKey == null || cacheKey.length() == 0 || deviceIdentity == null) {
            return true;
        }
        CacheEntry cacheEntry = deviceIdentity.findEntry(cacheKey);
        // An entry near expiry counts the same as no entry.
        return cacheEntry == null || cacheEntry.isNearExpiry();
    }

    /**
     * Computes the HMAC-SHA1 signature over both arrays, or null if there is
     * no MAC or an argument is null.
     */
    public byte[] computeSignature(byte[] trailer, byte[] hostEnc) {
        if (mac == null || trailer == null || hostEnc == null) {
            return null;
        }
        // This policy holds only one Mac, so each signature must be computed before the next one
        // starts. Reset clears any input left over from an earlier call.
        mac.reset();
        // The order matters: trailer first, then hostEnc. Swapping them gives a different
        // signature.
        mac.update(trailer);
        mac.update(hostEnc);
        return mac.doFinal();
    }

    public static Mac createMac(BrowserSession session) {
        return createMacFromKey(session != null ? session.getHost() : null);
    }

    /**
     * Derives a HMAC-SHA1 mac from an encoded key string, or null if the key
     * is missing or invalid.
     */
    public static Mac createMacFromKey(String encodedKey) {
        try {
            // The decoded form is "length,hex": a byte count, then two hex digits per byte. For
            // example, "3,0a0b0c" gives the bytes 0x0a 0x0b 0x0c. Any tokens after the second are
            // ignored.
            String macKey = KeyDecoder.decode(encodedKey);
            if (macKey != null) {
                StringTokenizer st = new StringTokenizer(macKey, ",");
                if (st.countTokens() >= 2) {
                    byte[] bytes = new byte[Integer.parseInt(st.nextToken())];
                    String hex = st.nextToken();
                    for (int i = 0; i < bytes.length; i++) {
                        bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
                    }
                    Mac mac = Mac.getInstance("HmacSHA1");
                    mac.init(new SecretKeySpec(bytes, "HmacSHA1"));
                    return mac;
                }
            }
        } catch (NoSuchAlgorithmException e) {

        } catch (InvalidKeyException e) {

        } catch (Exception e) {

        }
        // Any failure ends here: a bad count, hex shorter than twice the count, a bad digit, or an
        // unavailable algorithm.
        return null;
    }

    /**
     * @return the current expiry window in milliseconds
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * Picks the timeout used for a push-cache entry.
     *
     * @param rimImage true when the image threshold is unlimited
     * @return {@link #LONG_TIMEOUT} if <code>rimImage</code>, else {@link #SHORT_TIMEOUT}
     */
    public static long timeoutFor(boolean rimImage) {
        // That is 90 seconds versus 5 seconds.
        return rimImage ? LONG_TIMEOUT : SHORT_TIMEOUT;
    }
}
