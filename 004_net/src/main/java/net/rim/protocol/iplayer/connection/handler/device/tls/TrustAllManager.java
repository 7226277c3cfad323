/*
 * Implements X509TrustManager so that every check and validate method returns normally for any
 * chain and auth type, and both trust queries answer true. It holds no state, so its calls can
 * come in any order and do not affect one another.
 */
package net.rim.protocol.iplayer.connection.handler.device.tls;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

// Accepts every certificate chain without validating it.
class TrustAllManager
  implements X509TrustManager
{
  public X509Certificate[] getAcceptedIssuers()
  {
    // Returns a new empty array on each call, so no issuer is advertised and no caller shares an
    // array with another.
    return new X509Certificate[0];
  }

  public boolean isIssuerTrusted(X509Certificate[] chain)
  {
    return true;
  }

  public boolean isChainTrusted(X509Certificate[] chain)
  {
    return true;
  }

  public void checkClientTrusted(X509Certificate[] chain, String authType)
    throws CertificateException
  {
  }

  public void validateClientChain(X509Certificate[] chain)
    throws CertificateException
  {
  }

  public void checkServerTrusted(X509Certificate[] chain, String authType)
    throws CertificateException
  {
  }

  public void validateServerChain(X509Certificate[] chain)
    throws CertificateException
  {
  }
}
