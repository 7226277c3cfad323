/*
 * Holds one pooled value with its key and creation time, and judges expiry against the owning
 * map's ttl.
 */
package net.rim.pool;

class PoolEntry
{
    private final Object key;
    private final Object _value;
    private final long createdAt;

    /** The owner map - used for access to the ttl time */
    final BoundedExpiringMap owner;

    public PoolEntry(BoundedExpiringMap map, Object key, Object value)
    {
        owner = map;
        this.key = key;
        _value = value;
        createdAt = System.currentTimeMillis();
    }

    public Object getKey()
    {
        return key;
    }

    public Object getValue()
    {
        return _value;
    }

    public boolean isExpired(long time)
    {
        // With createdAt 1000 and ttl 500, time 1500 is still live; only 1501 or later expires.
        return time > createdAt + owner.ttlMillis;
    }
}
