/*
 * Mutable holder of the settings SslEngineHandler reads when it builds its SSLContext and
 * SSLEngine. The protocol defaults to TlsContexts.getSslProtocol(), and both manager factories
 * default to ones that return null managers.
 */
package net.rim.ssl;

import java.security.SecureRandom;

import net.rim.security.tls.TlsContexts;

/**
 * This class holds the SSL configuration used to set up an SSL engine.
 * 
 */
public class SslConfig {
    private String protocol;
    /**
     * needClientAuth starts false, and SslEngineHandler calls setNeedClientAuth only when it is
     * true.
     */
    private boolean wantClientAuth = false, needClientAuth;
    private KeyManagerFactory2 keyManagerFactory = new NullKeyManagerFactory();
    private TrustManagerFactory2 trustManagerFactory = new NullTrustManagerFactory(this);
    /**
     * Left null unless set; it is passed straight to SSLContext.init, where null lets the provider
     * pick its own random source.
     */
    private SecureRandom secureRandom;

    public SslConfig() {
        protocol = TlsContexts.getSslProtocol();
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public boolean isWantClientAuth() {
        return wantClientAuth;
    }

    public void setWantClientAuth(boolean wantClientAuth) {
        this.wantClientAuth = wantClientAuth;
    }

    public boolean isNeedClientAuth() {
        return needClientAuth;
    }

    public void setNeedClientAuth(boolean needClientAuth) {
        this.needClientAuth = needClientAuth;
    }

    public KeyManagerFactory2 getKeyManagerFactory() {
        // A null stored by the setter is replaced by a fresh null-returning factory on each call,
        // so callers never get null.
        return keyManagerFactory != null ? keyManagerFactory : new NullKeyManagerFactory();
    }

    public void setKeyManagerFactory(KeyManagerFactory2 keyManagerFactory) {
        this.keyManagerFactory = keyManagerFactory;
    }

    public void setTrustManagerFactory(TrustManagerFactory2 trustManagerFactory) {
        this.trustManagerFactory = trustManagerFactory;
    }

    public TrustManagerFactory2 getTrustManagerFactory() {
        // Same null fallback as the key manager factory, built with this config as owner.
        return trustManagerFactory != null ? trustManagerFactory : new NullTrustManagerFactory(
                this);
    }

    public SecureRandom getSecureRandom() {
        return secureRandom;
    }

    public void setSecureRandom(SecureRandom secureRandom) {
        this.secureRandom = secureRandom;
    }

}
