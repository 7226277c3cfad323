/*
 * Carries the peer certificate chain, host, port and a hostname-mismatch flag along with a fixed
 * message. A handler that receives it through onError can report why the TLS peer was rejected.
 */
package net.rim.tls;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;

public class CertificateValidationException extends SSLException
{
   private X509Certificate[] certificates;
   private String host;
   private int _port;
   private boolean hostnameMismatch;
   /**
    * Defaults hostnameMismatch to false.
    */
   public CertificateValidationException(X509Certificate[] certificates, String host, int port)
   {
      this(certificates, host, port, false);
   }

   public CertificateValidationException(X509Certificate[] certificates, String host, int port, boolean hostnameMismatch)
   {
      super("Peer certificate chain validation failure");
      this.certificates = certificates;
      this.host = host;
      this._port = port;
      this.hostnameMismatch = hostnameMismatch;
   }

   /**
    * Returns the array given to the constructor, not a copy.
    */
   public X509Certificate[] getCertificates()
   {
      return certificates;
   }

   public String getHost()
   {
      return host;
   }

   public int getPort()
   {
      return _port;
   }

   public boolean isHostnameMismatch()
   {
      return hostnameMismatch;
   }
}
