package net.rim.ippp.encoding;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import net.rim.web.utilities.base64.Base64;

/**
 * Collective of utility methods for handling conversions and encodings.
 */
public class CodecUtil {

    private CodecUtil() {
    }

    /**
     * Escapes a string into URL escaped form.  Only the low eight bits of each character are
     * encoded.
     *
     * @param s string to escape into URL escaped form.
     * @return the escaped URL.
     */
    public static String urlEncode(String s) {
        if (s==null) {
            return null;
        }

        StringBuffer buf = new StringBuffer(s.length());

        for (int i=0; i<s.length(); ) {
            char ch = s.charAt(i++);
            // Letters, digits and "_-*." stay literal. Everything else, including space, becomes
            // %XX, so a space becomes "%20", not '+'.
            if ((ch>='a' && ch<='z') || (ch>='A' && ch<='Z') || (ch>='0' && ch<='9') ||
                ch=='_' || ch=='-' || ch=='*' || ch=='.') {

                buf.append(ch);

            } else {

                buf.append('%');
                // Only bits 0-7 are encoded, so a character above 0xFF loses its high byte. For
                // example, ' ' (0x20) gives '2' and '0'.
                buf.append(toHexDigit((ch>>4) & 0xf));
                buf.append(toHexDigit(ch & 0xf));
            }
        }

        return buf.toString();
    }

    /**
     * Escapes the characters that are special in html.
     * @param str the string to escape
     * @return the escaped string */
    public static String htmlEscape ( String str )
    {
        // A null string throws NullPointerException. These five characters are the only ones
        // htmlUnescape reverses.
        StringBuffer outputBuf = new StringBuffer ();

        int strLen = str.length ();
        char cch;

        for ( int nIndex = 0; nIndex < strLen; nIndex++ )
        {
            cch = str.charAt ( nIndex );

            switch ( cch )
            {
                case '<':
                    outputBuf.append ( "&lt;" );
                    break;

                case '>':
                    outputBuf.append ( "&gt;" );
                    break;

                case '&':
                    outputBuf.append ( "&amp;" );
                    break;

                case '"':
                    outputBuf.append ( "&quot;" );
                    break;

                case '\'':
                    outputBuf.append ( "&apos;" );
                    break;

                default:
                    outputBuf.append ( cch );
            }
        }

        return outputBuf.toString ();
    }

    /**
     * Reverses the escapes introduced into html.
     * @param str the string to unescape
     * @return the unescaped string */
    public static String htmlUnescape ( String str )
    {
        StringBuffer outputBuf = new StringBuffer ();

        // Scan the string for escape chars
        int strLen = str.length ();
        char cch;

        for ( int nIndex = 0; nIndex < strLen; nIndex++ )
        {
            cch = str.charAt ( nIndex );

            if ( cch == '&' )
            {
                // we've got an entity!
                int lastIndex = str.indexOf ( ';', nIndex );
                if ( lastIndex >= 0 )
                {
                    // The candidate runs from '&' up to, but not including, the next ';' and is
                    // matched without regard to case. An unknown entity, or an '&' with no later
                    // ';', is copied literally.
                    String substr = str.substring ( nIndex, lastIndex );

                    if ( substr.compareToIgnoreCase ( "&lt" ) == 0 )
                    {
                        // found &lt
                        outputBuf.append ( '<' );
                        // This moves the index onto the ';' and the loop increment skips it. For
                        // "&lt;x", '<' is written, the index goes 0 to 3, and the next character
                        // read is 'x' at 4.
                        nIndex += 3;
                        continue;
                    }
                    else if ( substr.compareToIgnoreCase ( "&gt" ) == 0 )
                    {
                        // found &gt
                        outputBuf.append ( '>' );
                        nIndex += 3;
                        continue;
                    }
                    else if ( substr.compareToIgnoreCase ( "&amp" ) == 0 )
                    {
                        // found &amp
                        outputBuf.append ( '&' );
                        nIndex += 4;
                        continue;
                    }

                    else if ( substr.compareToIgnoreCase ( "&apos" ) == 0 )
                    {
                        // found &apos
                        outputBuf.append ( '\'' );
                        nIndex += 5;
                        continue;
                    }
                    else if ( substr.compareToIgnoreCase ( "&quot" ) == 0 )
                    {
                        // found &quot
                        outputBuf.append ( '"' );
                        nIndex += 5;
                        continue;
                    }
                }
            }

            outputBuf.append ( cch );
        }

        return outputBuf.toString ();
    }

