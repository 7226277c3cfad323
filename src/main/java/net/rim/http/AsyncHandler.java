/*
 * Adapts the per-key connection pools to the client's shared pool. Each per-key pool made in
 * HttpClient2.request uses this interceptor, so when it needs a new object it takes one from the
 * shared pool instead of opening a socket itself.
 */
package net.rim.http;

import net.rim.pool.Interceptor;
import net.rim.pool.PoolException;
import net.rim.pool.PooledObject;

class AsyncHandler implements Interceptor {

  final HttpClient2 owner;

  AsyncHandler(HttpClient2 owner) {
    this.owner = owner;
  }

  @Override
  public PooledObject create(ConnectionKey key) throws PoolException {
    // The shared pool exists only between HttpClient2.start and stop, because start creates it and
    // destroyPools sets it to null.
    return owner.connectionPool.acquire(key);
  }

}
