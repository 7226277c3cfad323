package net.rim.pool;

import java.util.Iterator;
import java.util.Set;

import net.rim.transport.ChannelStats;
import net.rim.http.ConnectionKey;

/**
 * <p>This class is responsible for managing the transport connection pools. Connections are maintained using key-based
 * routing and locating.</p>
 * <p>This class provides a non-blocking version of resource management such that if a resource is requested, one is
 * always returned, being created if no pooled one is available.</p>
 */

public class ObjectPool
{
    private final Interceptor interceptor;
    private final BoundedExpiringMap cache;
    private boolean destroyed;

    public ObjectPool(int maxPoolSize, int maxPerHostPool, long timeToLiveMillis, Interceptor iceptor)
    {
        interceptor = iceptor;
        cache = new BoundedExpiringMap(maxPoolSize, maxPerHostPool, timeToLiveMillis);
        destroyed = false;
    }

    /**
     * Acquire a connection to use, using the identity key. If a connection is available in the cache, but is determined
     * to be inactive, then we destroy it and look for another one. Once we run out of connections (or if we just do not
     * attempt to reclaim one), we then create one and return it.
     * @param connectionKey The identity key of the connection
     * @return A connection which can cope with the supplied identity
     * @throws PoolException If there is a problem getting the connection.
     */
    public PooledObject acquire(ConnectionKey connectionKey) throws PoolException
    {
        // acquire is not synchronized. Each cache.remove() call is atomic on its own under the
        // map's lock.
        PooledObject connection = null;

        // If we have re-use enabled, then attempt to find
        // a suitable pooled object
        if (connectionKey.reuse) {
            // Get a connection from the cache. If the connection
            // is inactive, destroy it, and keep on looping.

            while (true) {
                // Each pass takes the oldest pooled connection for the key. Inactive ones are
                // destroyed. The loop ends when the key has none left or a live one is found.
                connection = (PooledObject)cache.remove(connectionKey.key);
                if (connection == null || connection.isActive()) {
                    break;
                }
                connection.destroy();
            }

        }

        // If we do not have an identity match, then create a
        // new connection
        if (connection == null) {
            // New connections are tagged with the key, so release() files them under the same key.
            // Reused connections keep the key they already carry.
            connection = interceptor.create(connectionKey);
            // Tag it so we know what to do with it
            connection.setKey(connectionKey.key);
        }

        // If we're instrumenting our code, then update connection stats
        // if we've reused a connection.
        else if (ChannelStats.active) {
            // Only reuse is counted here. Freshly created connections are not.
            ChannelStats.incrementChannelsBorrowed();
        }

        return connection;
    }

    /**
     * Release a used connection. First check if we can cache the connection for future use.
     * If we can, we just give it back to the pool and if all else fails, then we call the
     * pooled object's destroy method.
     * @param connection The connection to tidy up.
     */
    synchronized public void release(PooledObject connection)
    {
        if (connection == null) {
            return;
        }

        // After destroy(), released connections are destroyed instead of pooled, so nothing
        // re-enters the emptied pool. This works because release() and destroy() share this
        // object's lock.
        if (!connection.isActive() || destroyed) {
            connection.destroy();
        }

        else {
            try {
                String key = connection.getKey();
                // Throws PoolFullException when the total or the per-key limit is reached. The
                // connection is then destroyed rather than leaked.
                cache.put(key, connection);

                // If we're INstrumenting the code, then increment the number of
                // channels returned to the pool.
                if (ChannelStats.active) {
                    ChannelStats.incrementChannelsReturned();
                }
            }
            catch (PoolFullException pfe) {
                // If we could not insert the connection object into the cache, then we should close
                // the socket.
                connection.destroy();
            }
        }
    }


    /**
     * Called when we are destroying the transport. We'll tell all connections they
     * are for the chop.
     */
    synchronized public void destroy()
    {
        // Mark as destroyed, so that ANY existing calls to release()
        // don't add more connections into the pool.
        destroyed = true;

        // Destroy all the entries in the cache
        Set objectsToDestroy = cache.removeAll();

        // Destroy all the objects
        Iterator iter = objectsToDestroy.iterator();
        while (iter.hasNext()) {
            PooledObject poolObject = (PooledObject)iter.next();
            poolObject.destroy();
        }
    }

    /** Maintain this object pool. */
    public void maintain()
    {
        // Expired connections are taken out under the map's lock, then destroyed afterwards, so
        // destroy() calls do not hold up other pool users.
        long time = System.currentTimeMillis();
        Set objects = cache.removeExpired(time);

        Iterator iter = objects.iterator();
        while (iter.hasNext()) {
            PooledObject object = (PooledObject)iter.next();
            object.destroy();
        }
    }
}
