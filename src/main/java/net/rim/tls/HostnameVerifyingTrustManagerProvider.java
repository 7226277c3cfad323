/*
 * Supplies a new HostnameVerifyingTrustManager bound to the connection's host; the port is not
 * used.
 */
package net.rim.tls;

import javax.net.ssl.TrustManager;

class HostnameVerifyingTrustManagerProvider implements TrustManagerProvider
{
   @Override
   public TrustManager createTrustManager(String host, int port)
   {
      try
      {
         return new HostnameVerifyingTrustManager(host);
      }
      catch (Exception e)
      {
         // Any construction failure yields null, which SslEngineWrapper passes on as no trust
         // managers.
         return null;
      }
   }
}
