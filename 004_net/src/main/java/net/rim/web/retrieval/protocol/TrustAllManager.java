/*
 * Trust manager whose void checks all return without throwing and whose boolean checks always
 * return true, so every certificate chain passes. The one-argument check methods forward to the
 * two-argument ones with a null auth type.
 */
package net.rim.web.retrieval.protocol;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
    
    public TrustAllManager() {}
    
    public void checkClientTrusted(X509Certificate[] certificates) throws CertificateException {
        checkClientTrusted(certificates, null);
    }
    
    public void checkServerTrusted(X509Certificate[] certificates) throws CertificateException {
        checkServerTrusted(certificates, null);
    }
    
    public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
    }

    public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
    }
    
    public boolean isClientTrusted(X509Certificate[] certificates) {
        return true;
    }

    public boolean isServerTrusted(X509Certificate[] certificates) {
        return true;
    }

    /**
     * Returns a new empty array on each call rather than null, so no issuers are advertised.
     */
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
    
}
