/*
 * Keeps a window [start, start+length) of a byte array, plus a cursor. Every write goes through
 * ensureCapacity, which grows the array and copies the prefix up to the end of the data. Reads
 * check against length and throw EOFException. Numbers are encoded by putNumber and decoded by
 * getNumber, which choose byte shifts by the endianness fixed at construction. The wrapping
 * constructor adopts the caller's array as it is, so until a write grows it, writes land in the
 * caller's array.
 */
package net.rim.device.api.util.server;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A growable byte buffer with a read/write position, used to encode and decode packets. The data
 * occupies getLength() bytes of getArray() from getArrayStart(); getArrayLength() is the array
 * index just past the data. Writes past the end extend the data; reads past it throw
 * EOFException. Multi-byte values follow the byte order given at construction (big-endian by
 * default). Compressed ints are written in 7-bit groups, most significant first, with the high bit
 * set on every byte but the last.
 */
public class DataBuffer {
    private byte[] array;
    /**
     * The offset of the data within array; only the wrapping constructor sets it to something
     * other than 0, and trim() brings it back to 0.
     */
    private int start;
    private int length;
    private int position;
    private final boolean bigEndian;

    public DataBuffer() {
        this(32, true);
    }

    public DataBuffer(boolean bigEndian) {
        this(32, bigEndian);
    }

    public DataBuffer(int capacity, boolean bigEndian) {
        this.array = new byte[Math.max(capacity, 1)];
        this.bigEndian = bigEndian;
    }

    public DataBuffer(byte[] data, int offset, int length, boolean bigEndian) {
        // A null array becomes an empty one; offset and length are used as given.
        this.array = data == null ? new byte[0] : data;
        this.start = offset;
        this.length = length;
        this.bigEndian = bigEndian;
    }

    public byte[] getArray() {
        return array;
    }

    public int getArrayStart() {
        return start;
    }

    public int getArrayLength() {
        return start + length;
    }

    public int getArrayPosition() {
        return start + position;
    }

    public int getLength() {
        return length;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // Moving forward past the data grows the array and extends length, so the skipped bytes
        // become data holding whatever the array had there. Moving back never shrinks anything.
        ensureCapacity(position - this.position);
        this.position = position;
        if (position > length) length = position;
    }

    public int available() {
        return length - position;
    }

    /** Empties the buffer; the array is kept. */
    public void reset() {
        length = 0;
        position = 0;
    }

    /** Makes room for count more bytes from the current position. */
    public void ensureCapacity(int count) {
        // count is measured from the cursor, not from the end of the data. Growth copies the whole
        // prefix up to start+length and at least doubles the array: a 32-byte array that needs 33
        // grows to 80 (32*2+16).
        int needed = start + position + count;
        if (needed > array.length) {
            byte[] bigger = new byte[Math.max(needed, array.length * 2 + 16)];
            System.arraycopy(array, 0, bigger, 0, start + length);
            array = bigger;
        }
    }

    /** Makes the data at least count bytes long (room for bytes moved up before a write). */
    public void ensureLength(int count) {
        if (length < count) setLength(count);
    }

    /** Sets the length of the data, growing the array or dropping the bytes past it. */
    public void setLength(int length) {
        // Room is reserved relative to the cursor; shrinking below the cursor pulls the cursor
        // back to the new end.
        ensureCapacity(length - position);
        this.length = length;
        if (position > length) position = length;
    }

    /** Fits the array to the data, so that getArray() holds exactly the data from index 0. */
    public void trim() {
        trim(true);
    }

    /** Moves the data to index 0; with shrink, also drops the unused room after it. */
    public void trim(boolean shrink) {
        // Nothing moves when the data already starts at 0 and either no shrink is asked for or the
        // array is exactly length long.
        if (start != 0 || (shrink && array.length != length)) {
            byte[] fitted = new byte[shrink ? length : array.length];
            System.arraycopy(array, start, fitted, 0, length);
            array = fitted;
            start = 0;
        }
    }

    public byte[] toArray() {
        byte[] copy = new byte[length];
        System.arraycopy(array, start, copy, 0, length);
        return copy;
    }

    /** Skips count bytes; skipping past the end extends the data (room reserved for a later write). */
    public int skipBytes(int count) {
        setPosition(position + count);
        return count;
    }

    // ---- writing

    private void put(int b) {
        ensureCapacity(1);
        // The byte is stored first, and length grows only if the cursor passed the old end, so
        // overwriting inside the data keeps its length.
        array[start + position++] = (byte) b;
        if (position > length) length = position;
    }

    private void putNumber(long value, int size) {
        ensureCapacity(size);
        for (int i = 0; i < size; i++) {
            // Example: writeInt(0x01020304) writes 01 02 03 04 big-endian (shifts 24, 16, 8, 0)
            // and 04 03 02 01 little-endian.
            int shift = bigEndian ? 8 * (size - 1 - i) : 8 * i;
            put((int) (value >>> shift));
        }
    }

    public void write(int b) {
        put(b);
    }

    public void write(byte[] data) {
        if (data != null) write(data, 0, data.length);
    }

    public void write(byte[] data, int offset, int count) {
        ensureCapacity(count);
        System.arraycopy(data, offset, array, start + position, count);
        position += count;
        if (position > length) length = position;
    }

