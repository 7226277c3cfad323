package net.rim.protocol.iplayer.connection.handler.device.pgp;

/*
 * BASE-64 encoding and decoding algorithms. BASE-64 encoding converts sequences of arbitrary bytes
 * into 6-bit symbols drawn from the alphabet: A-Za-z0-9+/ Sequences of 6-bit symbols are usually
 * 3:4 longer than sequences of byte values: each 24-bit input is represented using the 4
 * symbols which each encode a sequence of 6 bits of the input stream. If the input is not an even
 * multiple of 24 bits in length, the end of the input stream is padded with 0's, and the '=' symbol
 * is appended to the encoding for each byte of 0 padding.
 */
public final class Base642 {
    /**
     * The index into this table is the 6-bit value, 0..63. decodeSymbol is its inverse.
     */
    private static final byte[] ALPHABET = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
        'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k',
        'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6',
        '7', '8', '9', '+', '/' };

    /**
     * Return a newly allocated byte[] as the result of BASE-64 encoding an existing byte[] array.
     * 
     * Parameters - src source array containing input bytes.
     */
    public static byte[] encode(byte[] src) {
        byte[] result = new byte[encodedLength(src, 0, src.length)];

        encodeInto(src, 0, src.length, result, 0);

        return result;
    }

    /**
     * Return the length of the byte[] array that results from BASE-64 encoding a portion of a byte[]
     * array. Note: A 24-bit input stream will be encoded into 4 6-bit symbols as output. If the input
     * length is not an even multiple of 24-bits, the last 4 byte block of the encoded stream is
     * padded with '=' symbols; this padding is counted as part of this calculation.
     * 
     * Parameters - src source array containing input bytes offset offset of first byte of source
     * array to encode length number of bytes from source array to encode
     */
    public static int encodedLength(byte[] src, int offset, int length) {
        // Any partial group still takes four output bytes. Example: length 4 gives 16/3 = 5, plus
        // 4-1 = 3, so 8, which is two groups.
        if (length % 3 != 0) {
            return ((length * 4) / 3 + (4 - length % 3));
        } else {
            return ((length * 4) / 3);
        }
    }

    /**
     * Encode a portion of a byte[] array and deposit the results into a specified byte[] buffer.
     * 
     * Parameters - src source array containing input bytes offset offset of first byte of source
     * array to encode length number of bytes from source array to encode dest destination array for
     * encoded output destOffset offset within destination array to start writing output
     */
    public static void encodeInto(byte[] src, int offset, int length, byte[] dest, int destOffset) {
        int r;

        for (r = length; r > 0; r -= 3) {
            if (r >= 3) {
                // & 0xff keeps negative bytes from sign-extending, so the shifted value stays
                // within 0..63.
                dest[destOffset++] = ALPHABET[(src[offset] & 0xff) >>> 2];
                dest[destOffset++] = ALPHABET[((src[offset] & 0x03) << 4) | ((src[offset + 1] & 0xff) >>> 4)];
                dest[destOffset++] = ALPHABET[((src[offset + 1] & 0x0f) << 2) | ((src[offset + 2] & 0xff) >>> 6)];
                dest[destOffset++] = ALPHABET[src[offset + 2] & 0x3f];
                offset += 3;
            } else if (r == 2) {
                dest[destOffset++] = ALPHABET[(src[offset] & 0xff) >>> 2];
                dest[destOffset++] = ALPHABET[((src[offset] & 0x03) << 4) | ((src[offset + 1] & 0xff) >>> 4)];
                // Two input bytes give three symbols and one '='. Example: 2 bytes become 4 output
                // bytes.
                dest[destOffset++] = ALPHABET[((src[offset + 1] & 0x0f) << 2)];
                dest[destOffset++] = '=';
                r -= 1;
            } else if (r == 1) {
                dest[destOffset++] = ALPHABET[(src[offset] & 0xff) >>> 2];
                dest[destOffset++] = ALPHABET[((src[offset] & 0x03) << 4)];
                dest[destOffset++] = '=';
                dest[destOffset++] = '=';
                r -= 1;
            }
        }
    }

    /**
     * Return a newly allocated byte[] as the result of BASE-64 decoding an existing byte[] array,
     * or null if the input is not valid BASE-64.
     * 
     * Parameters - src source array containing BASE-64 encoded bytes.
     */
    public static byte[] decode(byte[] src) {
        // The length is computed before validation. Invalid input yields null, not a partly filled
        // array.
        byte[] dest = new byte[decodedLength(src, 0, src.length)];

        if (decodeInto(src, 0, src.length, dest, 0)) {
            return dest;
        } else {
            return null;
        }
    }

    /**
     * Return the length of the byte[] array that results from BASE-64 decoding a portion of a byte[]
     * array.
     * 
     * Parameters - src source array containing BASE-64 encoded input bytes. offset offset of first
     * byte of source array to decode. length number of bytes from source array to decode.
     * 
     */
    public static int decodedLength(byte[] src, int offset, int length) {
        int result = (length * 3) / 4;
        if (length % 4 != 0) {
            result += length % 4;
        } else if (length > 0 && src[offset + length - 1] == '=') {
            if (length > 1 && src[offset + length - 2] == '=') {
                result -= 2;
            } else {
                result -= 1;
            }
        }

        return result;
    }

    private static int decodeSymbol(byte b) {
        if ('A' <= b && b <= 'Z') {
            return b - 'A';
        } else if ('a' <= b && b <= 'z') {
            return b - 'a' + 26;
        } else if ('0' <= b && b <= '9') {
            return b - '0' + 52;
        } else if (b == '+') {
            return 62;
        } else if (b == '/') {
            return 63;
        } else if (b == '=') {
            return 64;
        } else {
            return -1;
        }
    }

    /**
     * Decode a portion of a byte array which contains BASE-64 encoded data, and store the decoded
     * array into a specified destination array. Returns false if the input is not valid BASE-64.
     * 
     * Parameters - src source array containing BASE-64 encoded input bytes. offset offset of first
     * byte of source array to decode. length number of bytes from source array to decode. dest
     * destination array for decoded output. destOffset offset within destination array to start
     * writing output bytes.
     */
    public static boolean decodeInto(byte[] src, int offset, int length, byte[] dest, int destOffset) {
        int sx;
        int sy;
        int sz;
        int s;

        for (s = length; s > 0; s -= 4) {
            // Input must come in groups of four. A short tail makes the whole decode fail.
            if (s < 4) {
                return false;
            } else {
                for (int i = 0; i < 4; i++) {
                    // All four symbols are validated before any output byte of the group is
                    // written.
                    if (decodeSymbol(src[offset + i]) == -1) {
                        return false;
                    }
                }
                sx = decodeSymbol(src[offset]);
                sy = decodeSymbol(src[offset + 1]);

                // Each output byte takes the unused low bits of one symbol and the high bits of
                // the next. The second symbol's top 2 bits finish byte one.
                dest[destOffset++] = (byte) ((((sx & 0x3f) << 2) | ((sy & 0x30) >>> 4)));

                // Padding in the third position must be followed by padding in the fourth, and it
                // ends decoding after one byte.
                if (src[offset + 2] == '=') {
                    if (src[offset + 3] == '=') {
                        break;
                    }
                    return false;
                }

                sx = sy;
                sy = decodeSymbol(src[offset + 2]);
                dest[destOffset++] = (byte) ((((sx & 0x0f) << 4) | ((sy & 0x3c) >>> 2)));

                // Padding in the fourth position alone ends decoding after two bytes.
                if (src[offset + 3] == '=') {
                    break;
                }

                sx = sy;
                sy = decodeSymbol(src[offset + 3]);

                dest[destOffset++] = (byte) ((((sx & 0x03) << 6) | ((sy & 0x3f))));
                offset += 4;
            }
        }

        return true;
    }
}
