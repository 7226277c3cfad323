/*
 * Computes an int hash of a byte range as the length times a fixed multiplier, plus each signed
 * byte shifted left by (index * 8) mod 23 bits, so index 3 shifts by 1; a null array hashes to 0.
 */
package net.rim.ippp.gss;

/**
 * Hashing function for a byte array.
 * 
 */

public class ByteHash
{

    /* Constructors */

    private ByteHash()
    {
    }

    /*
     * Methods
     */

    public static int hash(byte[] a)
    {
        return hashRange(a, 0, a == null ? 0 : a.length);
    }

    public static int hashRange(byte[] a, int iStart, int iLen)
    {
        int end = iStart + iLen;
        int hash = 0;
        int prime = 23;
        int multiplier = 1013904242;
        int iCur = iStart;

        hash = multiplier * iLen;

        for (iCur = iStart; iCur < end; iCur++)
            hash += a[iCur] << (iCur << 3) % prime;

        return hash;
    }
}
