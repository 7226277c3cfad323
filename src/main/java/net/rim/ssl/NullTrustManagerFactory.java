/*
 * Trust manager factory that returns null for any host, port or verification flag.
 */
package net.rim.ssl;

import javax.net.ssl.TrustManager;

class NullTrustManagerFactory implements TrustManagerFactory2 {
    final SslConfig owner;
    NullTrustManagerFactory(SslConfig owner) {
        this.owner = owner;
    }
    public TrustManager createTrustManager(String host, int port, boolean verifyPeer) {
        return null;
    }
}
