package net.rim.jgss;

/**
 * A class that implements various hash calculations.
 */
public class HashCodeCalculator {

    /**
     * Only static methods are offered, so no instance is ever made.
     */
    private HashCodeCalculator() {
    }

    /**
     * Calculate the hash code for the entire byte array.
     *
     * @param array The array to hash.
     *
     * @return a hash code for the specified array.
     */
    public static int calculateHashCode(byte[] array) {
        // A null array gives length 0, so the loop never reads it and the hash is 0.
        return calculateHashCode(array, 0, array == null ? 0 : array.length);
    }

    /**
     * Calculate the hash code for the specified portion of the byte array.
     *
     * @param array    The array to hash.
     * @param offset   The index to the first byte in the array. It must be
     *                 within the array bounds.
     * @param length   The number of bytes to consider for the hash calculation,
     *                 including the byte specified by offset. The offset plus
     *                 length must not exceed the array bounds.
     *
     * @return a hash code for the specified array.
     */
    public static int calculateHashCode(byte[] array, int offset, int length) {
        // The length seeds the hash, so the sum wraps on overflow. Example for {1, 2} at offset 0:
        // 2 * 0x3C6EF372 = 0x78DDE6E4, plus (2 << 8) and (1 << 0), gives 0x78DDE8E5.
        int result = length * 0x3C6EF372;

        // Walks from offset + length - 1 down to offset. The shift is (i * 8) % 23, taken from the
        // absolute index, so it is always between 0 and 22. The same bytes at a different offset
        // therefore hash differently. Bytes are sign-extended before the shift.
        for (int i = offset + length; --i >= offset;) {
            // Shift each byte depending on its position within the array.
            result += array[i] << (i << 3) % 23;
        }

        return result;
    }

}
