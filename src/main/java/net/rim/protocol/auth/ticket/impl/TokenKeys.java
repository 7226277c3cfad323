package net.rim.protocol.auth.ticket.impl;

import java.security.KeyStore;

import net.rim.protocol.keynego.crypto.KeySet;
import net.rim.protocol.keynego.crypto.KeySetFactory;
import net.rim.protocol.keynego.crypto.impl.DefaultKeySetFactory;
import net.rim.protocol.keynego.crypto.impl.engine.CryptoEngine;

/**
 * Wraps one KeySet; each factory method builds its own CryptoEngine and DefaultKeySetFactory.
 */
class TokenKeys {
    private static final int SECRET_LENGTH = 32;
    
    private final KeySet keys;
    
    /**
     * Creates a new set of keys using encryption keys from the specified key store.
     * 
     * @param store
     *            The key store.
     * @param alias
     *            The key alias.
     * @param password
     *            The key password.
     * @return The keys.
     */
    static TokenKeys fromKeyStore(KeyStore store,
            String alias, String password) {
        CryptoEngine rh = new CryptoEngine();
        KeySetFactory nego = new DefaultKeySetFactory(rh);
        KeySet keys = nego.fromKeyStore(store, alias, password);
        return new TokenKeys(keys);
    }
    
    
    /**
     * Creates a new set of keys using encryption keys created from the specified
     * secret data.
     *
     * @param secret
     *            The secret data.
     * @param iv
     *            The initialization vector.
     * @return The keys.
     */
    static TokenKeys fromSecrets(byte[] secret, byte[] iv) {
        CryptoEngine rh = new CryptoEngine();
        KeySetFactory nego = new DefaultKeySetFactory(rh);
        KeySet keys = nego.fromSecrets(secret, iv);
        return new TokenKeys(keys);
    }

    /**
     * Creates a new set of keys using encryption key(s) read from an opaque
     * byte array.
     *
     * @param key
     *            The raw key bytes.
     * @return The keys.
     */
    static TokenKeys fromRawKey(byte[] key) {
        CryptoEngine rh = new CryptoEngine();
        KeySetFactory nego = new DefaultKeySetFactory(rh);
        KeySet keys = nego.fromRawKey(key);
        return new TokenKeys(keys);
    }

    TokenKeys(KeySet keys) {
        this.keys = keys;
    }

    public byte[] getSecret()  {
        // Called once per issued token; 32 matches the secret length TokenImpl.buildEncoded
        // checks.
        return keys.generateSecret(SECRET_LENGTH);
    }
  
    public KeySet getKeyHolder() {
        // The same KeySet supplies the IV, the HMAC and the encryption.
        return keys;
    }
    
}
