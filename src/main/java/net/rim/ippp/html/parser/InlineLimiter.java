package net.rim.ippp.html.parser;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.impl.proxy.content.device.profile.cache.policy.model.CacheEntry;
import net.rim.ippp.impl.proxy.content.device.profile.cache.policy.model.DeviceProfile;

public class InlineLimiter
{
  /**
   * Remaining number of objects of each type that may still be inlined. Each count starts at the
   * header or default limit and drops by one per consumeInline.
   */
  private EnumMap<INLINED_OBJECT, Integer> inlineCounts;
  
  /**
   * The constructor subtracts the literal 2048 rather than this name, so the two must change
   * together.
   */
  private static final int                     MAX_SIZE_RESERVE = 2048;
  /**
   * Bytes still available for the response. With the default property this starts at 128 * 1024 -
   * 2048 = 129024, and it can go negative because consumeBytes does not check it.
   */
  private int                                  remainingBytes;
  private long                                 maxAgeMillis;
  private static final long                    LONG_MAX_AGE     = 90000L;
  private static final long                    SHORT_MAX_AGE    = 5000L;
  
  public static enum INLINED_OBJECT
  {
    IMAGE("x-rim-image-threshold", DEFAULT_VALUES.limitOf(DEFAULT_VALUES.INLINED_IMAGE_LIMIT)),  SCRIPT("x-rim-script-threshold", DEFAULT_VALUES.limitOf(DEFAULT_VALUES.INLINED_SCRIPT_LIMIT)),  STYLESHEET("x-rim-css-threshold", DEFAULT_VALUES.limitOf(DEFAULT_VALUES.INLINED_STYLESHEET_LIMIT));
    
    private String  headerName;
    private int defaultLimit;
    
    private INLINED_OBJECT(String header, int limit)
    {
      // Every header lookup uses a lower-cased name, so the headers map must be keyed by
      // lower-cased names.
      headerName = header.toLowerCase();
      defaultLimit = limit;
    }
    
    /**
     * Stores the header value parsed as an int, so "5" gives 5. A missing header, a non-numeric
     * value or a non-String value throws inside the try and the default is kept instead. Negative
     * values are kept as they are, so "-1" makes hasInlineBudget false at once.
     */
    public void loadLimit(EnumMap<INLINED_OBJECT, Integer> counts, Map headers)
    {
      if (headers != null) {
        try
        {
          counts.put(this, Integer.valueOf(Integer.parseInt((String)headers.get(headerName))));
          return;
        }
        catch (Exception e) {}
      }
      counts.put(this, Integer.valueOf(defaultLimit));
    }
  }
  
  private DeviceProfile deviceProfile;
  private Mac                                  hmac;
  private boolean                              noCache;
  
  public InlineLimiter(Map headers)
  {
    inlineCounts = new EnumMap<INLINED_OBJECT, Integer>(INLINED_OBJECT.class);
    
    INLINED_OBJECT.IMAGE.loadLimit(inlineCounts, headers);
    INLINED_OBJECT.SCRIPT.loadLimit(inlineCounts, headers);
    INLINED_OBJECT.STYLESHEET.loadLimit(inlineCounts, headers);
    
    remainingBytes = (1024 * RimPublicProperties.getInstance().getIntProperty("IPPP.connection.MaxNumberOfKBytesToSend", DEFAULT_VALUES.limitOf(DEFAULT_VALUES.RESPONSE_SIZE_LIMIT)));
    
    remainingBytes -= 2048;
    
    // Unlike loadLimit, this dereferences headers directly, so it must not be null.
    deviceProfile = DeviceProfile.find((String)headers.get("x-rim-deviceid".toLowerCase()), (String)headers.get("x-rim-bsm-id".toLowerCase()));
    
    // Null when no key can be built, in which case sign returns null.
    hmac = createMac(deviceProfile);
    
    noCache = false;
    String noCacheToken = "No-Cache".toLowerCase();
    String headerValue = (String)headers.get("Cache-Control".toLowerCase());
    if (headerValue != null) {
      noCache = (headerValue.toLowerCase().indexOf(noCacheToken) >= 0);
    }
    if (!noCache)
    {
      headerValue = (String)headers.get("Pragma".toLowerCase());
      if (headerValue != null) {
        noCache = (headerValue.toLowerCase().indexOf(noCacheToken) >= 0);
      }
    }
    // Only an image limit of exactly Integer.MAX_VALUE, that is a header value of "2147483647",
    // selects 90000. The default limit of 7 gives 5000.
    maxAgeMillis = selectMaxAge(inlineCounts.get(INLINED_OBJECT.IMAGE).intValue() == Integer.MAX_VALUE);
  }
  
