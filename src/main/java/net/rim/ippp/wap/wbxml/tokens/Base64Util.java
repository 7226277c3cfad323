/*
 * Converts between bytes and Base64 text using the standard 64-character alphabet, with '=' at
 * index 64 as padding. A decode table is built once at class load. It maps each character code
 * 0–255 to its 6-bit value, or to -1 for any other character. decodeBase64 uses the table to skip
 * foreign characters, while encodeBase64 indexes the alphabet directly. The String wrappers turn
 * null into an empty string and convert through the platform default charset.
 */
package net.rim.ippp.wap.wbxml.tokens;

/**
 * Holds the Base64 alphabet and also can encode/decode Base64.
 */
public class Base64Util
{
    /**
     * The definitive Base64 alphabet.
     */
    public static char[] BASE64_ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="
        .toCharArray();

    /**
     * Lookup table from Base64 characters to their 6-bit values.
     */
    private static byte[] BASE64_DECODE_TABLE = null;

    /**
     * Fills the table before any decode call can run; entries stay -1 unless set below, so '=',
     * whitespace and line breaks all decode as skippable.
     */
    static
    {
        BASE64_DECODE_TABLE = new byte[256];

        for(int i = 0; i < 256; ++i)
        {
            // (byte)0xFF is -1, the marker that decodeBase64 detects with a sign test.
            BASE64_DECODE_TABLE[i] = (byte)0x0FF;
        }

        for(int i = 'A'; i <= 'Z'; ++i)
        {
            BASE64_DECODE_TABLE[i] = (byte)(i - 'A');
        }

        for(int i = 'a'; i <= 'z'; ++i)
        {
            BASE64_DECODE_TABLE[i] = (byte)(26 + i - 'a');
        }

        for(int i = '0'; i <= '9'; ++i)
        {
            BASE64_DECODE_TABLE[i] = (byte)(52 + i - '0');
        }

        BASE64_DECODE_TABLE['+'] = 62;
        BASE64_DECODE_TABLE['/'] = 63;
    }

    /**
     * Method to decode BASE-64 encoded data. Characters outside the
     * Base64 alphabet are skipped.
     * @param  enc The Base64 encoded characters.
     * @return The decoded raw bytes
     */
    public static byte[] decodeBase64(char[] enc)
    {
        int tlen = enc.length;

        /* Count valid characters */
        int length = tlen;
        for(int i = 0; i < enc.length; i++)
        {
            // Counts only characters whose table entry is non-negative; codes above 255 can't
            // index the table and count as invalid.
            if(enc[i] > 255 ? false : BASE64_DECODE_TABLE[enc[i]] >= 0 ? true : false)
            {
                //do nothing
            }
            else
            {
                length--;
            }
        }

        // Every 4 valid characters yield 3 bytes; a leftover of 3 adds 2 bytes and a leftover of 2
        // adds 1. Example: "QQ==" has 2 valid characters, so dstlen is 1. A leftover of 1 carries
        // only 6 bits and adds nothing.
        int dstlen = (length / 4) * 3;
        if (length % 4 == 3)
        {
            dstlen += 2;
        }
        if (length % 4 == 2)
        {
            dstlen++;
        }

        byte[] dec = new byte[dstlen];

        int val = 0;
        int nbits = 0;
        int dstpos = 0;
        for (int i = 0; i < enc.length; i++)
        {
            int sextet = enc[i];
            // Codes above 255 become -1 like any other foreign character.
            sextet = (sextet > 255) ? ((byte)0x0FF) : BASE64_DECODE_TABLE[sextet];
            if (sextet < 0) /* Skippable */
            {
                continue;
            }

            /*
             * Shift into MSB of val.  After this code, val is signed
             * so use >> when shifting val.
             */
            val <<= 6;
            nbits += 6;
            val |= sextet;
            // A byte is emitted once 8 bits are pending, and the remaining nbits (0, 2 or 4) stay
            // in the low bits of val. Older bits shifted past the int width are lost, but only the
            // low nbits+8 bits are ever read.
            if (nbits >= 8)
            {
                nbits -= 8;
                dec[dstpos++] = (byte)((val >> (nbits)) & 0x0FF);
            }
        }

        return dec;
    }

    /**
     * Method to encode raw data in BASE-64 format. Pads with '=' when the
     * data length is not a multiple of 3.
     */
    public static char[] encodeBase64(byte[] tmp)
    {
        // Output is rounded up to whole 4-character groups: 1 input byte gives 4 chars, 4 bytes
        // give 8.
        char[] dst = new char[(tmp.length + 2) / 3 * 4];
        int dptr = 0;
        int dstpos = 0;

        while (dptr < tmp.length)
        {
            /* Fill a triple of 3 octets */
            int bits = 0;
            // odd2 and odd3 record whether a second and third byte exist in this group; when one
            // is absent, its sextet uses index 64, the '=' pad.
            int odd2 = 0; int odd3 = 0;
            bits = 0xFF & tmp[dptr++];
            bits <<= 8;
            if (dptr < tmp.length)
            {
                bits |= 0xFF & tmp[dptr++];
                odd2 = 1;
            }
            bits <<= 8;
            if (dptr < tmp.length)
            {
                bits |= 0xFF & tmp[dptr++];
                odd3 = 1;
            }
            /*
             * Render the 4 sextets of 6 bits each in reverse order.
             */
            dst[dstpos + 3] = BASE64_ALPHABET[(odd3 != 0) ? bits & 0x3F : 64];
            bits >>= 6;
            // Example: the single byte 0x4D gives bits 0x4D0000; the top sextets 19 and 16 select
            // 'T' and 'Q', both pad positions become '=', and the group is "TQ==".
            dst[dstpos + 2] = BASE64_ALPHABET[(odd2 != 0) ? bits & 0x3F : 64];
            bits >>= 6;
            dst[dstpos + 1] = BASE64_ALPHABET[bits & 0x3F];
            bits >>= 6;
            dst[dstpos + 0] = BASE64_ALPHABET[bits & 0x3F];

            dstpos += 4;
        }

        return dst;
    }

    /**
     * Take String of base64 chars and return the decoded bytes as a String.
     */
    public static String decodeBase64String(String base64String)
    {
        if(base64String == null)
        {
            return "";
        }
        // Non-alphabet characters are skipped, so a string with line breaks decodes as if they
        // were absent.
        byte[] dec = decodeBase64(base64String.toCharArray());

        // The decoded bytes become text through the platform default charset.
        return new String(dec);
    }

    /**
     * Encode a String value into a Base64 equivalent.
     */
    public static String encodeBase64String(String value)
    {
        if(value == null)
        {
            return "";
        }

        // The bytes to encode come from the platform default charset, so the result depends on it
        // for non-ASCII text.
        char[] enc = encodeBase64(value.getBytes());

        return new String(enc);
    }
}
