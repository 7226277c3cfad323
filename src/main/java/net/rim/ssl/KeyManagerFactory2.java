package net.rim.ssl;

import javax.net.ssl.KeyManager;

/**
 * This interface acts to provide a simpler alternative to key and trust managers.
 * Implementers should return the key manager that should be installed in the TLS context's
 * {@link javax.net.ssl.SSLContext#init(javax.net.ssl.KeyManager[], javax.net.ssl.TrustManager[], java.security.SecureRandom) init method}
 *
 */
public interface KeyManagerFactory2 {
    /**
     * Return a key manager that the {@link net.rim.ssl.SslEngineHandler} should use.
     * @param host The host with which the secure connection is being established
     * @param port The port to which the secure connection is being made
     * @return The correctly-initialized key manager; null, if none should be installed
     */
    public KeyManager createKeyManager(String host, int port);
}
