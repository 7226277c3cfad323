/*
 * Factory hook that builds a new pooled object for a connection key, or fails with PoolException.
 */
package net.rim.pool;

import net.rim.http.ConnectionKey;

/**
 * Creates the object an {@link ObjectPool} hands out when it has none pooled for the key.
 */
public interface Interceptor
{
    PooledObject create(ConnectionKey key) throws PoolException;
}
