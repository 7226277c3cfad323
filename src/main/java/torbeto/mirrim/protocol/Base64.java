package torbeto.mirrim.protocol;

import net.rim.shared.SharedLogger;

/**
 * Base64 codec implementation using the standard alphabet and "=" padding.
 */
public class Base64 {

    /**
     * The base 64 encoding table, which is used to encode sequences of
     * 6-bit values into series of characters.
     */
    protected static char[] ENCODE_TABLE = {
            'A',
            'B',
            'C',
            'D',
            'E',
            'F',
            'G',
            'H',
            'I',
            'J',
            'K',
            'L',
            'M',
            'N',
            'O',
            'P',
            'Q',
            'R',
            'S',
            'T',
            'U',
            'V',
            'W',
            'X',
            'Y',
            'Z',
            'a',
            'b',
            'c',
            'd',
            'e',
            'f',
            'g',
            'h',
            'i',
            'j',
            'k',
            'l',
            'm',
            'n',
            'o',
            'p',
            'q',
            'r',
            's',
            't',
            'u',
            'v',
            'w',
            'x',
            'y',
            'z',
            '0',
            '1',
            '2',
            '3',
            '4',
            '5',
            '6',
            '7',
            '8',
            '9',
            '+',
            '/',
            '='};

    /**
     * The Base 64 decoding table.
     * The indices in the array are the character codes of the encoding
     * alphabet, and the values stored in those indices are their 6-bit
     * values; all other entries are -1.
     */
    private static byte[] DECODE_TABLE;
    static {
        // One entry per code 0 to 0xff; decode checks for chars above 0xff before indexing, so
        // larger chars never reach the table.
        DECODE_TABLE = new byte[256]; // one entry per 8-bit character code
        for (int i = 0; i < 256; i++) {
            // -1 marks chars outside the alphabet. '=' is never given a value, so padding is
            // skipped like any other non-alphabet char.
            DECODE_TABLE[i] = -1;
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            // Values: A to Z give 0 to 25, a to z give 26 to 51, 0 to 9 give 52 to 61, '+' gives
            // 62 and '/' gives 63.
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'a'; i <= 'z'; i++) {
            DECODE_TABLE[i] = (byte) (26 + i - 'a');
        }
        for (int i = '0'; i <= '9'; i++) {
            DECODE_TABLE[i] = (byte) (52 + i - '0');
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
    }

    /**
     * Decode a Base-64 encoded character array into a byte array. Characters
     * which are not part of the encoding are ignored.
     * 
     * @param str
     *            The Base-64 encoded character array to be decoded.
     * @return The decoded byte array.
     */
    public static byte[] decode(final char[] str) {
        // Ignore any characters which are not part of the encoding.
        int length = str.length;
        // Only alphabet chars count toward the length; whitespace, '=' and other chars are
        // dropped.
        for (int i = 0; i < str.length; i++) {
            if (str[i] > 0xff || DECODE_TABLE[str[i]] < 0) {
                length--;
            }
        }

        // Compute an estimate for the length of the decoded
        // array, based on the length of the encoded array.
        int estimatedDecodedLength = length / 4 * 3;
        // For n counted chars this equals floor(6n/8). For example, 6 chars give 6/4*3 = 3, plus 1
        // for remainder 2, making 4 bytes. A remainder of 1 adds nothing, since 6 bits do not fill
        // a byte.
        if (length % 4 == 3) {
            estimatedDecodedLength += 2;
        }
        if (length % 4 == 2) {
            estimatedDecodedLength += 1;
        }
        final byte[] decode = new byte[estimatedDecodedLength];

        int buf = 0;
        int bufl = 0;
        int output = 0;
        for (int i = 0; i < str.length; i++) {
            byte c;
            if (str[i] > 0xff) {
                c = -1;
            }
            else {
                c = DECODE_TABLE[str[i]];
            }
            if (c < 0) {
                continue;
            }
            // Each char adds 6 bits; once 8 or more are pending, the top 8 are emitted. Older bits
            // shift out of the int, but only the lowest bufl+8 bits are ever read, so this does
            // not change the output.
            buf <<= 6;
            bufl += 6;
            buf |= c;
            if (bufl >= 8) {
                bufl -= 8;
                decode[output++] = (byte) ((buf >> bufl) & 0xFF);
            }
        }
        // The estimate matches the emitted count for every length, so this Error only guards the
        // arithmetic; being an Error, catch blocks for Exception do not catch it.
        if (output != decode.length) {
            throw new Error(
                SharedLogger
                    .getResource("MISCALCULATED_LENGTH_1")
                    + " "
                    + output
                    + " "
                    + SharedLogger.getResource("MISCALCULATED_LENGTH_2")
                    + " "
                    + decode.length
                    + ")");
        }
        return decode;
    }

    /**
     * Encode a byte array into a Base-64 encoded character array.
     * 
     * @param data
     *            The byte array to be encoded.
     * @return The Base-64 encoded byte array.
     */
    public static char[] encode(final byte[] data) {
        // len is the number of 3-byte groups rounded up. For example, 4 bytes give (4+2)/3 = 2
        // groups and 8 chars, and 0 bytes give an empty array.
        final int appendedPads = 2; // rounds the number of 3-byte groups up
        int len = (data.length + appendedPads) / 3;
        final char[] encode_string = new char[len * 4];
        int index = 0;
        for (int i = 0; i < data.length; i += 3) {
            boolean has_2nd = false; // 2nd byte appended?
            boolean has_3rd = false; // 3rd byte appended?
            // Each group becomes a 24-bit value; missing bytes stay zero bits.
            int buf = ((data[i] & 0xff) << 8); // 1st byte
            if ((i + 1) < data.length) {
                buf |= (data[i + 1] & 0xff); // 2nd byte
                has_2nd = true;
            }
            buf <<= 8;
            if ((i + 2) < data.length) {
                buf |= (data[i + 2] & 0xff); // 3rd byte
                has_3rd = true;
            }
            // Missing bytes are written as the "=" pad character.
            encode_string[(index + 3)] = ENCODE_TABLE[has_3rd ? buf & 0x3f : 0x40];
            buf >>= 6; // shift next bit to lowwer 6
            encode_string[(index + 2)] = ENCODE_TABLE[has_2nd ? buf & 0x3f : 0x40];
            buf >>= 6; // shift next bit to lowwer 6
            // The first two chars always come from data, because the first byte is always present.
            // For example, the single byte 0x4d encodes as "TQ==".
            encode_string[(index + 1)] = ENCODE_TABLE[buf & 0x3f];
            buf >>= 6;
            encode_string[(index + 0)] = ENCODE_TABLE[buf & 0x3f];
            index += 4;
        }
        return encode_string;
    }
}
