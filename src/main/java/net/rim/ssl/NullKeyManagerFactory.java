/*
 * Key manager factory that always returns null, so no key manager is installed.
 */
package net.rim.ssl;

import javax.net.ssl.KeyManager;

class NullKeyManagerFactory implements KeyManagerFactory2 {
    public KeyManager createKeyManager(String host, int port) {
        return null;
    }
}
