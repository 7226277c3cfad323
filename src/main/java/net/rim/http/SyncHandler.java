/*
 * Interceptor of the shared pool. It opens a new connection through HttpClient2.execute and wraps
 * each checked exception from execute in a PoolException.
 */
package net.rim.http;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import net.rim.transport2.TransportException;
import net.rim.pool.Interceptor;
import net.rim.pool.PoolException;
import net.rim.pool.PooledObject;

class SyncHandler implements Interceptor {

  final HttpClient2 owner;

  SyncHandler(HttpClient2 owner) {
    this.owner = owner;
  }

  @Override
  public PooledObject create(ConnectionKey key) throws PoolException {
    try {
      // execute returns null when the key carries no URL.
      return owner.execute(key);
    } catch (IOException ex) {
      // SSLException is a subclass of IOException, so SSL setup failures are wrapped here as well.
      throw new PoolException(ex);
    } catch (NoSuchAlgorithmException ex) {
      throw new PoolException(ex);
    } catch (KeyManagementException ex) {
      throw new PoolException(ex);
    }
  }

}
