/*
 * Implements the X509TrustManager contract so that every certificate check returns normally
 * without looking at the chain, the auth type or any issuer. Every boolean trust query answers
 * true, and the list of accepted issuers is empty.
 */
package net.rim.protocol.iplayer.connection.handler.device.tls;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TLSTrustManager implements X509TrustManager {

    public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
    }

    public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
    }

    public X509Certificate[] getAcceptedIssuers() {
	// Returns a new zero-length array rather than null, so callers that iterate the accepted
	// issuers see no entries.
	return new X509Certificate[0];
    }

    /**
     * These boolean queries and the single-argument check methods are extra overloads beyond
     * X509TrustManager. They return true or return normally for any input, including null.
     */
    public boolean isClientTrusted(X509Certificate[] certificates) {
	return true;
    }

    public boolean isServerTrusted(X509Certificate[] certificates) {
	return true;
    }

    public void checkClientTrusted(X509Certificate[] certificates) throws CertificateException {
    }

    public void checkServerTrusted(X509Certificate[] certificates) throws CertificateException {
    }

}