  public boolean hasInlineBudget(INLINED_OBJECT type)
  {
    return inlineCounts.get(type).intValue() > 0;
  }
  
  public void consumeInline(INLINED_OBJECT type)
  {
    // There is no lower bound: once a count reaches 0, further calls push it negative and
    // hasInlineBudget stays false.
    inlineCounts.put(type, Integer.valueOf(inlineCounts.get(type).intValue() - 1));
  }
  
  public boolean hasRoomFor(int size)
  {
    // Strict: with exactly size bytes left, this returns false.
    return remainingBytes > size;
  }
  
  public void consumeBytes(int size)
  {
    // Not checked against the budget; callers are expected to test hasRoomFor first.
    remainingBytes -= size;
  }
  
  public boolean hasDeviceProfile()
  {
    return deviceProfile != null;
  }
  
  /**
   * Returns false only when the profile holds an unexpired entry for key. No-cache, a null
   * or empty key, no profile, no entry and an expired entry all return true.
   */
  public boolean isCacheable(String key)
  {
    if ((noCache) || (key == null) || (key.length() == 0) || (deviceProfile == null))
    {
      return true;
    }
    CacheEntry entry = deviceProfile.getCacheEntry(key);
    if (entry != null)
    {
      if (!entry.isExpired()) {
        return false;
      }
    }
    else {
      return true;
    }
    return true;
  }
  
  /**
   * HMAC over first followed by second; null without a Mac or with either
   * input null. The one Mac holds state from update to doFinal, so calls on the same instance must
   * not overlap.
   */
  public byte[] sign(byte[] first, byte[] second)
  {
    if ((hmac == null) || (first == null) || (second == null)) {
      return null;
    }
    hmac.reset();
    hmac.update(first);
    hmac.update(second);
    return hmac.doFinal();
  }
  
  public static Mac createMac(DeviceProfile profile)
  {
    return createMacFromKey(profile != null ? profile.getKeyData() : null);
  }
  
  public static Mac createMacFromKey(String keyData)
  {
    Mac mac = null;
    try
    {
      // key data has the form "<byte count>,<hex bytes>"
      String storedKey = MacKeyStore.lookup(keyData);
      if (storedKey != null)
      {
        // Reads the byte count, then two hex digits per byte, so "2,0aff" gives the bytes 0x0a and
        // (byte)0xff. With fewer than two tokens the Mac stays null, and tokens after the second
        // are ignored.
        StringTokenizer tokens = new StringTokenizer(storedKey, ",");
        if (tokens.countTokens() >= 2)
        {
          byte[] keyBytes = new byte[Integer.parseInt(tokens.nextToken())];
          String hex = tokens.nextToken();
          for (int i = 0; i < keyBytes.length; i++) {
            keyBytes[i] = ((byte)Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16));
          }
          mac = Mac.getInstance("HmacSHA1");
          mac.init(new SecretKeySpec(keyBytes, "HmacSHA1"));
        }
      }
    }
    catch (NoSuchAlgorithmException e)
    {
      mac = null;
    }
    catch (InvalidKeyException e)
    {
      mac = null;
    }
    catch (Exception e)
    {
      mac = null;
    }
    return mac;
  }
  
  public long getMaxAge()
  {
    return maxAgeMillis;
  }
  
  public static long selectMaxAge(boolean unlimitedImages)
  {
    return unlimitedImages ? 90000L : 5000L;
  }
  
  /**
   * RESPONSE_SIZE_LIMIT is in KB because the constructor multiplies it by 1024; the other values
   * are counts per object type. limitOf is private but still reachable from INLINED_OBJECT and the
   * constructor, since all of them share the enclosing class.
   */
  private static enum DEFAULT_VALUES
  {
    INLINED_IMAGE_LIMIT(7),  INLINED_SCRIPT_LIMIT(2),  INLINED_STYLESHEET_LIMIT(1),  RESPONSE_SIZE_LIMIT(128);
    
    private int limit;
    
    private DEFAULT_VALUES(int value)
    {
      limit = value;
    }
    
    private static int limitOf(DEFAULT_VALUES defaultValue)
    {
      return defaultValue.limit;
    }
  }
}
