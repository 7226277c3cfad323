package net.rim.protocol.gme.compressionencryption;

/**
 * Payload codec that compresses and decompresses data through CENative.
 */
public class NativeCompressor implements PayloadCipher
{
    /**
     * Class initializer
     */
    public NativeCompressor()
    {
        CENative.initialize();
    }

    @Override
    public boolean isEncrypted()
    {
        return false;
    }

    /**
     * Decompresses the data that follows the 3-byte header.
     * 
     * @param key The symmetric key <ignored>.
     * @param data The data to be decompressed, including its header.
     * @return The decompressed data.
     * @exception SecurityException if decompression was unsuccessful
     */
    @Override
    public byte[] decrypt(byte[] key, byte[] data)
    {
        // Requires at least 3 bytes; a shorter array gives a negative length and the allocation
        // throws.
        byte[] compressedPayload = new byte[data.length - 3];

        System.arraycopy(data, 3, compressedPayload, 0, data.length - 3);
        byte[] cleartext = CENative.decompressSafe(compressedPayload);
        // A null result becomes an exception, so decrypt never returns null. Encrypt instead
        // passes null on.
        if (cleartext == null)
        {
            throw new SecurityException("NULL returned from decompress()");
        }
        return cleartext;
    }

    /**
     * Compresses the data and prepends a header.
     * 
     * @param key The symmetric key <ignored>.
     * @param data The data to be compressed.
     * @return The compressed data or the uncompressed data, or null if compression failed.
     */
    @Override
    public byte[] encrypt(byte[] key, byte[] data)
    {
        byte[] compressed = CENative.compressSafe(data);
        // Callers of encrypt must handle null when native compression fails.
        if (compressed == null)
        {
            return null;
        }

        byte[] encrypted;
        // If compression did not shrink the data, send the original data after a
        // 4-byte header; otherwise send the compressed data after a 3-byte header.
        if (compressed.length >= data.length)
        {
            // Header bytes are never written, so they stay zero from allocation. E.g. 10 bytes in,
            // 12 compressed, gives 14 bytes out.
            encrypted = new byte[data.length + 4];
            System.arraycopy(data, 0, encrypted, 4, data.length);
        }
        else
        {
            // E.g. 100 bytes compressed to 40 gives 43 bytes out.
            encrypted = new byte[compressed.length + 3];
            System.arraycopy(compressed, 0, encrypted, 3, compressed.length);
        }
        return encrypted;
    }

    @Override
    public String getID()
    {
        return "0.0.0.16";
    }
}
