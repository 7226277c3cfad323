/*
 * Computes an int hash over a byte range: a fixed constant times the length, plus each byte
 * shifted left by (index × 8) mod 23 bits.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1;

public class HashUtil {
    private HashUtil() {
    }

    public static int hash(byte[] value) {
        // A null array is hashed as length 0, so the loop never reads it and the result is 0.
        return hash(value, 0, value == null ? 0 : value.length);
    }

    public static int hash(byte[] value, int offset, int length) {
        int result = 1013904242 * length;
        int end = offset + length;
        for (int i = offset; i < end; i++) {
            result += value[i] << ((i << 3) % 23);
        }
        return result;
    }
}
