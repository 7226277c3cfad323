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

/**
 * Per-response budget: counts of inlined images, scripts and stylesheets and a byte total, taken
 * from the header map or from defaults. It also checks the device profile's cache and signs with
 * that profile's key.
 */
public class InlineLimiter
{
  private EnumMap<INLINED_OBJECT, Integer> inlineCounts;
  
  private static final int                     MAX_SIZE_RESERVE = 2048;
  private int                                  remainingBytes;
  private long                                 maxAgeMillis;
  private static final long                    LONG_MAX_AGE     = 90000L;
  private static final long                    SHORT_MAX_AGE    = 5000L;
  
  public static enum INLINED_OBJECT
  {
    IMAGE("x-rim-image-threshold", DEFAULT_VALUES.limitOf(DEFAULT_VALUES.INLINED_IMAGE_LIMIT)),  SCRIPT("x-rim-script-threshold", DEFAULT_VALUES.limitOf(DEFAULT_VALUES.INLINED_SCRIPT_LIMIT)),  STYLESHEET("x-rim-css-threshold", DEFAULT_VALUES.limitOf(DEFAULT_VALUES.INLINED_STYLESHEET_LIMIT));
    
    private String  headerName;
    private int defaultLimit;
    
    private INLINED_OBJECT(String paramString, int paramInt)
    {
      // Header names are lower-cased here and in the constructor, so the map must use lower-case
      // keys.
      headerName = paramString.toLowerCase();
      defaultLimit = paramInt;
    }
    
    /**
     * A missing, non-numeric or non-String value falls back to the default, because parseInt(null)
     * and a failed cast both throw and are caught. Negative values are stored as given.
     */
    public void loadLimit(EnumMap<INLINED_OBJECT, Integer> paramEnumMap, Map paramMap)
    {
      if (paramMap != null) {
        try
        {
          paramEnumMap.put(this, Integer.valueOf(Integer.parseInt((String)paramMap.get(headerName))));
          return;
        }
        catch (Exception localException) {}
      }
      paramEnumMap.put(this, Integer.valueOf(defaultLimit));
    }
  }
  
  private DeviceProfile deviceProfile;
  private Mac                                  hmac;
  private boolean                              noCache;
  
  public InlineLimiter(Map paramMap)
  {
    inlineCounts = new EnumMap<INLINED_OBJECT, Integer>(INLINED_OBJECT.class);
    
    INLINED_OBJECT.IMAGE.loadLimit(inlineCounts, paramMap);
    INLINED_OBJECT.SCRIPT.loadLimit(inlineCounts, paramMap);
    INLINED_OBJECT.STYLESHEET.loadLimit(inlineCounts, paramMap);
    
    // The property is in KB. With the default of 128, the budget is 131072 - 2048 = 129024 bytes.
    remainingBytes = (1024 * RimPublicProperties.getInstance().getIntProperty("IPPP.connection.MaxNumberOfKBytesToSend", DEFAULT_VALUES.limitOf(DEFAULT_VALUES.RESPONSE_SIZE_LIMIT)));
    
    remainingBytes -= 2048;
    
    // Unlike loadLimit, this dereferences paramMap directly, so it must not be null.
    deviceProfile = DeviceProfile.find((String)paramMap.get("x-rim-deviceid".toLowerCase()), (String)paramMap.get("x-rim-bsm-id".toLowerCase()));
    
    hmac = createMac(deviceProfile);
    
    noCache = false;
    String str = "No-Cache".toLowerCase();
    Object localObject = (String)paramMap.get("Cache-Control".toLowerCase());
    if (localObject != null) {
      noCache = (((String)localObject).toLowerCase().indexOf(str) >= 0);
    }
    if (!noCache)
    {
      localObject = (String)paramMap.get("Pragma".toLowerCase());
      if (localObject != null) {
        noCache = (((String)localObject).toLowerCase().indexOf(str) >= 0);
      }
    }
    // Integer.MAX_VALUE as the image limit selects 90000 ms and anything else 5000 ms; decided
    // once, from the limit as loaded.
    maxAgeMillis = selectMaxAge(inlineCounts.get(INLINED_OBJECT.IMAGE).intValue() == Integer.MAX_VALUE);
  }
  
  public boolean hasInlineBudget(INLINED_OBJECT paramINLINED_OBJECT)
  {
    return inlineCounts.get(paramINLINED_OBJECT).intValue() > 0;
  }
  