    /**
     * Takes 0-15 and returns an upper-case digit. Any other value throws.
     */
    private static final char toHexDigit(int x) {
        if (x>=0 && x<=9) {
            return (char)('0' + x);
        }
        if (x>=10 && x<=15) {
            return (char)('A' + x - 10);
        }
        throw new RuntimeException("Invalid hex value: " + x);
    }


    /**
     * A '%' is decoded only when two more characters follow it, so "a%4" is returned unchanged. A
     * non-hex digit after '%' throws RuntimeException. '+' is kept as '+'.
     */
    public static String urlDecode(String in) {

        int len = in.length();
        StringBuffer out = new StringBuffer(len);

        for (int i=0; i<len; i++) {

            char ch = in.charAt(i);
            if (ch=='%' && i+2<len) {
                // The two hex digits form one character in the range 0-255. For example, "%41"
                // gives 'A'.
                ch = (char)((fromHexDigit(in.charAt(i+1))<<4) & 0xf0 |
                            (fromHexDigit(in.charAt(i+2))) & 0x0f);

                i += 2;
            }
            out.append(ch);
        }
        return out.toString();
    }

    private static final int fromHexDigit(char x) {

        if (x>='0' && x<='9') {

            return x - '0';

        } else if (x>='A' && x<='F') {

            return x - 'A' + 10;

        } else if (x>='a' && x<='f') {

            return x - 'a' + 10;
        }
        throw new RuntimeException("Invalid hex char: " + x);
    }


    public static String base64Encode(byte[] data, int offset, int len) {
        // The bytes are encoded as they are, without passing through a charset.
        return new String(Base64.encode(Arrays.copyOfRange(data, offset, offset + len)));
    }

    public static String base64Decode(byte[] data, int offset, int len) {
        return Base64.decode(new String(data, offset, len));
    }

    public static String base64UrlEncode(byte[] data) {
        return base64UrlEncodeRange(data, 0, data.length);
    }

    /**
     * Base 64 encode parts of the data into a URL safe format.
     *
     * @param data input data to be Base64 encoded
     * @param offset index of the first byte to encode
     * @param len number of bytes to encode
     * @return the URL safe Base64 encoding
     */
    public static String base64UrlEncodeRange(byte[] data, int offset, int len) {
        // The same three substitutions must be undone before standard Base64 decoding.
        return base64Encode(data, offset, len)
                       .replace('+', '.')
                       .replace('/', '_')
                       .replace('=', '-');
    }


