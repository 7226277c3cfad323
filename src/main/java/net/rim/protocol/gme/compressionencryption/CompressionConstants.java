/*
 * Byte codes for payload types and flags; CodecRegistry compares header bytes against TYPE_NONE
 * and FLAG_NATIVE.
 */
package net.rim.protocol.gme.compressionencryption;

public class CompressionConstants
{
    public static final byte TYPE_NONE = 0;

    public static final byte TYPE_DEFLATE = 1;

    public static final byte TYPE_ENCRYPTED = 2;

    public static final byte FLAG_NATIVE = 0x10;

    public static final byte FLAG_STREAM = 0x20;

}
