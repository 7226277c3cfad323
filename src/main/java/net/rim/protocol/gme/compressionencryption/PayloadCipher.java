package net.rim.protocol.gme.compressionencryption;

/**
 * Encrypts and decrypts payload data.
 */
public interface PayloadCipher
{
    /**
     * Decrypts payload data.
     *
     * @param host
     *            the host data associated with this payload
     * @param data
     *            the data to be decrypted
     * @return the decrypted data
     */
    public byte[] decrypt(byte[] host, byte[] data);

    /**
     * Encrypts payload data.
     *
     * @param host
     *            the host data associated with this payload
     * @param data
     *            the data to be encrypted
     * @return the encrypted data
     */
    public byte[] encrypt(byte[] host, byte[] data);

    /**
     * Retrieves the payload cipher identifier.
     *
     * @return identifier for this cipher
     */
    public String getID();

    /**
     * Determines if this PayloadCipher does encrypt.
     *
     * @return true if this cipher does encrypt
     */
    public boolean isEncrypted();
}
