/*
 * Hashes a string to a long with FNV-1a that depends only on its characters.
 */
package net.rim.sdk;

/**
 * A 64-bit hash of a string (FNV-1a over its characters), the same on every run.
 */
public class StringToLong
{
    private StringToLong()
    {
    }

    public static long hash(String s)
    {
        long h = 0xcbf29ce484222325L;
        for (int i = 0; i < s.length(); i++)
        {
            // Each 16-bit char is XORed in as a whole, not as separate bytes.
            h ^= s.charAt(i);
            h *= 0x100000001b3L;
        }
        return h;
    }
}
