/*
 * Static aliases that forward to FormatByteArray. The results, including how null or empty input
 * is handled, are those of the inherited methods; only the names differ, to match what callers
 * use.
 */
package net.rim.utility.formatting;

/**
 * The byte array formats of {@link FormatByteArray} under the names its callers use.
 */
public class HexFormatter extends FormatByteArray
{
    /**
     * A device address as dotted decimal, e.g. {10, 1, 2, 3} gives "10.1.2.3".
     */
    public static StringBuffer format(byte[] bytes)
    {
        return toDotedString(bytes);
    }

    /**
     * The bytes as hex digit pairs separated by blanks, e.g. {0x0A, (byte) 0xFF} gives "0A FF".
     */
    public static StringBuffer toHex(byte[] bytes)
    {
        return toHexString(bytes);
    }

    /**
     * Decodes hex digit pairs as UTF-16LE text, e.g. "4100" gives "A"; null gives null.
     */
    public static String hexToString(String hex)
    {
        return fromHexString(hex);
    }
}
