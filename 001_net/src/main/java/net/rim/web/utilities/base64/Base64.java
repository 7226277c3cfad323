/*
 * Converts between bytes and standard Base64 text, with a variant whose output uses '.', '_' and
 * '-' in place of '+', '/' and '='. A static initializer builds the 65-character alphabet, whose
 * last entry is the '=' pad, and a 256-entry reverse table before any method runs. decode first
 * counts the characters that map in that table to size its result. It then packs 6-bit values into
 * an int and emits a byte each time 8 bits are ready. The String overloads map null to an empty
 * string and convert with the platform default charset.
 */
package net.rim.web.utilities.base64;

import net.rim.shared.SharedLogger;

public class Base64
{
    public static char[] alphabet;
    
    static {
        Base64.alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
        // The field declaration below has no initializer, so this table keeps the value set here;
        // every entry starts at -1, so padding, whitespace and any other byte outside A-Z, a-z,
        // 0-9, '+' and '/' reads as invalid.
        Base64.decodeTable = new byte[256];
        for (int i = 0; i < 256; ++i) {
            Base64.decodeTable[i] = -1;
        }
        for (int i = 65; i <= 90; ++i) {
            Base64.decodeTable[i] = (byte)(i - 65);
        }
        for (int i = 97; i <= 122; ++i) {
            Base64.decodeTable[i] = (byte)(26 + i - 97);
        }
        for (int i = 48; i <= 57; ++i) {
            Base64.decodeTable[i] = (byte)(52 + i - 48);
        }
        Base64.decodeTable[43] = 62;
        Base64.decodeTable[47] = 63;
    }
    private static byte[] decodeTable;
    
    public static byte[] decode(final char[] input) {
        // characters outside the alphabet (including padding) are skipped
        int length = input.length;
        for (int i = 0; i < input.length; ++i) {
            // Characters above 255 would index past the table, so they are counted as invalid
            // before any lookup.
            if (input[i] > '\u00ff' || Base64.decodeTable[input[i]] < 0) {
                --length;
            }
        }
        // Each full group of four symbols gives three bytes, and a leftover of three or two
        // symbols gives two or one; a leftover of one gives none. Example: "QQ==" has two valid
        // symbols, so 0*3 + 1 = 1 byte.
        final int outputLength = length / 4 * 3 + ((length % 4 == 3) ? 2 : 0) + ((length % 4 == 2) ? 1 : 0);
        final byte[] output = new byte[outputLength];
        int buffer = 0;
        int j = 0;
        int bitCount = 0;
        int outputIndex = 0;
        while (j < input.length) {
            final byte value = (byte)((input[j] > '\u00ff') ? -1 : Base64.decodeTable[input[j]]);
            if (value >= 0) {
                // Bits shifted out past the top of the int are lost, but only the low bitCount + 8
                // bits are read, and bitCount stays below 8 after each byte.
                buffer = (buffer << 6 | value);
                bitCount += 6;
                if (bitCount >= 8) {
                    bitCount -= 8;
                    output[outputIndex++] = (byte)(buffer >> bitCount & 0xFF);
                }
            }
            ++j;
        }
        // Checks that the bytes written while decoding match the size computed above, and raises
        // an Error with a localized message otherwise.
        if (outputIndex != output.length) {
            throw new Error(String.valueOf(SharedLogger.getResource("MISCALCULATED_LENGTH_1")) + " " + outputIndex + " " + SharedLogger.getResource("MISCALCULATED_LENGTH_2") + " " + output.length + ")");
        }
        return output;
    }
    
    public static char[] encode(final byte[] input) {
        // Every started group of three bytes becomes four characters: 4 bytes give (4 + 2) / 3 * 4
        // = 8.
        final char[] output = new char[(input.length + 2) / 3 * 4];
        int inputIndex = 0;
        int outputIndex = 0;
        while (inputIndex < input.length) {
            int bits = input[inputIndex++] & 0xFF;
            bits <<= 8;
            boolean hasSecond = false;
            if (inputIndex < input.length) {
                bits |= (input[inputIndex++] & 0xFF);
                hasSecond = true;
            }
            bits <<= 8;
            boolean hasThird = false;
            if (inputIndex < input.length) {
                bits |= (input[inputIndex++] & 0xFF);
                hasThird = true;
            }
            // Index 64 is the '=' pad, used for the third and fourth characters when the group
            // lacks its second or third byte; one byte 0x41 thus ends as "QQ==".
            output[outputIndex + 3] = Base64.alphabet[(hasThird ? (bits & 0x3F) : 64)];
            bits >>= 6;
            output[outputIndex + 2] = Base64.alphabet[(hasSecond ? (bits & 0x3F) : 64)];
            bits >>= 6;
            output[outputIndex + 1] = Base64.alphabet[bits & 0x3F];
            bits >>= 6;
            output[outputIndex + 0] = Base64.alphabet[bits & 0x3F];
            outputIndex += 4;
        }
        return output;
    }
    
    /**
     * A null input gives an empty string; otherwise the decoded bytes become text with the
     * platform default charset.
     */
    public static String decode(final String input) {
        if (input == null) {
            return "";
        }
        return new String(decode(input.toCharArray()));
    }
    
    public static String encode(final String input) {
        if (input == null) {
            return "";
        }
        // The string becomes bytes with the platform default charset, so output for non-ASCII text
        // depends on the platform.
        return new String(encode(input.getBytes()));
    }
    
    /**
     * Builds on encode, so length and padding follow the same rules; the swap is done in place on
     * the returned array.
     */
    public static String encodeMac64(final byte[] bytes) {
        final char[] base64 = encode(bytes);
        // replace '+', '/' and '=' with '.', '_' and '-'
        for (int i = 0, length = base64.length; i < length; ++i) {
            switch (base64[i]) {
                case '/': {
                    base64[i] = '_';
                    continue;
                }
                case '=': {
                    base64[i] = '-';
                    continue;
                }
                case '+': {
                    base64[i] = '.';
                    continue;
                }
            }
        }
        return new String(base64);
    }
}
