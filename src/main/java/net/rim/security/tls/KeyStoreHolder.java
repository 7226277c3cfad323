/*
 * Pairs a loaded KeyStore with its password so TlsContexts can return both from one keystore load;
 * the fields are set once and returned as stored, and the password array is not copied.
 */
package net.rim.security.tls;

import java.security.KeyStore;

/**
 * Utility to hold a keystore and its password together.
 */
class KeyStoreHolder {
  private final KeyStore  keyStore;
  private final transient char[] keyStorePassword;

  KeyStoreHolder(KeyStore keyStore, char[] keyStorePassword)
  {
    this.keyStore = keyStore;
    this.keyStorePassword = keyStorePassword;
  }

  /**
   * Gets the key store.
   * @return key store.
   */
  KeyStore getKeyStore()
  {
    return keyStore;
  }

  /**
   * Gets the password for the key store.
   * @return key store password.
   */
  char[] getKeyStorePassword()
  {
    return keyStorePassword;
  }
}
