package net.rim.ippp.web.encoding;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import net.rim.web.utilities.base64.Base64;

/**
 * WebEncoding contains utility methods for Web-related encodings,
 * including percent-encoding and Base64 encoding.
 */
public class WebEncoding
{
    private WebEncoding()
    {
    }

    public static String percentEncode(String str)
    {
        if (str == null)
            return null;

        StringBuffer result = new StringBuffer(str.length());

        // Letters, digits and _-*. pass through unchanged; every other
        // character is percent-encoded.
        for (int i = 0; i < str.length(); )
        {
            char c = str.charAt(i++);
            if (((c >= 'a') && (c <= 'z')) ||
                ((c >= 'A') && (c <= 'Z')) ||
                ((c >= '0') && (c <= '9')) ||
                (c == '_') || (c == '-') || (c == '*') || (c == '.'))
            {
                result.append(c);   // Safe character; no need to encode
            }
            else if (c > 0xFF)
            {
                // One escape per UTF-8 byte; a surrogate pair is taken together
                int end = (Character.isHighSurrogate(c) && i < str.length() && Character.isLowSurrogate(str.charAt(i))) ? i + 1 : i;
                byte[] utf8 = str.substring(i - 1, end).getBytes(java.nio.charset.StandardCharsets.UTF_8);
                i = end;
                for (int b = 0; b < utf8.length; b++)
                    result.append('%').append(hexDigit((utf8[b] >> 4) & 0xF)).append(hexDigit(utf8[b] & 0xF));
            }
            else
            {
                // Percent-encode this character
                result.append('%');
                result.append(hexDigit((c >> 4) & 0xF));
                result.append(hexDigit((c) & 0xF));
            }
        }

        return result.toString();
    }

    public static String escapeXml(String str)
    {
        StringBuffer result = new StringBuffer();

        int length = str.length();
        for (int i = 0; i < length; i++)
        {
            char c = str.charAt(i);
            switch (c)
            {
            case '<':
                result.append("&lt;");
                break;

            case '>':
                result.append("&gt;");
                break;

            case '&':
                result.append("&amp;");
                break;

            case '\'':
                result.append("&apos;");
                break;

            case '\"':
                result.append("&quot;");
                break;

            default:
                result.append(c);
            }
        }
        
        return result.toString();
    }

    public static String unescapeXml(String str)
    {
        StringBuffer result = new StringBuffer();

        int length = str.length();
        for (int i = 0; i < length; i++)
        {
            char c = str.charAt(i);
            if (c == '&')
            {
                // We have to process a little bit more
                int end = str.indexOf(';', i);

                if (end >= 0)
                {
                    // We have a match!
                    String sub = str.substring(i, end);
    
                    if (sub.compareToIgnoreCase("&lt") == 0)
                    {
                        result.append('<');
                        i += 3;
                    }
                    else if (sub.compareToIgnoreCase("&gt") == 0)
                    {
                        result.append('>');
                        i += 3;
                    }
                    else if (sub.compareToIgnoreCase("&amp") == 0)
                    {
                        result.append('&');
                        i += 4;
                    }
                    else if (sub.compareToIgnoreCase("&apos") == 0)
                    {
                        result.append('\'');
                        i += 5;
                    }
                    else if (sub.compareToIgnoreCase("&quot") == 0)
                    {
                        result.append('\"');
                        i += 5;
                    }
                    else
                    {
                        // not a recognized entity; use the ampersand raw
                        result.append(c);
                    }
                }
                else
                {
                    // no semicolon; must be a bare ampersand
                    result.append(c);
                }
            }
            else
            {
                // not an ampersand; add it raw
                result.append(c);
            }
        }

        return result.toString();
    }

    private static final char hexDigit(int val)
    {
        if (val >= 0 && val <= 9)
            return (char)('0' + val);
        else if (val >= 10 && val <= 15)
            return (char)('A' + (val - 10));

        throw new RuntimeException("Invalid hex value: " + val);
    }

    public static String percentDecode(String str)
    {
        String result;
        int length = str.length();
        
        StringBuffer sb = new StringBuffer(length);

        for (int i = 0; i < length; i++)
        {
            char c = str.charAt(i);

            if (c == '%' && i + 2 < length)
            {
                sb.append((char)(((hexValue(str.charAt(i+1))<<4) & 0xF0) | (hexValue(str.charAt(i+2)) & 0x0F)));
                i += 2;
            }
            else
                sb.append(c);
        }

        result = sb.toString();

        return result;
    }

    private static final int hexValue(char c)
    {
        if (c >= '0' && c <= '9')
            return c - '0';

        if (c >= 'A' && c <= 'F')
            return c - 'A' + 10;

        if (c >= 'a' && c <= 'f')
            return c - 'a' + 10;

        throw new RuntimeException("Invalid hex char: " + c);
    }
    
    public static String encodeBase64(byte[] raw, int offset, int count)
    {
        return new String(Base64.encode(Arrays.copyOfRange(raw, offset, offset + count)));
    }