    /**
     * Computes an MD5 based crypt password hash.  Eight salt characters are taken from the salt
     * after its three character prefix; the whole salt is copied to the start of the result.
     *
     * @param key the password to encrypt
     * @param salt the salt to seed the encryption
     * @return encrypted password
     */
    public static String md5Crypt(String key, String salt)  {
        byte finalState[];
        MessageDigest ctx, ctx1;
        long l;

        try {
            // The key's bytes use the platform default charset. The salt must be at least 11
            // characters long, or substring throws StringIndexOutOfBoundsException.
            byte[] keyB = key.getBytes ();
            byte[] saltB = salt.substring ( 3, 3 + 8 ).getBytes ();

            ctx = MessageDigest.getInstance("MD5");
            ctx.update(keyB);
            ctx.update( "$1$".getBytes());
            ctx.update(saltB);

            ctx1 = MessageDigest.getInstance("MD5");
            ctx1.update(keyB);
            ctx1.update(saltB);
            ctx1.update(keyB);
            finalState = ctx1.digest();

            // Adds as many bytes of the alternate digest as the key is long, in chunks of at most
            // 16. A 20-byte key adds 16 bytes, then 4.
            for(int pl = keyB.length; pl > 0; pl -= 16)
                ctx.update(finalState, 0, pl > 16 ? 16 : pl);

            // The zeroing matters because the loop below feeds finalState[0], which must now be a
            // zero byte.
            Arrays.fill(finalState, (byte) 0);

            // Walks the key length from the low bit up. Each set bit adds a zero byte and each
            // clear bit adds keyB[0]. Length 5 (binary 101) adds zero, keyB[0], zero.
            for (int i = keyB.length; i != 0; i >>= 1)
                ctx.update( (i & 1) != 0 ? (finalState) : keyB, 0, 1);

            finalState = ctx.digest();

            // ctx1 can be reused because digest() resets it. The 1000 rounds alternate between key
            // and digest by parity and add salt and key except on multiples of 3 and 7.
            for (int i = 0; i < 1000; i ++) {
                ctx1.update(( (i & 1) != 0 ? keyB : finalState ));
                if (i % 3 != 0)
                    ctx1.update(saltB);
                if (i % 7 != 0)
                    ctx1.update(keyB);
                ctx1.update ( (i & 1) != 0 ? (finalState) : keyB );
                finalState = ctx1.digest();
            }

            // Fifteen bytes are taken in these triples. Byte 11 is left for the final two
            // characters.
            int[][] swap = { {0, 6, 12}, {1, 7, 13}, {2, 8, 14}, {3, 9, 15}, {4, 10, 5} };
            StringBuffer passwd = new StringBuffer (34);
            passwd.append (salt);

            for(int i = 0; i < swap.length; i++) {
                // Packs three bytes into 24 bits. The inner loop writes four 6-bit characters,
                // lowest bits first.
                l = ( ( (finalState[swap[i][0]] & 0xff) << 16) | ( (finalState[swap[i][1]] & 0xff) << 8) | ( (finalState[swap[i][2]] & 0xff)) );
                for (int j = 0; j < 4; j++) {
                    passwd.append ("./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt( (int) (l & 0x3fL)));
                    l >>= 6;
                }
            }
            // Byte 11 gives two characters, its low 6 bits and then its top 2 bits. That makes 22
            // characters after the salt in all.
            passwd.append ("./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(finalState[11] & 0x3f));
            passwd.append ("./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt( (finalState[11] & 0xff) >> 6 & 0x3f));

            return passwd.toString();

        } catch ( NoSuchAlgorithmException e ) {
            throw new RuntimeException("No MD5 hash support");
        }
    }


    public static byte[] md5Digest(String msg) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Uses the platform default charset and returns the 16-byte MD5 digest.
            md5.update(msg.getBytes());
            return md5.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("No MD5 hash support");
        }
    }


    /**
     * Converts each byte to a two character lowercase hex representation.
     *
     * @param b the byte array to convert
     * @return the hex representation of the byte array
     */
    public static String toHexString(byte[] b) {
        StringBuffer buf = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // The mask drops sign extension from the shift, so byte -1 gives "ff".
            int hw = (b[i] >> 4) & 0x0f;
            buf.append(hw >= 10 ? (char) ('a'+hw-10) : (char) ('0'+hw));
            int lw = b[i] & 0x0f;
            buf.append(lw >= 10 ? (char) ('a'+lw-10) : (char) ('0'+lw));
        }
        return buf.toString();
    }

