package net.rim.protocol.gme.compressionencryption;

/**
 * API for compression/encryption classes
 */
public interface CEBase {
    // given a token, returns the compressed and/or encrypted token
    // with room for the encoding header at its start.
    public abstract byte[] encode(byte[] deviceID, byte[] token);

    // given an encoded token, strips the encoding header and returns
    // the decompressed and/or decrypted token.
    public abstract byte[] decode(byte[] deviceID, byte[] decodedToken);

    public abstract String getID();
}
