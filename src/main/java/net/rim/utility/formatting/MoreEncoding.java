package net.rim.utility.formatting;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.shared.SharedLogger;

/**
 * This class contains utilities to read and write numbers
 * using More Encoding: each octet carries 7 bits of the number,
 * and its high bit states that more octets follow.
 * <p>
 * Written numbers are limited to 4 octets, i.e. a max value
 * of 2^28 - 1.
 */
public class MoreEncoding {

    /**
     * This returns the length of the encoded number in bytes.
     * <p>
     * @param value the value to find the encoding of
     * @return the length of the encoded representation of the
     * number in bytes
     * @exception IOException if the value cannot be represented
     * using 4 or less bytes
     */
    private static final int getLengthOfEncoding(int value) throws IOException {
        // 1 byte holds 7 bits, 2 bytes hold 14 bits, and so on
        if (value < 128) {
            // The thresholds are 2^7, 2^14, 2^21 and 2^28.
            return 1;
        } else if (value < 16384) {
            return 2;
        } else if (value < 2097152) {
            return 3;
        } else if (value < 268435456) {
            return 4;
        }
        // Values of 2^28 or more are rejected here rather than written.
        throw new IOException( SharedLogger.getResource("MOREENCODED_4BYTES") );
    }

    /**
     * This will read a more-encoded number from the stream,
     * up to and including the first octet without the more bit.
     * <p>
     * @param is the data to read from
     * @return the value of the read number
     * @exception IOException if there is an error reading from
     * the stream, or EOFException if the stream ends before
     * the last octet
     */
    public static int readMoreEncodedNumber(InputStream is) throws IOException {
        int value = 0;
        int length = 0;
        do {
            int read = is.read();
            if (read == -1) {
                throw new EOFException();
            }
            // The first octet holds the most significant 7 bits. For example, 0x82 0x2C reads as
            // (2 << 7) | 44 = 300.
            value = (value << 7) | (read & 0x7F);
            length++;
            // A clear high bit marks the last octet.
            if (read < 128) {
                return value;
            }
        } while (true);
    }

    /**
     * This writes a more-encoded number to the stream.
     * It has a byte length of between 1 and 4 bytes.
     * <p>
     * @param os the data to write to
     * @param value the value of the integer
     * @exception IOException if there is an error writing to
     * the stream or the value cannot be encoded
     */
    public static void writeMoreEncodedNumber(OutputStream os, int value) throws IOException {
        int length = getLengthOfEncoding(value);
        for (int i = length; i > 0; i--) {
            // For example, 300 needs 2 octets: i = 2 writes (300 >>> 7) | 0x80 = 0x82, and i = 1
            // writes 300 & 0x7F = 0x2C.
            int shift = 7 * (i - 1);
            int mask = 0x7F;
            int num = (value >>> shift) & mask;
            if (i > 1) {
                num |= 0x80;
            }
            os.write(num);
        }
    }

    /**
     * Encodes the value in 7-bit groups, most significant first,
     * with the high bit set on every octet but the last.
     */
    public static byte[] getCompressedInt(int value) {
        int shift = 28;
        int mask = 0x7F;
        int i = 5;
        // Skips leading zero groups but always writes the last group, so 0 gives one byte 0x00 and
        // 300 gives 0x82 0x2C. Values with any of the top 4 bits set take 5 bytes, beyond the
        // 4-byte limit of writeMoreEncodedNumber.
        while (shift > 0 && ((value >>> shift) & mask) == 0) {
            shift -= 7;
            i--;
        }
        byte[] b = new byte[i];
        i = 0;
        while (shift > 0) {
            // The byte cast keeps only the low 7 bits of the shifted value, with the more bit
            // forced on.
            b[i++] = (byte) (0x80 | (value >>> shift));
            shift -= 7;
        }
        b[i++] = (byte) (value & mask);
        return b;
    }
}
