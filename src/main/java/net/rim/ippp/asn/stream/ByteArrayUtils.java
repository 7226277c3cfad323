/*
 * Makes fresh copies of byte arrays, either at the same length or at a new length that truncates
 * longer input or zero-pads shorter input.
 */
package net.rim.ippp.asn.stream;

/**
 * Various utility methods for byte arrays.
 */
public class ByteArrayUtils
{
    public static final byte[] copyOf(byte[] data)
    {
        int length = data.length;
        byte[] copy = new byte[length];

        for (int i = 0; i < length; i++)
        {
            copy[i] = data[i];
        }

        return (copy);
    }

    public static final byte[] copyOfLength(byte[] data, int newLength)
    {
        byte[] copy = new byte[newLength];
        // Copies only as many bytes as both arrays hold; for example, 3 bytes copied into length 5
        // leave copy[3] and copy[4] zero.
        int length = (newLength > data.length) ? data.length : newLength;

        for (int i = 0; i < length; i++)
        {
            copy[i] = data[i];
        }

        return (copy);
    }
}
