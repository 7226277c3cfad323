/*
 * A static int-to-bytes helper; the private constructor prevents instances.
 */
package net.rim.utility;

/**
 * Byte conversions of numbers.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /** The four bytes of the value, most significant first. */
    public static byte[] toBytes(int value) {
        // For example, 0x01020304 gives {1, 2, 3, 4}; each cast keeps only the low eight bits of
        // its shifted value.
        return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }
}
