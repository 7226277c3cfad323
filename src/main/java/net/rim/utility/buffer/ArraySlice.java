/*
 * Immutable holder of a byte array plus an offset and a length, describing a range of that array
 * without copying its bytes.
 */
package net.rim.utility.buffer;

final class ArraySlice extends AbstractByteView {

    final int offset;
    final int length;
    final byte[] array;

    ArraySlice( int offset, int length, byte[] array ) {
        this.offset = offset;
        this.length = length;
        this.array = array;
    }

    @Override
    public int offset() {
        return offset;
    }

    @Override
    public int length() {
        return length;
    }

    @Override
    public byte[] array() {
        return array;
    }

}
