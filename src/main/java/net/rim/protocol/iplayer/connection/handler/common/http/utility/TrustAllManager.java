/*
 * Delegates X.509 trust decisions to the platform's default trust manager. Each instance loads
 * that manager once, through loadDefaultTrustManager, which initializes the default
 * TrustManagerFactory with a null KeyStore and keeps its first X509TrustManager. Every check and
 * is-trusted method goes through verify. The boolean methods turn a CertificateException into
 * false, while checkServerTrusted and checkClientTrusted rethrow it undeclared via sneakyThrow. If
 * no default manager could be loaded, verify rejects every chain.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Verifies certificates against the platform's default trust store.
 *
 */
final class TrustAllManager implements X509TrustManager {

    /**
     * Null when loading failed; verify and getAcceptedIssuers both test for that case.
     */
    private final X509TrustManager defaultTrustManager = loadDefaultTrustManager();

    /**
     * Tells whether the server is to be trusted.
     * @return true if the chain is accepted by the default trust manager
     */
    public boolean isServerTrusted(X509Certificate[] chain) {
        try {
            // A null authType here makes verify substitute its placeholder type.
            verify(chain, null, true);
            return true;
        } catch (CertificateException e) {
            return false;
        }
    }

    /**
     * Tells whether the client is to be trusted.
     * @return true if the chain is accepted by the default trust manager
     */
    public boolean isClientTrusted(X509Certificate[] chain) {
        try {
            verify(chain, null, false);
            return true;
        } catch (CertificateException e) {
            return false;
        }
    }

    /**
     * Checks the server certificate chain with the default trust manager
     */
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        try {
            verify(chain, authType, true);
        } catch (CertificateException e) {
            // Throws the CertificateException itself; these overrides do not declare it, so
            // sneakyThrow is needed to pass it on.
            throw TrustAllManager.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Checks the client certificate chain with the default trust manager
     */
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        try {
            verify(chain, authType, false);
        } catch (CertificateException e) {
            throw TrustAllManager.<RuntimeException>sneakyThrow(e);
        }
    }

    private void verify(X509Certificate[] chain, String authType, boolean server) throws CertificateException {
        if (defaultTrustManager == null) {
            throw new CertificateException("No default X509TrustManager available");
        }
        // A null auth type is replaced by a fixed placeholder because X509TrustManager rejects a
        // null authType.
        String type = (authType == null) ? "UNKNOWN" : authType;
        if (server) {
            defaultTrustManager.checkServerTrusted(chain, type);
        } else {
            defaultTrustManager.checkClientTrusted(chain, type);
        }
    }

    private static X509TrustManager loadDefaultTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust material.
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
        }
        // A lookup or init failure, or no X509TrustManager among the results, leaves the field
        // null instead of failing construction.
        return null;
    }

    /**
     * Rethrows the given throwable without declaring checked exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Convenience forms with no auth type; they throw the same undeclared CertificateException.
     */
    public void checkClientChain(final X509Certificate[] chain) {
        checkClientTrusted(chain, null);
    }

    public void checkServerChain(final X509Certificate[] chain) {
        checkServerTrusted(chain, null);
    }

    /**
     * Returns the issuers accepted by the default trust manager
     */
    public X509Certificate[] getAcceptedIssuers() {
        if (defaultTrustManager == null) {
            // Returns an empty array, never null, when no default manager is available.
            return new X509Certificate[0];
        }
        return defaultTrustManager.getAcceptedIssuers();
    }

}
