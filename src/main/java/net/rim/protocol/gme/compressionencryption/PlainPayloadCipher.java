/*
 * Passes data through unencrypted, adding or removing a 4-byte header.
 */
package net.rim.protocol.gme.compressionencryption;

/**
 * This class provides a plain cipher that does no encryption. Decrypting
 * strips a 4-byte header; encrypting prepends 4 empty header bytes.
 */
public class PlainPayloadCipher implements PayloadCipher
{
    @Override
    public byte[] decrypt(byte[] host, byte[] data)
    {
        // Data shorter than 4 bytes gives a negative array length and throws.
        byte[] b = new byte[data.length - 4];
        System.arraycopy(data, 4, b, 0, b.length);
        return b;
    }

    @Override
    public byte[] encrypt(byte[] host, byte[] data)
    {
        // The new array starts zeroed, so 10 bytes of input become 4 zero bytes followed by the
        // data, 14 bytes in all.
        byte[] b = new byte[data.length + 4];
        System.arraycopy(data, 0, b, 4, data.length);
        return b;
    }

    @Override
    public String getID()
    {
        return "0.0.0.0";
    }

    @Override
    public boolean isEncrypted()
    {
        return false;
    }
}
