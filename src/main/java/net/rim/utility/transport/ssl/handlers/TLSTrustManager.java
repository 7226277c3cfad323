/*
 * Delegates every certificate check to the platform's default X509 trust manager. It adds
 * one-argument checks that derive the auth type from the leaf key, and boolean variants that turn
 * a failed check into false.
 */
package net.rim.utility.transport.ssl.handlers;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TLSTrustManager implements X509TrustManager {

  private final X509TrustManager defaultTrustManager;

  TLSTrustManager() throws NoSuchAlgorithmException, KeyStoreException
  {
    // Initialising with a null KeyStore makes the factory use the default trust store. The first
    // X509TrustManager it returns is kept, and the constructor fails if there is none.
    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    factory.init((KeyStore) null);
    X509TrustManager found = null;
    for (TrustManager manager : factory.getTrustManagers()) {
      if (manager instanceof X509TrustManager) {
        found = (X509TrustManager) manager;
        break;
      }
    }
    if (found == null) {
      throw new NoSuchAlgorithmException("No X509TrustManager available");
    }
    defaultTrustManager = found;
  }

  private static String authTypeOf(X509Certificate[] certificates)
  {
    // A null or empty chain gives UNKNOWN; otherwise the result is the leaf key algorithm, for
    // example RSA for an RSA certificate.
    if (certificates == null || certificates.length == 0) {
      return "UNKNOWN";
    }
    return certificates[0].getPublicKey().getAlgorithm();
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() 
  {
      return defaultTrustManager.getAcceptedIssuers();
  }

  public boolean isClientTrusted(X509Certificate[] certificates) 
  {
    // IllegalArgumentException is caught too, since X509TrustManager implementations throw it for
    // a null or empty chain or auth type. An empty array therefore yields false rather than an
    // exception.
    try {
      checkClientTrusted(certificates);
      return true;
    } catch (CertificateException | IllegalArgumentException e) {
      return false;
    }
  }

  public boolean isServerTrusted(X509Certificate[] certificates) 
  {
    try {
      checkServerTrusted(certificates);
      return true;
    } catch (CertificateException | IllegalArgumentException e) {
      return false;
    }
  }

  @Override
  public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException 
  {
    defaultTrustManager.checkClientTrusted(certificates, authType);
  }

  public void checkClientTrusted(X509Certificate[] certificates) throws CertificateException 
  {
    defaultTrustManager.checkClientTrusted(certificates, authTypeOf(certificates));
  }

  @Override
  public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException 
  {
    defaultTrustManager.checkServerTrusted(certificates, authType);
  }

  public void checkServerTrusted(X509Certificate[] certificates) throws CertificateException 
  {
    defaultTrustManager.checkServerTrusted(certificates, authTypeOf(certificates));
  }
}
