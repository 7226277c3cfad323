/*
 * Hands out a new TrustAllTrustManager per connection, ignoring host and port.
 */
package net.rim.tls;

import javax.net.ssl.TrustManager;

class TrustAllTrustManagerProvider implements TrustManagerProvider
{
   @Override
   public TrustManager createTrustManager(String host, int port)
   {
      return new TrustAllTrustManager();
   }
}
