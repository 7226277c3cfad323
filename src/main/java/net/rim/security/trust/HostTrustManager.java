package net.rim.security.trust;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Extended trust manager that accepts the peer host name for certificate matching.
 */
public interface HostTrustManager extends X509TrustManager {

    /**
     * Decides if a peer host certificate chain is valid for the specified host.
     * 
     * @param chain The peer certificate chain.
     * @param authType The peer certificate authentication type.
     * @param host The peer host name.
     * @throws CertificateException If the chain cannot be trusted for the specified host.
     */
    public void checkServerTrustedForHost(X509Certificate[] chain, String authType, String host) throws CertificateException;
}
