package net.rim.protocol.gme.compressionencryption;

/**
 * Transform applied to message bytes by the compression/encryption layer.
 */
public interface PayloadTransform {

    /**
     * Decodes coded bytes back into the original bytes.
     *
     * @param codedBytes Coded bytes of a message
     * @return Original bytes
     */
    byte[] stripPrefix(byte[] key, byte[] codedBytes);

    /**
     * Encodes the original bytes of a message.
     *
     * @param origBytes Original bytes of a message
     * @return Coded bytes
     */
    byte[] addPrefix(byte[] key, byte[] origBytes);

    /**
     * Returns the version of the transform
     *
     * @return Version String
     */
    String getVersion();
}
