/*
 * Cipher modes DESedeEncrypter switches between.
 */
package net.rim.crypto.symmetric.msp;

/**
 * The DESedeEncrypter Java implementation supports ECB and CBC modes for DESede
 * encrypt and decrypt processing. It supports dynamic changes through the
 * setMode method.
 */
public enum Mode {
    CBC,
    ECB;
    
    /**
     * The name must match exactly, for example "CBC"; unknown names throw
     * IllegalArgumentException.
     */
    public static Mode fromName(String name) {
        return Enum.valueOf(Mode.class, name);
    }
}
