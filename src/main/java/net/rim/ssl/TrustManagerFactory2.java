package net.rim.ssl;

import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;

/**
 * This interface acts to provide a simpler alternative to key and trust managers.
 * Implementers should return the trust manager that should be installed in the TLS context's
 * {@link javax.net.ssl.SSLContext#init(javax.net.ssl.KeyManager[], javax.net.ssl.TrustManager[], java.security.SecureRandom) init method}.
 *
 */
public interface TrustManagerFactory2 {
    /**
     * Return a trust manager that the {@link net.rim.ssl.SslEngineHandler} should use.
     * @param host The host with which the secure connection is being established
     * @param port The port to which the secure connection is being made
     * @param verifyPeer Whether peer verification should be employed
     * @return The correctly-initialized trust manager; null, if none should be installed
     */
    public TrustManager createTrustManager(String host, int port, boolean verifyPeer) throws SSLException;
}
