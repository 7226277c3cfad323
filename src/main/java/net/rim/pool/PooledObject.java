/*
 * Contract a pool relies on. Each object carries its own key string, reports whether it can still
 * be used, and releases its resources when destroyed.
 */
package net.rim.pool;

/**
 * An object kept in an {@link ObjectPool} under a key between uses.
 */
public interface PooledObject
{
    /**
     * @return the key the object is pooled under
     */
    String getKey();

    void setKey(String key);

    /**
     * @return false once the object can no longer be used; the pool then destroys it
     */
    boolean isActive();

    /**
     * Releases the object's resources.
     */
    void destroy();
}