    /** Appends count bytes of the other buffer's data, from its start. */
    public void write(DataBuffer other, int count) {
        // Copies from the other buffer's data start, not from its cursor, and leaves the other
        // buffer unchanged.
        write(other.getArray(), other.getArrayStart(), count);
    }

    /** Appends count bytes read from the stream. */
    public void write(InputStream in, int count) throws IOException {
        ensureCapacity(count);
        int done = 0;
        while (done < count) {
            // Loops because a stream read may return fewer bytes than asked. A -1 before count
            // bytes throws EOFException, and the bytes read so far stay in the data.
            int n = in.read(array, start + position, count - done);
            if (n < 0) throw new EOFException();
            position += n;
            done += n;
            if (position > length) length = position;
        }
    }

    public void writeBoolean(boolean value) {
        put(value ? 1 : 0);
    }

    public void writeByte(int value) {
        put(value);
    }

    public void writeChar(int value) {
        putNumber(value, 2);
    }

    public void writeShort(int value) {
        putNumber(value, 2);
    }

    public void writeInt(int value) {
        putNumber(value, 4);
    }

    public void writeLong(long value) {
        putNumber(value, 8);
    }

    /** Writes the length as a compressed int, then the bytes. */
    public void writeByteArray(byte[] data) {
        writeByteArray(data, 0, data == null ? 0 : data.length);
    }

    public void writeByteArray(byte[] data, int offset, int count) {
        writeCompressedInt(count);
        if (count > 0) write(data, offset, count);
    }

    public void writeCompressedInt(int value) {
        // The int is widened as unsigned, so -1 is written as 0xFFFFFFFF in five bytes rather than
        // ten.
        writeCompressedLong(value & 0xFFFFFFFFL);
    }

    public void writeCompressedLong(long value) {
        int groups = getCompressedSize(value);
        // Example: 300 = 2*128 + 44 needs 2 groups and is written 0x82 0x2C: the high group 2 with
        // 0x80 set, then the low 7 bits (44) without it.
        for (int i = groups - 1; i > 0; i--) {
            put((int) ((value >>> (7 * i)) & 0x7F) | 0x80);
        }
        put((int) (value & 0x7F));
    }

    public static int getCompressedIntSize(int value) {
        return getCompressedSize(value & 0xFFFFFFFFL);
    }

    private static int getCompressedSize(long value) {
        int groups = 1;
        while (groups < 10 && (value >>> (7 * groups)) != 0) groups++;
        return groups;
    }

    // ---- reading

    private int get() throws EOFException {
        if (position >= length) throw new EOFException();
        return array[start + position++] & 0xFF;
    }

    private long getNumber(int size) throws EOFException {
        // The whole width is checked first, so a short read throws before the cursor moves.
        if (position + size > length) throw new EOFException();
        long value = 0;
        for (int i = 0; i < size; i++) {
            long b = get();
            value |= bigEndian ? b << (8 * (size - 1 - i)) : b << (8 * i);
        }
        return value;
    }

    /** Reads up to data.length bytes; returns the count read, or -1 at the end. */
    public int read(byte[] data) {
        return read(data, 0, data.length);
    }

    public int read(byte[] data, int offset, int count) {
        // At the end, a zero-length read returns 0 and any other read returns -1, as
        // InputStream.read does.
        if (position >= length) return count == 0 ? 0 : -1;
        int n = Math.min(count, length - position);
        System.arraycopy(array, start + position, data, offset, n);
        position += n;
        return n;
    }

    public void readFully(byte[] data) throws EOFException {
        if (position + data.length > length) throw new EOFException();
        read(data, 0, data.length);
    }

    public boolean readBoolean() throws EOFException {
        return get() != 0;
    }

    public byte readByte() throws EOFException {
        return (byte) get();
    }

    public int readUnsignedByte() throws EOFException {
        return get();
    }

    public short readShort() throws EOFException {
        return (short) getNumber(2);
    }

    public int readUnsignedShort() throws EOFException {
        // getNumber returns the bytes zero-extended, so readUnsignedShort gives 0–65535 while the
        // cast in readShort brings back the sign.
        return (int) getNumber(2);
    }

    public char readChar() throws EOFException {
        return (char) getNumber(2);
    }

    public int readInt() throws EOFException {
        return (int) getNumber(4);
    }

    public long readLong() throws EOFException {
        return getNumber(8);
    }

    /** Reads a compressed length, then that many bytes. */
    public byte[] readByteArray() throws EOFException {
        int count = readCompressedInt();
        // A negative count (a decoded value with its top bit set) or one that runs past the data
        // throws before anything is allocated.
        if (count < 0 || position + count > length) throw new EOFException();
        byte[] data = new byte[count];
        read(data, 0, count);
        return data;
    }

    public int readCompressedInt() throws EOFException {
        // Cutting to int undoes the unsigned widening of writeCompressedInt: the five bytes
        // written for -1 read back as 0xFFFFFFFF, which is -1.
        return (int) readCompressedLong();
    }

    public long readCompressedLong() throws EOFException {
        long value = 0;
        int b;
        do {
            b = get();
            // Each byte shifts the earlier groups up 7 bits and adds its own low 7 bits; the first
            // byte without 0x80 ends the value.
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return value;
    }
}