    /**
     * This function parses the string using comma as the delimiter and handles quotes.  The
     * method is used to delimit the name/value pairs provided in a challenge. The result is a
     * vector of strings with the name stored in item i*2 and the value in item (i*2)+1 (keeping
     * things zero based).  If there is no value the name is always in index i*2.
     *
     * @param data The challenge string
     * @return Vector containing the parsed parameters
     */
    public static Vector parseChallengeParameters(String data) {
        final int STATE_START  = 0;
        final int STATE_NAME   = 1;
        final int STATE_PREQUOTE = 2;
        final int STATE_VALUE  = 3;
        final int STATE_QUOTE  = 4;
        final int STATE_POSTQUOTE = 5;
        // Example: `realm="x", qop=auth` gives [realm, x, qop, auth]. A bare name followed by ','
        // gets "" as its value.
        int state = STATE_START;
        data = data.trim();
        int len = data.length();
        Vector params = new Vector();
        StringBuffer valBuffer = new StringBuffer();
        int r = 0;
        char quoteChar = '\0';

        // Go through the whole string checking for name/value pairs
        while (r < len) {
            char ch = data.charAt(r);

            switch (state) {
                case STATE_START: // Skip whitespace before the field name
                    if (!isWhitespace(ch)) {
                        valBuffer.append(ch);
                        state = STATE_NAME;
                    }
                    break;
                case STATE_NAME: // No whitespace is allowed in the field name
                    if (ch == ',') {
                        // Empty value
                        params.addElement(valBuffer.toString());
                        params.addElement("");
                        valBuffer.setLength(0);
                        state = STATE_START;
                    } else if (isWhitespace(ch)) {
                        // Whitespace ends the name, and the name is stored at once. If ',' comes
                        // before '=', the value is "".
                        state = STATE_PREQUOTE;
                        params.addElement(valBuffer.toString());
                        valBuffer.setLength(0);
                    } else if (ch == '=') {
                        state = STATE_VALUE;
                        params.addElement(valBuffer.toString());
                        valBuffer.setLength(0);
                    } else {
                        valBuffer.append(ch);
                    }
                    break;
                case STATE_PREQUOTE: // Skip whitespace to find = or ,
                    if (ch == ',') {
                        // Empty value
                        params.addElement("");
                        state = STATE_START;
                    } else if (ch == '=') {
                        state = STATE_VALUE;
                    }
                    break;
                case STATE_VALUE: // Find start of value, we allow multiple combinations of quotes
                    // and ending values could be in single quotes or double quotes
                    if (ch == '\'' || ch == '"') {
                        state = STATE_QUOTE;
                        quoteChar = ch;
                    } else if (!isWhitespace(ch)) {
                        valBuffer.append(ch);
                        state = STATE_QUOTE;
                        quoteChar = '\0';
                    }
                    break;
                case STATE_QUOTE: // Find the end of the value using the correct type of quote,
                    // or whitespace or a comma for a non-quoted value
                    if (ch == quoteChar || (quoteChar == '\0' && (isWhitespace(ch) || ch == ','))) {
                        params.addElement(valBuffer.toString());
                        valBuffer.setLength(0);
                        // After a closing quote or whitespace, text up to the next ',' is
                        // discarded.
                        state = ch == ',' ? STATE_START : STATE_POSTQUOTE;
                    } else {
                        valBuffer.append(ch);
                    }
                    break;
                case STATE_POSTQUOTE: // Skip to the next comma
                    if (ch == ',') {
                        state = STATE_START;
                    }
                    break;
            }
            r++;
        }

        // A trailing name, an unquoted value, or an unterminated quoted value is stored only here.
        if (valBuffer.length() > 0) {
            params.addElement(valBuffer.toString());
        }

        // An odd count means the last name had no value.
        if (params.size() % 2 == 1) {
            // Add an empty value for unquoted string at the end
            params.addElement("");
        }
        return params;
    }

    public static boolean isWhitespace(char ch) {
        // Only these five characters count as whitespace.
        return (ch == '\r' || ch == '\n' || ch == '\t' || ch == '\f' ||
			    ch == ' ');
    }


    /**
     * Extracts a specific parameter value from the authenticate challenge header.
     *
     * @param authHeader The challenges sent from the server.
     * @param name The name of the parameter to extract the value for
     * @return the value of the parameter, or null if it is not present
     */
    public static String extractChallengeValue(String authHeader, String name) {
        // Each comma-separated token is trimmed, then tested by case-insensitive prefix. The value is
        // everything after its first '=', quotes included, or the whole token if there is no '='.
        // Commas inside quoted values also split tokens.
        StringTokenizer t = new StringTokenizer(authHeader, ",");
        while (t.hasMoreTokens()) {
            String s = t.nextToken().trim();
            if (s.toLowerCase().startsWith(name.toLowerCase())) {
                int i = s.indexOf('=');
                return s.substring(i + 1);
            }
        }
        return null;
    }
}
