package net.rim.web.utilities.base64;

import net.rim.shared.SharedLogger;

/**
 * Description: This class performs Base64 encoding.
 *
 */
public class Base64 {

    // The specific characters used for encoding and decoding, 64 values
    // plus one for the padding character.
    static public char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();

    // Will hold the character values for the decoding
    private static byte[] decodeTable = new byte[256];

    // Fill the decoding array at class load
    static {
        // Set all to invalid
        for (int i = 0; i < 256; i++) {
            // Entries left at -1 mark characters outside the alphabet. '=' is one of them, so
            // padding is skipped like any other invalid character.
            decodeTable[i] = -1;
        }

        // Alphabet characters
        for (int i = 'A'; i <= 'Z'; i++) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (int i = 'a'; i <= 'z'; i++) {
            decodeTable[i] = (byte) (26 + i - 'a');
        }
        for (int i = '0'; i <= '9'; i++) {
            decodeTable[i] = (byte) (52 + i - '0');
        }
        decodeTable['+'] = 62; // +
        decodeTable['/'] = 63; // /
    }

    /**
    * Decodes block of base64 characters into bytes.
    *
    * @param data char block to decode to bytes
    * @return byte block of decoded data
    */
    public static byte[] decode(char[] data) {
        int tempCount = data.length;

        // Look for and ignore all invalid characters
        for (int i = 0; i < data.length; i++) {
            // Characters above 255 would index past the table, so they count as invalid before any
            // lookup. The decoding loop applies the same test, so both passes agree on the count.
            if (data[i] > 255 || decodeTable[data[i]] < 0)
                tempCount--;
        }

        // Sized from valid characters only: each 4 give 3 bytes, a leftover 3 gives 2 and a
        // leftover 2 gives 1. For example, 11 valid characters give 6 + 2 = 8 bytes. A leftover 1
        // adds nothing, matching the loop, which emits no byte from 6 bits.
        int tempArraySize = (tempCount / 4) * 3; // w/o the padding chars
        if (tempCount % 4 == 3) // one padding char
            tempArraySize += 2;
        if (tempCount % 4 == 2) // 2 padding chars
            tempArraySize += 1;
        byte[] temp = new byte[tempArraySize];

        int bits = 0;
        int accum = 0;
        int counter = 0;
        for (int i = 0; i < data.length; i++) {
            byte value = data[i] > 255 ? -1 : decodeTable[data[i]];

            if (value >= 0) { // skip over non-code
                accum <<= 6; // bits shift up by 6 each time thru
                bits += 6; // loop, with new on bottom
                accum |= value;

                // A byte is emitted whenever 8 bits are pending, and fewer than 8 leftover bits at
                // the end are dropped. Older bits shift off the top of accum, which is harmless
                // because only the lowest bits + 8 bits are read.
                if (bits >= 8) {
                    bits -= 8;
                    temp[counter++] = (byte) ((accum >> bits) & 0xff);
                }
            }
        }

        if (counter != temp.length)
            throw new Error(SharedLogger.getResource("MISCALCULATED_LENGTH_1") + " " + counter + " "
                    + SharedLogger.getResource("MISCALCULATED_LENGTH_2") + " " + temp.length + ")");

        return temp;
    }

    /**
     * Encodes a block of bytes into base64 form.
     *
     * @param data byte block to encode into chars
     * @return char block of encoded data
     */
    public static char[] encode(byte[] data) {
        // Rounds up to whole 4-character groups: 4 bytes give ((4 + 2) / 3) * 4 = 8 characters,
        // and empty input gives an empty array.
        char[] out = new char[((data.length + 2) / 3) * 4];

        //
        // 3 bytes encode to 4 chars. Output is always an even multiple of 4
        // characters.
        //

        for (int i = 0, index = 0; i < data.length; i += 3, index += 4) {
            boolean quad = false;
            boolean trip = false;

            int val = (0xFF & (int) data[i]);
            val <<= 8;

            if ((i + 1) < data.length) {
                val |= (0xFF & (int) data[i + 1]);
                trip = true;
            }
            val <<= 8;

            if ((i + 2) < data.length) {
                val |= (0xFF & (int) data[i + 2]);
                quad = true;
            }

            // Index 64 is '='. trip and quad record whether the group's second and third bytes
            // exist, so one trailing byte ends in "==" and two end in "=".
            out[index + 3] = alphabet[(quad ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 2] = alphabet[(trip ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 1] = alphabet[val & 0x3F];
            val >>= 6;
            out[index + 0] = alphabet[val & 0x3F];
        }

        return out;
    }

    /**
     * Null gives an empty string. The decoded bytes become a String in the platform default
     * charset, the same charset getBytes uses in encode.
     */
    public static String decode(String base64Str) {
        if (base64Str == null)
            return "";

        return new String(decode(base64Str.toCharArray()));

    }

    public static String encode(String base64Str) {
        if (base64Str == null)
            return "";

        return new String(encode(base64Str.getBytes()));
    }
}
