/*
 * Converts ints to and from big-endian byte arrays. encodeInt sizes the array from range
 * thresholds of 2^7, 2^14, 2^21 and 2^28; decodeIntRange reads the bytes back, most significant
 * first.
 */
package net.rim.ippp.gme.codec;

import net.rim.shared.SharedLogger;

public class MessageLengthCodec {
    public static int decodeInt(byte[] buf) {
        return decodeIntRange(buf, 0, buf.length);
    }

    public static int decodeIntRange(byte[] buf, int off, int len) {
        int end = off + len;
        int result = 0;
        for (int i = off; i < end; ++i) {
            // Masking with 0xff stops a byte of 0x80 or more from being sign-extended; for
            // example, {0x01, 0x2C} gives 1, then 256 + 44 = 300.
            result = (result << 8) + (buf[i] & 0xff);
        }
        return result;
    }

    /**
     * For example, 300 is at least 128 but under 16384, so it takes 2 bytes; values from
     * 0x10000000 up throw.
     */
    private static final int encodedLength(int val) {
        if (val < 128) {
            return 1;
        } else if (val < 16384) {
            return 2;
        } else if (val < 2097152) {
            return 3;
        } else if (val < 0x10000000) {
            return 4;
        } else {
            // These 4 byte types are not supported.
            throw new RuntimeException(SharedLogger.getResource("DOES_NOT_SUPPORT_4BYTES"));
        }
    }

    public static byte[] encodeInt(int val) {
        int len = encodedLength(val);
        byte[] result = new byte[len];
        encodeIntInto(val, result, 0, len);
        return result;
    }

    public static void encodeIntInto(int val, byte[] buf, int off, int len) {
        // Writes from the last byte backward, so 300 puts 0x2C at off+1 and 0x01 at off; higher
        // bytes beyond len are dropped.
        for (int i = off + len - 1; i >= off; --i) {
            buf[i] = (byte)val;
            val = val >>> 8;
        }
    }
}