    public static String decodeBase64(byte[] raw, int offset, int count)
    {
        return Base64.decode(new String(raw, offset, count));
    }

    public static String encodeUrlSafe(byte[] raw)
    {
        return encodeUrlSafe(raw, 0, raw.length);
    }

    /**
     * Encode the given input using Base-64, but replace all
     * characters that are not web/URL-safe as follows:
     *
     *   +  -> .
     *   /  -> _
     *   =  -> -
     */
    public static String encodeUrlSafe(byte[] raw, int offset, int count)
    {
        String result = encodeBase64(raw, offset, count);

        result = result.replace('+', '.');
        result = result.replace('/','_');
        result = result.replace('=', '-');

        return result;
    }

    /**
     * Computes an MD5-based ("$1$") crypt hash of the password, salted with
     * the eight characters that follow the three-character prefix of expr.
     * The result is expr followed by the encoded hash.
     */
    public static String md5Crypt(String passwordStr, String expr)
    {
        try
        {
            byte[] password = passwordStr.getBytes();
            byte[] salt = expr.substring(3, 3+8).getBytes();

            MessageDigest text;
            MessageDigest ctx;
            byte[] buffer;
            int cnt;
            int cnt2;
            int cnt3;

            text = MessageDigest.getInstance("MD5");

            text.update(password);
            text.update("$1$".getBytes());
            text.update(salt);

            ctx = MessageDigest.getInstance("MD5");

            ctx.update(password);
            ctx.update(salt);
            ctx.update(password);

            buffer = ctx.digest();

            for (cnt = password.length; cnt > 0; cnt -= 16)
                text.update(buffer, 0, cnt > 16 ? 16 : cnt);

            Arrays.fill(buffer, (byte)0);

            for (cnt = password.length; cnt != 0; cnt >>= 1)
                text.update((cnt & 1) != 0 ? buffer : password, 0, 1);

            buffer = text.digest();

            // The digest was reset by digest(), so it is reused for the rounds
            for (cnt = 0; cnt < 1000; cnt++)
            {
                ctx.update((cnt & 1) != 0 ? password : buffer);

                if (cnt % 3 != 0)
                    ctx.update(salt);

                if (cnt % 7 != 0)
                    ctx.update(password);

                ctx.update((cnt & 1) != 0 ? buffer : password);

                buffer = ctx.digest();
            }

            int[][] order =
            {
                { 0, 6, 12 },
                { 1, 7, 13 },
                { 2, 8, 14 },
                { 3, 9, 15 },
                { 4, 10, 5 }
            };

            final String itoa64 = "./0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

            StringBuffer sb = new StringBuffer(34);
            sb.append(expr);

            for (cnt = 0; cnt < order.length; cnt++)
            {
                cnt2 = (buffer[order[cnt][0]] & 0xFF) << 16 | (buffer[order[cnt][1]] & 0xFF) << 8 | (buffer[order[cnt][2]] & 0xFF);

                for (cnt3 = 0; cnt3 < 4; cnt3++)
                {
                    sb.append(itoa64.charAt(cnt2 & 0x3F));
                    cnt2 >>= 6;
                }
            }

            sb.append(itoa64.charAt(buffer[11] & 0x3F));
            sb.append(itoa64.charAt((buffer[11] & 0xFF) >> 6 & 0x3F));

            return sb.toString();
        }
        catch (NoSuchAlgorithmException nsae)
        {
            throw new RuntimeException("No MD5 hash support");
        }
    }

    public static byte[] md5Digest(String password)
    {
        MessageDigest ctx;

        try
        {
            ctx = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException nsae)
        {
            throw new RuntimeException("No MD5 hash support");
        }

        ctx.update(password.getBytes());

        byte[] digest = ctx.digest();

        return digest;
    }

    public static String toHex(byte[] raw)
    {
        StringBuffer result = new StringBuffer(raw.length * 2);

        int bits;
        for (int i = 0; i < raw.length; i++)
        {
            bits = raw[i] >> 4 & 0x0F;
            result.append((char)(bits >= 10 ? bits - 10 + 'a' : bits + '0'));

            bits = raw[i] & 0x0F;
            result.append((char)(bits >= 10 ? bits - 10 + 'a' : bits + '0'));
        }

        return result.toString();
    }

