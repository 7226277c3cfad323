/*
 * Delegates every certificate check to the first X509TrustManager from a default-algorithm
 * TrustManagerFactory. authTypeOf runs first: it rejects null or empty chains and, when no auth
 * type is given, takes the leaf certificate's public key algorithm. The check methods throw
 * CertificateException on failure. The accept methods turn those checks into booleans.
 */
package net.rim.ippp.impl.core.http.filter.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that checks certificate chains against the platform's default trust store.
 */
public class TrustAllManager implements X509TrustManager {

  /**
   * Set once in the constructor and shared by all checks and by getAcceptedIssuers.
   */
  private final X509TrustManager platformTrustManager;

  public TrustAllManager() {
    this.platformTrustManager = loadPlatformTrustManager();
  }

  /**
   * Scans the factory's managers in array order and returns the first X509 one. It throws
   * IllegalStateException when there is none or the factory fails, so construction fails instead
   * of leaving the field null.
   */
  private static X509TrustManager loadPlatformTrustManager() {
    try {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes JSSE's default factory use the platform's default trust store.
      tmf.init((KeyStore) null);
      for (TrustManager tm : tmf.getTrustManagers()) {
        if (tm instanceof X509TrustManager) {
          return (X509TrustManager) tm;
        }
      }
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("No default X509 trust manager available", e);
    }
    throw new IllegalStateException("No default X509 trust manager available");
  }

  /**
   * Example: a chain whose leaf has an RSA key, checked with a null or empty authType, is checked
   * as "RSA".
   */
  private static String authTypeOf(X509Certificate[] chain, String authType) throws CertificateException {
    if (chain == null || chain.length == 0) {
      throw new CertificateException("Empty certificate chain");
    }
    if (authType == null || authType.length() == 0) {
      return chain[0].getPublicKey().getAlgorithm();
    }
    return authType;
  }

  public java.security.cert.X509Certificate[] getAcceptedIssuers() {
    return platformTrustManager.getAcceptedIssuers();
  }

  /**
   * Both exceptions become false, so callers get only yes or no and no reason.
   */
  public boolean acceptClientChain(X509Certificate[] chain) {
    try {
      checkClientChain(chain);
      return true;
    } catch (CertificateException e) {
      return false;
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  public boolean acceptServerChain(X509Certificate[] chain) {
    try {
      checkServerChain(chain);
      return true;
    } catch (CertificateException e) {
      return false;
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    platformTrustManager.checkClientTrusted(chain, authTypeOf(chain, authType));
  }

  /**
   * Passing null makes authTypeOf derive the type from the leaf key.
   */
  public void checkClientChain(X509Certificate[] chain) throws CertificateException {
    checkClientTrusted(chain, null);
  }

  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    platformTrustManager.checkServerTrusted(chain, authTypeOf(chain, authType));
  }

  public void checkServerChain(X509Certificate[] chain) throws CertificateException {
    checkServerTrusted(chain, null);
  }
}
