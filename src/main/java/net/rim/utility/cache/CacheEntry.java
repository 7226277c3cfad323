package net.rim.utility.cache;

/**
 * A value of an {@link ExpiringCache}: it knows when it was stored and when it expires, and is told
 * when the cache drops it on expiry.
 */
public interface CacheEntry {

    /**
     * @return the time, in milliseconds since the epoch, after which the entry is expired
     */
    long getExpiredTime();

    void setExpiredTime(long expiredTime);

    /**
     * @return the time, in milliseconds since the epoch, the entry was created
     */
    long getStartedTime();

    void setStartedTime(long startedTime);

    /**
     * Called once the cache has removed the expired entry stored under the given key.
     */
    void onExpiredEvent(Object key);
}