    /**
     * Parse a list of "name=value" pairs, including names without a value
     * (e.g., "name=value, secondValue, name2='value'"). The result holds
     * each name followed by its value; a missing value is an empty string.
     *
     * Whitespace before the string, result names, and unquoted result values
     * is discarded. Whitespace inside quoted values is preserved.
     *
     * Call findParameter(...) to locate a single parameter using its name.
     */
    public static Vector parseParameters(String param)
    {
        // Some constants to make the code a little more readable
        final int STATE_SKIPPING = 0;
        final int STATE_COLLECTING_NAME = 1;
        final int STATE_COLLECTING_UNNAMED_VALUE = 2;
        final int STATE_COLLECTING_VALUE = 3;
        final int STATE_COLLECTING_ESCAPED_VALUE = 4;
        final int STATE_IGNORING = 5;
        
        // Trim off leading/trailing whitespace
        param = param.trim();
        int length = param.length();

        Vector result = new Vector();

        StringBuffer value = new StringBuffer();
        char quotationStyle = 0;

        int state = STATE_SKIPPING;
        for (int i = 0; i < length; i++)
        {
            char c = param.charAt(i);

            switch (state)
            {
            // We are looking for the start of the next result name
            case STATE_SKIPPING:
                // Look for something other than whitespace
                if (!isWhitespace(c))
                {
                    // Something other than a leading space; record it and move into STATE_COLLECTING_NAME
                    value.append(c);
                    state = STATE_COLLECTING_NAME;
                }
                break;

            case STATE_COLLECTING_NAME:
                // Collecting a parameter name; stop if a comma,
                // whitespace, or = are seen
                if (c == ',')
                {
                    // Found an end-comma with no '=' preceding it, so
                    // record the name with an empty value
                    result.addElement(value.toString());
                    result.addElement("");

                    // Back to the skipping state; start looking for
                    // a new name
                    value.setLength(0);
                    state = STATE_SKIPPING;
               }
                else if (isWhitespace(c))
                {
                    // The name has ended; keep looking for an '='
                    // character

                    // And note that we've found the name
                    result.addElement(value.toString());

                    value.setLength(0);
                    state = STATE_COLLECTING_UNNAMED_VALUE;
                }
                else if (c == '=')
                {
                    // Found the end of the parameter name; record it
                    // and scan for the parameter's value
                    result.addElement(value.toString());

                    value.setLength(0);
                    state = STATE_COLLECTING_VALUE;
                }
                else
                {
                    // This character is part of the parameter name;
                    // keep it
                    value.append(c);
                }
                break;

            case STATE_COLLECTING_UNNAMED_VALUE:
                // A name was followed by whitespace; wait for an '='
                // introducing its value, or a comma ending it
                if (c == ',')
                {
                    // Found a comma with no preceding '=', so record an
                    // empty value for the name
                    result.addElement("");

                    // Back to the skipping state; start looking for
                    // a new name
                    state = STATE_SKIPPING;
                }
                else if (c == '=')
                {
                    // Found the '='; the name is already saved, so scan
                    // for the parameter's value
                    state = STATE_COLLECTING_VALUE;
                }
                break;

            case STATE_COLLECTING_VALUE:
                // Looking for the start of the parameter's value;
                // whitespace leading up to it is skipped
                if (c == '\"' || c == '\'')
                {
                    // Watch for a quote or apostrophe; if we find one,
                    // switch quotationStyle to that character and move
                    // to the STATE_COLLECTING_ESCAPED_VALUE state
                    quotationStyle = c;

                    state = STATE_COLLECTING_ESCAPED_VALUE;
                }
                else if (!isWhitespace(c))
                {
                    // An unquoted value starts here; note this first
                    // character and collect the rest
                    quotationStyle = 0;

                    value.append(c);
                    state = STATE_COLLECTING_ESCAPED_VALUE;
                }
                break;

            case STATE_COLLECTING_ESCAPED_VALUE:
                // Collecting a value; stop at the closing quotation mark,
                // or at whitespace or a comma if the value is unquoted
                if (c == quotationStyle || (quotationStyle == 0 && (isWhitespace(c) || c == ',')))
                {
                    // Found the end of the value; save it!
                    result.addElement(value.toString());
                    value.setLength(0);

                    // Move into the state where we look for a comma
                    // or skip to the next name (for whitespace case)
                    state = (c == ',') ? STATE_SKIPPING : STATE_IGNORING;
                }
                else
                {
                    // This is part of the value; keep it
                    value.append(c);
                }
                break;

            case STATE_IGNORING:
                // A value was parsed; skip everything up to the
                // next comma
                if (c == ',')
                {
                    state = STATE_SKIPPING;
                }
                break;
            }
        }

        // If we didn't get a chance to see the end of a name/value pair,
        // record it now
        if (value.length() > 0)
        {
            result.addElement(value.toString());
        }

        // Make sure every name has a value
        if (((result.size() & 1) == 1))
            result.addElement("");

        return result;
    }
    
    public static boolean isWhitespace(char c)
    {
        return (c == '\r' || c == '\n' || c == '\t' || c == '\f' || c == ' ');
    }
    
    public static String findParameter(String parameters, String name)
    {
        StringTokenizer st = new StringTokenizer(parameters, ",");
        while (st.hasMoreTokens())
        {
            String parameter = st.nextToken().trim();
            
            if (parameter.toLowerCase().startsWith(name.toLowerCase()))
            {
                String result = parameter.substring(parameter.indexOf('=') + 1);
                return result;
            }
        }
        
        // Not found
        return null;
    }
}
