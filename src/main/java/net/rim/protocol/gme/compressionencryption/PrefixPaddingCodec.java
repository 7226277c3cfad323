package net.rim.protocol.gme.compressionencryption;

/**
 * Stub transform for the compression/encryption layer.
 * It prepends 4 zero bytes to a message when encoding and strips the first 4 bytes when decoding.
 */
public class PrefixPaddingCodec implements PayloadTransform
{
    /* (non-Javadoc)
     * @see net.rim.protocol.gme.compressionencryption.PayloadTransform#stripPrefix(byte[], byte[])
     */
    public byte[] stripPrefix(byte[] key, byte[] codedBytes)
    {
        // Input shorter than 4 bytes gives a negative size here and throws
        // NegativeArraySizeException; the key is not used.
        byte[] orig = new byte[codedBytes.length - 4];

        System.arraycopy(codedBytes, 4, orig, 0, orig.length);
        return orig;
    }

    /* (non-Javadoc)
     * @see net.rim.protocol.gme.compressionencryption.PayloadTransform#addPrefix(byte[], byte[])
     */
    public byte[] addPrefix(byte[] key, byte[] orig)
    {
        // New Java arrays are zero-filled, so the 4 prefix bytes are zero; for example, 10 input
        // bytes give 14 output bytes.
        byte[] codedBytes = new byte[orig.length + 4];

        System.arraycopy(orig, 0, codedBytes, 4, orig.length);
        return codedBytes;
    }

    /* (non-Javadoc)
     * @see net.rim.protocol.gme.compressionencryption.PayloadTransform#getVersion()
     */
    public String getVersion()
    {
        return "0.0.0.0";
    }

}
