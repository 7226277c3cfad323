/*
 * A zero-length TextSlice: length, offset and limit are all 0, slice and trimmed return this same
 * instance, and reading any character throws IndexOutOfBoundsException.
 */
package net.rim.utility.text.scan;

/**
 * @exclude
 */
final class EmptyBuffer implements TextSlice {
    /**
     * Handed out by array(); with offset and limit both 0, no element of it is ever read.
     */
    private final char[] emptyArray = new char[0];

    @Override
    public CharSequence subSequence(int start, int end) {
        // The range 0..0 is the only one that fits an empty sequence, so the instance itself is
        // returned.
        if (start == 0 && end == 0) {
            return this;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int length() {
        return 0;
    }

    @Override
    public int limit() {
        return 0;
    }

    @Override
    public int offset() {
        return 0;
    }

    @Override
    public char[] array() {
        return emptyArray;
    }

    @Override
    public TextSlice slice() {
        return this;
    }

    @Override
    public TextSlice trimmed() {
        return this;
    }

    @Override
    public char charAt(int index) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getChars(int index, char[] store, int offset, int len) {
        // Index 0 passes this check but copies nothing, so the count is 0.
        if (index > 0) {
            throw new IndexOutOfBoundsException();
        }
        return 0;
    }
}
