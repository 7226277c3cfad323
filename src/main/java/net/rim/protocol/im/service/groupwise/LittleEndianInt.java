/*
 * Builds an int from four bytes, least significant first, and reports completion after the fourth.
 * Bytes 1, 0, 0, 0 give 1; bytes 0, 1, 0, 0 give 256.
 */
package net.rim.protocol.im.service.groupwise;

class LittleEndianInt implements FieldParser {
    int value;
    int byteCount;

    public LittleEndianInt() {
        this.value = 0;
        this.byteCount = 0;
    }

    @Override
    public boolean isComplete() {
        return this.byteCount == 4;
    }

    @Override
    public void addByte(byte b) {
        // Masking with 0xFF stops a negative byte from sign-extending over the higher bytes
        // already set.
        this.value |= (b & 0xFF) << (this.byteCount * 8);
        this.byteCount++;
    }

    @Override
    public String toString() {
        return Integer.toString(this.value);
    }
}
