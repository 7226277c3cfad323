package net.rim.shared.device.storage;

import java.io.Serializable;

import net.rim.utility.cache.CacheEntry;

/**
 * Using in the Device Storage is used to keeping an association between a device and
 * an object type.
 */
public class DeviceStorageRecord
    implements Serializable, CacheEntry
{
    private static final long serialVersionUID = 2638643528909039163L;
    private long creation;
    private long expiryTime;
    private Object data;
    private final String key;
    private final DeviceStorageRecordExpiryTask expiryTask;
    private String deviceId;

    /**
     * Constructor DeviceStorageRecord.
     *
     * @param key  key into cache.  A UUID should be used.
     * @param data data to be kept within the cache.
     */
    public DeviceStorageRecord(String key, Object data)
    {
        this(calculateDefaultExpiry(), key, data);
    }

    /**
     * DeviceStorageRecord used to create a cache entry.  Normally, a publicly
     * known key should be avoided (and this is normally used for transient resources).
     *
     * @param expiryTime expiration date for this cache record.
     * @param key        key into cache.  A UUID should be used.
     * @param data       data to be kept within the cache.
     */
    public DeviceStorageRecord(long expiryTime, String key, Object data)
    {
        this(expiryTime, key, data, null);
    }

    public DeviceStorageRecord(long expiryTime,
                               String key,
                               Object data,
                               DeviceStorageRecordExpiryTask expiryTask)
    {
        this.key = key;
        this.creation = System.currentTimeMillis();
        // Compared against System.currentTimeMillis() on read, so this is an absolute time in
        // milliseconds, not a duration.
        this.expiryTime = expiryTime;
        this.data = data;
        this.expiryTask = expiryTask;
    }

    public void setDeviceId(String id)
    {
        this.deviceId = id;
    }

    public Object getData()
    {
        return data;
    }

    public String getKey()
    {
        return key;
    }

    /**
     * Changing the data leaves the expiry time alone.
     */
    public void setData(Object data)
    {
        this.data = data;
    }

    /**
     * @see net.rim.utility.cache.CacheEntry#getExpiredTime()
     */
    public long getExpiredTime()
    {
        return expiryTime;
    }

    /**
     * @see net.rim.utility.cache.CacheEntry#getStartedTime()
     */
    public long getStartedTime()
    {
        return creation;
    }

    /**
     * @see net.rim.utility.cache.CacheEntry#setExpiredTime(long)
     */
    public void setExpiredTime(long expiryTime)
    {
        this.expiryTime = expiryTime;
    }

    /**
     * @see net.rim.utility.cache.CacheEntry#setStartedTime(long)
     */
    public void setStartedTime(long startedTime)
    {
        this.creation = startedTime;
    }

    /**
     * The expiry task runs only when the record has a device id, which DeviceStorageCore.add sets.
     * Exceptions are swallowed, so a failing task cannot break the read or sweep that expired the
     * record.
     */
    public void onExpiredEvent(String keyExpired)
    {
        try
        {
            if (deviceId != null && expiryTask != null)
            {
                expiryTask.run(deviceId, this);
            }
        }
        catch (Throwable t)
        {
            //silently discard exceptions
        }

    }

    /**
     * Absolute expiry, capped to avoid overflow. With expiryMillis of Long.MAX_VALUE the result is
     * Long.MAX_VALUE; with 3,600,000 and a base of 1,000 it is 3,601,000.
     */
    private static long calculateDefaultExpiry()
    {
        long base = System.currentTimeMillis();
        long value =
                ((Long.MAX_VALUE - base) < DeviceStorage.expiryMillis)
                    ? Long.MAX_VALUE
                    : base + DeviceStorage.expiryMillis;
        return value;
    }

    //delegates to the String variant
    public void onExpiredEvent(Object key)
    {
        onExpiredEvent((String) key);
    }
}