  public void consumeInline(INLINED_OBJECT paramINLINED_OBJECT)
  {
    // No floor: the count goes below 0 if this is called without hasInlineBudget.
    inlineCounts.put(paramINLINED_OBJECT, Integer.valueOf(inlineCounts.get(paramINLINED_OBJECT).intValue() - 1));
  }
  
  public boolean hasRoomFor(int paramInt)
  {
    // Strict: with exactly paramInt bytes left, this returns false.
    return remainingBytes > paramInt;
  }
  
  public void consumeBytes(int paramInt)
  {
    remainingBytes -= paramInt;
  }
  
  public boolean hasDeviceProfile()
  {
    return deviceProfile != null;
  }
  
  /**
   * Returns false only when the profile holds an unexpired entry for paramString. No-cache, a null
   * or empty key, no profile, no entry and an expired entry all return true.
   */
  public boolean isCacheable(String paramString)
  {
    if ((noCache) || (paramString == null) || (paramString.length() == 0) || (deviceProfile == null))
    {
      return true;
    }
    CacheEntry localCacheEntry = deviceProfile.getCacheEntry(paramString);
    if (localCacheEntry != null)
    {
      if (!localCacheEntry.isExpired()) {
        return false;
      }
    }
    else {
      return true;
    }
    return true;
  }
  
  /**
   * HMAC over paramArrayOfByte1 followed by paramArrayOfByte2; null without a Mac or with either
   * input null. The one Mac holds state from update to doFinal, so calls on the same instance must
   * not overlap.
   */
  public byte[] sign(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
  {
    if ((hmac == null) || (paramArrayOfByte1 == null) || (paramArrayOfByte2 == null)) {
      return null;
    }
    hmac.reset();
    hmac.update(paramArrayOfByte1);
    hmac.update(paramArrayOfByte2);
    return hmac.doFinal();
  }
  
  public static Mac createMac(DeviceProfile paramDeviceProfile)
  {
    return createMacFromKey(paramDeviceProfile != null ? paramDeviceProfile.getKeyData() : null);
  }
  
  /**
   * Any failure, such as a hex string shorter than twice the count or a bad count, yields null
   * rather than an exception. "2,0aff" gives the key bytes 10 and -1. Tokens past the second are
   * ignored.
   */
  public static Mac createMacFromKey(String paramString)
  {
    Mac localMac = null;
    try
    {
      // key data has the form "<byte count>,<hex bytes>"
      String str = MacKeyStore.lookup(paramString);
      if (str != null)
      {
        StringTokenizer localStringTokenizer = new StringTokenizer(str, ",");
        if (localStringTokenizer.countTokens() >= 2)
        {
          int i = Integer.parseInt(localStringTokenizer.nextToken());
          byte[] arrayOfByte = new byte[i];
          String localObject = localStringTokenizer.nextToken();
          for (int j = 0; j < arrayOfByte.length; j++) {
            arrayOfByte[j] = ((byte)Integer.parseInt(localObject.substring(j * 2, j * 2 + 2), 16));
          }
          localMac = Mac.getInstance("HmacSHA1");
          localMac.init(new SecretKeySpec(arrayOfByte, "HmacSHA1"));
        }
      }
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      localMac = null;
    }
    catch (InvalidKeyException localInvalidKeyException)
    {
      localMac = null;
    }
    catch (Exception localException)
    {
      localMac = null;
    }
    return localMac;
  }
  
  public long getMaxAge()
  {
    return maxAgeMillis;
  }
  
  /**
   * Returns the same 90000 and 5000 ms as LONG_MAX_AGE and SHORT_MAX_AGE; keep them in step.
   */
  public static long selectMaxAge(boolean paramBoolean)
  {
    return paramBoolean ? 90000L : 5000L;
  }
  
  /**
   * RESPONSE_SIZE_LIMIT is in KB, since the constructor multiplies it by 1024.
   */
  private static enum DEFAULT_VALUES
  {
    INLINED_IMAGE_LIMIT(7),  INLINED_SCRIPT_LIMIT(2),  INLINED_STYLESHEET_LIMIT(1),  RESPONSE_SIZE_LIMIT(128);
    
    private int limit;
    
    private DEFAULT_VALUES(int paramInt)
    {
      limit = paramInt;
    }
    
    private static int limitOf(DEFAULT_VALUES paramDEFAULT_VALUES)
    {
      return paramDEFAULT_VALUES.limit;
    }
  }
}
