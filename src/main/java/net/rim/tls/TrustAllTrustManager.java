/*
 * Trust manager whose check methods return without throwing, so every client and server chain is
 * accepted, and which lists no accepted issuers.
 */
package net.rim.tls;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class TrustAllTrustManager implements X509TrustManager
{
   /**
    * Shared empty array returned by getAcceptedIssuers.
    */
   private static final X509Certificate[] NO_CERTIFICATES = new X509Certificate[0];

   @Override
   public void checkClientTrusted(X509Certificate[] x509Certificates, String s)
   {
   }

   @Override
   public void checkServerTrusted(X509Certificate[] x509Certificates, String s)
   {
   }

   @Override
   public X509Certificate[] getAcceptedIssuers()
   {
      return NO_CERTIFICATES;
   }
}
