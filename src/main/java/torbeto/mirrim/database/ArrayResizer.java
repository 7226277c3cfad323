/*
 * Static helpers that round a size up to a boundary and resize arrays. Each resize method
 * allocates a new array of the requested length and copies the overlapping prefix of the source
 * into it, so callers must keep the returned array in place of the old one.
 */
package torbeto.mirrim.database;

class ArrayResizer {
    //
    // Class Implementation
    //

    static int alignUp(int size, int alignment) {
        // Adding alignment minus one and then clearing the low bits rounds up only when alignment
        // is a power of two. For example, size 10 with alignment 8 gives 17 & ~7 = 16, while 16
        // stays 16. A sum above Integer.MAX_VALUE wraps to a negative value.
        return (size + alignment - 1) & ~(alignment - 1);
    }

    //
    // Array Resizer Implementation
    //

    static int defaultBufferSize(Object bufferSubclass) {
        // The argument is ignored, so every caller gets the same size.
        return 1024;
    }

    static String[] resizeStringArray(String[] source,
                                      int newSize) {
        String[] dest = new String[newSize];
        // Copies min(newSize, source.length) elements, so shrinking drops the tail and growing
        // leaves the extra slots null. A negative newSize fails at the allocation above.
        System.arraycopy(source,
                         0,
                         dest,
                         0,
                         Math.min(newSize, source.length));
        return dest;
    }

    static char[][] resizeCharArrayArray(char[][] source,
                                         int newSize) {
        char[][] dest = new char[newSize][];
        // Only references to the inner arrays are copied, so the result shares its rows with the
        // source; the byte[][] and Object[] variants behave the same way.
        System.arraycopy(source,
                         0,
                         dest,
                         0,
                         Math.min(newSize, source.length));
        return dest;
    }

    static char[] resizeCharArray(char[] source,
                                  int newSize) {
        char[] dest = new char[newSize];
        // When growing, the added slots hold zero, as in the byte and int variants.
        System.arraycopy(source,
                         0,
                         dest,
                         0,
                         Math.min(newSize, source.length));
        return dest;
    }

    static byte[] resizeByteArray(byte[] source,
                                  int newSize) {
        byte[] dest = new byte[newSize];
        System.arraycopy(source,
                         0,
                         dest,
                         0,
                         Math.min(newSize, source.length));
        return dest;
    }

    static byte[][] resizeByteArrayArray(byte[][] source,
                                         int newSize) {
        byte[][] dest = new byte[newSize][];
        System.arraycopy(source,
                         0,
                         dest,
                         0,
                         Math.min(newSize, source.length));
        return dest;
    }

    static int[] resizeIntArray(int[] source,
                                int newSize) {
        int[] dest = new int[newSize];
        System.arraycopy(source,
                         0,
                         dest,
                         0,
                         Math.min(newSize, source.length));
        return dest;
    }

    static Object[] resizeObjectArray(Object[] source,
                                      int newSize) {
        Object[] dest = new Object[newSize];
        System.arraycopy(source,
                         0,
                         dest,
                         0,
                         Math.min(newSize, source.length));
        return dest;
    }
}
