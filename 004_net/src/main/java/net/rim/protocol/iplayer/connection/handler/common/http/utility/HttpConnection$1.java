/*
 * Wraps the platform's default X509 trust manager and forwards every chain check to it, filling in
 * an auth type when the caller gives none. The constructor looks the manager up once from the
 * default TrustManagerFactory initialized with a null key store, which makes the factory use the
 * platform's default certificate store. The one-argument check methods pass null as the auth type,
 * and isClientTrusted and isServerTrusted turn a thrown exception into false.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class HttpConnection$1 implements X509TrustManager {

    private final X509TrustManager defaultTrustManager;

    HttpConnection$1() throws CertificateException {
        defaultTrustManager = findDefaultTrustManager();
    }

    /**
     * Returns the first X509TrustManager the factory offers; a factory failure is rethrown as
     * CertificateException, so the constructor declares only that type.
     */
    private static X509TrustManager findDefaultTrustManager() throws CertificateException {
        TrustManager[] managers;
        try {
            TrustManagerFactory factory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            managers = factory.getTrustManagers();
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e.toString());
        }
        for (int i = 0; i < managers.length; i++) {
            if (managers[i] instanceof X509TrustManager) {
                return (X509TrustManager) managers[i];
            }
        }
        throw new CertificateException("No X509TrustManager available");
    }

    /**
     * Picks the auth type handed to the delegate: a nonempty caller value wins, an empty or null
     * chain gives UNKNOWN, and otherwise the leaf key's algorithm is used, e.g. an RSA key gives
     * RSA and an EC key gives ECDHE_ECDSA.
     */
    private static String resolveAuthType(X509Certificate[] cert, String authType) {
        if (authType != null && authType.length() > 0) {
            return authType;
        }
        if (cert == null || cert.length == 0) {
            return "UNKNOWN";
        }
        String algorithm = cert[0].getPublicKey().getAlgorithm();
        if ("EC".equals(algorithm)) {
            return "ECDHE_ECDSA";
        }
        return algorithm;
    }

    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }

    /**
     * IllegalArgumentException is caught as well, since the standard trust manager raises it for a
     * null or empty chain or auth type.
     */
    public boolean isClientTrusted(X509Certificate[] cert) {
        try {
            checkClientTrusted(cert);
            return true;
        } catch (CertificateException e) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public boolean isServerTrusted(X509Certificate[] cert) {
        try {
            checkServerTrusted(cert);
            return true;
        } catch (CertificateException e) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public void checkClientTrusted(X509Certificate[] cert, String authType) throws java.security.cert.CertificateException {
        defaultTrustManager.checkClientTrusted(cert, resolveAuthType(cert, authType));
    }

    public void checkClientTrusted(X509Certificate[] cert) throws java.security.cert.CertificateException {
        checkClientTrusted(cert, null);

    }

    public void checkServerTrusted(X509Certificate[] cert, String authType) throws java.security.cert.CertificateException {
        defaultTrustManager.checkServerTrusted(cert, resolveAuthType(cert, authType));
    }

    public void checkServerTrusted(X509Certificate[] cert) throws java.security.cert.CertificateException {
        checkServerTrusted(cert, null);

    }
}
