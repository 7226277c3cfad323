package net.rim.utility.text.scan.impl;

import net.rim.utility.text.scan.TextSlice;

/**
 * Modifiable wrapper for a sequence of characters or a subbuffer from within
 * a CharSequence.  Modifications to this after getting a token will modify
 * the data object received by that token.  Use {@linkplain #slice()} to obtain
 * a stable copy if you need to use a Slice past another call to
 * {@linkplain TokenScanner#findDelimiter(CharSequence)}.
 * <p>
 * This is intended for temporary data.
 */
public class MutableSlice implements TextSlice {
    private static final char[] EMPTY_ARRAY = new char[0];
    private char[] _array;
    private int _offset;
    /**
     * Exclusive array index, not a length; the length is end - _offset.
     */
    private int end;
    // Use a stored limit to simplify things.

    public MutableSlice() {
        _array = EMPTY_ARRAY;
    }

    public MutableSlice(char[] array, int offset, int len) {
        set(array, offset, len);
    }

    public void set(char[] array, int offset, int len) {
        // The offset may equal the array length, which gives an empty slice.
        if (offset < 0 || offset > array.length) {
            throw new IndexOutOfBoundsException();
        }
        // Subtraction keeps offset + len from overflowing.
        if (len > array.length - offset) {
            throw new IndexOutOfBoundsException();
        }

        _array = array;
        _offset = offset;
        end = offset + len;

    }

    public void setOffset(int newOffset) {
        // The offset may equal end, which gives an empty slice.
        if (newOffset < 0 || newOffset > end) {
            throw new IndexOutOfBoundsException();
        }
        this._offset = newOffset;
    }

    public void setEnd(int newEnd) {
        // Checked only against the array length, not against the offset.
        if (newEnd > _array.length) {
            throw new IndexOutOfBoundsException();
        }
        end = newEnd;
    }

    public void advance(int delta) {
        // End moves first, so that for a positive delta the new offset is checked against the
        // already moved end.
        setEnd(end + delta);
        setOffset(_offset + delta);
    }

    public void reset() {
        _offset = 0;
        end = 0;
    }

    @Override
    public char[] array() {
        return _array;
    }

    @Override
    public int offset() {
        return _offset;
    }

    @Override
    public int limit() {
        return end;
    }

    @Override
    public int length() {
        return end - _offset;
    }

    @Override
    public char charAt(int index) {
        checkIndex(index);
        return _array[_offset + index];
    }

    @Override
    public int getChars(int index, char[] store, int offset, int len) {
        // An index equal to the length is rejected, so even a zero-length request on an empty
        // slice throws.
        checkIndex(index);
        // More optimal to use System.arraycopy in this case instead of
        // relying on the individual get and put operations on the buffers.
        int max = Math.min(len, end - _offset - index);
        if (max > 0) {
            System.arraycopy(_array, _offset + index, store, offset, max);
        }
        return max;
    }

    @Override
    public TextSlice trimmed() {
        int start = _offset, stop = end;
        // Only the ASCII space is trimmed. This same instance is returned when nothing was
        // removed.
        while (start < stop && _array[start] == ' ') {
            ++start;
        }
        while (stop > start && _array[stop - 1] == ' ') {
            --stop;
        }
        return start != _offset || stop != end
                ? new MutableSlice(_array, start, stop - start)
                : this;
    }

    @Override
    public TextSlice slice() {
        // New bounds over the same array; characters are not copied, so later writes to the array
        // show through.
        return new MutableSlice(_array, _offset, end - _offset);
    }

    @Override
    /**
     * Returns a CharSequence in terms of the CharSequence backing
     * this Slice object, not the original input CharSequence backing
     * the buffer.
     */
    public CharSequence subSequence(int start, int end) {
        // Equal start and end return "" without any index check.
        if (start == end) {
            return "";
        }
        checkIndex(start);
        // end - 1 because end is exclusive.
        checkIndex(end - 1);
        return new MutableSlice(_array, _offset + start, end - start);
    }

    /**
     * Returns the portion of the backing CharSequence, not the sequence as it lies within
     * the overall scanned buffer.
     */
    public String toString() {
        // Copies the characters, so the string survives compaction.
        return new String(_array, _offset, end - _offset);
    }

    private void checkIndex(int i) {
        if (i < 0 || i + _offset >= end) {
            throw new IndexOutOfBoundsException();
        }
    }
}
