package net.rim.utility.formatting;

import java.io.UnsupportedEncodingException;

/**
 * A convenience class to provide different ways of formatting the
 * contents of a byte array into a string.
 */
public class FormatByteArray
{
    /**
     * Formats the entire byte array as a dot decimal formatted string.
     * If the byte array represents a base 256 numeric, this string will look
     * like an IP address.
     * @param bytes the byte array to be formatted
     * @return a dot decimal formatted string of the array contents.
     */
    public static StringBuffer toDotedString(byte[] bytes)
    {
        // A null array throws NullPointerException here.
        return toDotedString(bytes, 0, bytes.length);
    }

    /**
     * Formats the specified range of the byte array as a dot decimal formatted string.
     * If the byte array represents a base 256 numeric, this string will look
     * like an IP address.
     * @param bytes the byte array to be formatted
     * @param start the first byte to format into the string.
     * @param numBytes the number of bytes from <code>start</code>
     *     to format into the string.
     * @return a dot decimal formatted string of the array contents.
     */
    public static StringBuffer toDotedString(byte[] bytes, int start, int numBytes)
    {
        StringBuffer result = new StringBuffer();
        // last is exclusive, and the range is not checked, so indexes outside the array throw
        // ArrayIndexOutOfBoundsException.
        int last = start + numBytes;
        for (int i = start; i < last; i++)
        {
            if (i != start)
            {
                result.append('.');
            }
            // Appends the unsigned byte value, so bytes above 127 print as 128..255, e.g. 0xC0 prints
            // as 192.
            result.append(bytes[i] & 0xFF);
        }
        return result;
    }

    /**
     * Formats the entire byte array as hexadecimal digits.
     * @param bytes the byte array to be formatted
     * @return a string of hex digits of the array contents.
     */
    public static StringBuffer toHexString(byte[] bytes)
    {
        return toHexString(bytes, 0, bytes.length);
    }

    /**
     * Formats the specified range of the byte array as hexadecimal digits.
     * @param bytes the byte array to be formatted
     * @param start the first byte to format into the string.
     * @param numBytes the number of bytes from <code>start</code>
     *     to format into the string.
     * @return a string of hex digits of the array contents.
     */
    public static StringBuffer toHexString(byte[] bytes, int start, int numBytes)
    {
        // The default delimiter is a space.
        return toHexString(bytes, start, numBytes, ' ');
    }

    /**
     * Formats the entire byte array as hexadecimal digits separated by ".".
     * @param bytes the byte array to be formatted
     * @return a string of hex digits of the array contents.
     */
    public static StringBuffer toHexDotedString(byte[] bytes)
    {
        return toHexDotedString(bytes, 0, bytes.length);
    }

    /**
     * Formats the specified range of the byte array as hexadecimal digits.
     * @param bytes the byte array to be formatted
     * @param start the first byte to format into the string.
     * @param numBytes the number of bytes from <code>start</code>
     *     to format into the string.
     * @return a string of hex digits of the array contents.
     */
    public static StringBuffer toHexDotedString(byte[] bytes, int start, int numBytes)
    {
        return toHexString(bytes, start, numBytes, '.');
    }
    
    /**
     * Decodes a string of hex digit pairs into bytes and interprets them as UTF-16LE text.
     * @param str the hex string
     * @return the decoded text, or <code>null</code> if <code>str</code> is null.
     */
    public static String fromHexString(String str)
    {
        if (str == null)
        {
            return null;
        }
        int hexCount = str.length();
        if (hexCount == 0)
        {
            return "";
        }

        // Expects an even number of hex digits; an odd final digit makes substring throw
        // StringIndexOutOfBoundsException.
        byte[] values = new byte[hexCount / 2];
        for (int i = 0; i < hexCount; i += 2)
        {
            // A pair that is not hex throws NumberFormatException.
            int value = Integer.parseInt(str.substring(i, i + 2), 16);
            values[i / 2] = (byte) value;
        }

        try
        {
            // Two bytes per character, low byte first, e.g. "4100" decodes to 'A'.
            return new String(values, "UTF-16LE");
        }
        catch (UnsupportedEncodingException e)
        {
            // Every Java platform must support UTF-16LE, so this branch is not expected to run.
            return null;
        }
    }

    /**
     * Formats the specified range of the byte array as hexadecimal digits separated
     * by the character specified in <code>delim</code>.
     * @param bytes the byte array to be formatted
     * @param start the first byte to format into the string.
     * @param numBytes the number of bytes from <code>start</code>
     *     to format into the string.
     * @param delim the character delimiting the bytes formatted in the result.
     * @return a string of hex digits of the array contents.
     */
    private static StringBuffer toHexString(byte[] bytes, int start, int numBytes, char delim)
    {
        StringBuffer result = new StringBuffer();
        int last = start + numBytes;
        for (int i = start; i < last; i++)
        {
            if (i != start)
            {
                result.append(delim);
            }
            // toHexString sign-extends the byte, so a negative byte gives 8 digits, e.g. -1 gives
            // "FFFFFFFF". Values 0..127 give 1 or 2 digits.
            String temp = Integer.toHexString(bytes[i]).toUpperCase();
            switch (temp.length())
            {
                case 1:
                    result.append('0');
                    result.append(temp);
                    break;
                case 2:
                    result.append(temp);
                    break;
                // Only the last two digits are kept, so -1 prints as "FF".
                case 8:
                    result.append(temp.substring(6));
                    break;
                // A byte only ever yields 1, 2 or 8 digits, so this branch is never reached.
                default:
                    break;
            }
        }
        return result;
    }
}
