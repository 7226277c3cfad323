package net.rim.shared.device.storage;

import java.io.Serializable;

import net.rim.utility.cache.CacheEntry;

/**
 * This class represents a device storage record for device cache in a {@link DeviceStorage}. The record can have an expiry time
 * and a task run when it expires.
 */
public class DeviceStorageRecord implements Serializable, CacheEntry
{
    /**
     * Keep this value unchanged so that previously serialized records can still be read.
     */
    private static final long serialVersionUID = 2638643528909039163L;

    /**
     * The created time, used to calculate the time to live
     */
    private long creation;

    /**
     * The expired time, used to calculate the time to live
     */
    private long expiredTime;

    /**
     * The device storage data object.
     */
    private Object data;

    /**
     * The unique key to index the record
     */
    private final String key;

    /**
     * The task run when the record expires.
     */
    private final DeviceStorageRecordExpiryTask expiryTask;

    /**
     * optional deviceId set on the add method through the DeviceStorageCore
     */
    private String deviceId;

    /**
     * Constructor
     * 
     * @param key
     *            the data object key to map the cached data
     * @param data
     *            the cached data
     */
    public DeviceStorageRecord(final String key, final Object data)
    {
        // The expiry is fixed when the record is built. In relay mode with the default 1 hour, and
        // now at 1,000, it is 3,601,000.
        this(calculateDefaultExpiry(), key, data);
    }

    /**
     * Constructor
     * 
     * @param expiredTime
     *            the time to expire
     * @param key
     *            the data object key to map the cached data
     * @param data
     *            the cached data
     */
    public DeviceStorageRecord(final long expiredTime, final String key, final Object data)
    {
        this(expiredTime, key, data, null);
    }

    /**
     * Constructor
     * 
     * @param expiredTime
     *            the time to expire
     * @param key
     *            the data object key to map the cached data
     * @param data
     *            the cached data
     * @param expiryTask
     *            the task associated with this cached data.
     */
    public DeviceStorageRecord(
        final long expiredTime,
        final String key,
        final Object data,
        final DeviceStorageRecordExpiryTask expiryTask)
    {
        this.key = key;
        // Creation is always the construction time, whatever expiry is passed in.
        this.creation = System.currentTimeMillis();
        this.expiredTime = expiredTime;
        this.data = data;
        this.expiryTask = expiryTask;
    }

    /**
     * @param deviceId
     *            the deviceId associated with the record
     */
    public void setDeviceId(final String deviceId)
    {
        this.deviceId = deviceId;
    }

    /**
     * @return the cached object
     */
    public Object getData()
    {
        return data;
    }

    /**
     * @return the cached object data record key
     */
    public String getKey()
    {
        return key;
    }

    /**
     * Set the data object associated with this storage record.
     * 
     * @param data
     *            the data object.
     */
    public void setData(final Object data)
    {
        this.data = data;
    }

    /**
     * @return the expired time
     */
    public long getExpiredTime()
    {
        return expiredTime;
    }

    /**
     * @return the creation time
     */
    public long getStartedTime()
    {
        return creation;
    }

    /**
     * Set the time to expire.
     * 
     * @param expiredTime
     *            time to expire.
     */
    public void setExpiredTime(final long expiredTime)
    {
        this.expiredTime = expiredTime;
    }

    /**
     * Set the creation time.
     * 
     * @param creation
     *            creation time.
     */
    public void setStartedTime(final long creation)
    {
        this.creation = creation;
    }

    /**
     * This method gets invoked when {@link DeviceStorage#get(String)} is invoked for an expired record.
     * 
     * @param key
     *            expired cached data record key
     */
    public void onExpiredEvent(final String key)
    {
        // Exceptions from the task are swallowed, so the caller removing the expired record is not
        // interrupted.
        try
        {
            // The task runs only if the record was given one and was added to a DeviceStorageCore,
            // which sets deviceId. EphemeralDeviceStorage never sets the id.
            if (deviceId != null && expiryTask != null)
            {
                expiryTask.run(deviceId, this);
            }
        }
        catch (final Throwable e)
        {
        }
    }

    /**
     * This method gets invoked when the cache expires the record.
     * 
     * @param key
     *            expired cached data record key
     */
    public void onExpiredEvent(Object key)
    {
        // The cast relies on the cache being keyed by record keys, which are Strings.
        onExpiredEvent((String)key);
    }

    /**
     * Computes the default record expiry from DeviceStorage.defaultExpiryMillis, capped at Long.MAX_VALUE.
     * 
     * @return the record expiry millis based on the current system time
     */
    private static long calculateDefaultExpiry()
    {
        final long now = System.currentTimeMillis();
        // Guards against overflow. If now + defaultExpiryMillis would pass Long.MAX_VALUE, as with
        // the non-relay value Long.MAX_VALUE, the expiry becomes Long.MAX_VALUE instead of
        // wrapping to a negative time.
        final long key_expiry =
            Long.MAX_VALUE - now < DeviceStorage.defaultExpiryMillis ? Long.MAX_VALUE : now + DeviceStorage.defaultExpiryMillis;

        return key_expiry;
    }
}
