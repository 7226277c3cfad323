/*
 * Keeps bytes in one backing array with a single cursor shared by reads and writes, plus a length
 * marking the furthest byte ever written. Writes grow the array as needed and advance the cursor;
 * reads throw EOFException once the cursor reaches length. Multi-byte values go high byte first.
 * Compressed ints, and the lengths in front of byte arrays, go through KmlBinaryHandler.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.kml.io;

import java.io.EOFException;

import net.rim.protocol.http.content.transcoder.vnd.rim.kml.binary.KmlBinaryHandler;

/**
 * Growable byte buffer with one position for reading and writing, big-endian. Writers may step
 * back with setPosition to patch bytes; the data then still ends at the furthest byte written.
 * Compressed ints use the sign-and-magnitude form of KmlBinaryHandler.writeSignedInt.
 */
public class BinaryStream
{
    /**
     * Starts at 256 bytes and may be longer than length; bytes past length are spare capacity.
     */
    private byte[] data = new byte[256];
    private int position;
    private int length;

    public BinaryStream()
    {
    }

    /**
     * Reads (and writes) the given bytes, positioned at offset; shared uses the array in place,
     * otherwise it is copied.
     */
    public BinaryStream(byte[] array, int offset, int count, boolean shared)
    {
        if (shared)
        {
            data = array;
            // Length counts from index 0 of the shared array, so with offset 10 and count 5, reads
            // cover indexes 10 to 14.
            length = offset + count;
            position = offset;
        }
        else
        {
            setData(array, offset, count);
        }
    }

    public void setData(byte[] array, int offset, int count)
    {
        data = new byte[count];
        System.arraycopy(array, offset, data, 0, count);
        length = count;
        position = 0;
    }

    public byte[] getArray()
    {
        return data;
    }

    public byte[] toArray()
    {
        byte[] result = new byte[length];
        System.arraycopy(data, 0, result, 0, length);
        return result;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public int available()
    {
        return length - position;
    }

    public void skipBytes(int count)
    {
        position += count;
    }

    public void write(byte[] bytes)
    {
        write(bytes, 0, bytes.length);
    }

    public void write(byte[] bytes, int offset, int count)
    {
        if (position + count > data.length)
        {
            // Growth at least doubles, e.g. 256 bytes with position 250 and count 10 becomes 512.
            // Only the first length bytes are copied, since nothing later was written.
            byte[] grown = new byte[Math.max(data.length * 2, position + count)];
            System.arraycopy(data, 0, grown, 0, length);
            data = grown;
        }
        System.arraycopy(bytes, offset, data, position, count);
        position += count;
        // After setPosition steps back to patch, a write ending before length leaves length
        // unchanged.
        if (position > length)
        {
            length = position;
        }
    }

    public void writeByte(int value)
    {
        write(new byte[] { (byte) value }, 0, 1);
    }

    public void writeShort(int value)
    {
        write(new byte[] { (byte) (value >> 8), (byte) value }, 0, 2);
    }

    public void writeInt(int value)
    {
        write(new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value }, 0, 4);
    }

    public void writeDouble(double value)
    {
        long bits = Double.doubleToLongBits(value);
        writeInt((int) (bits >> 32));
        writeInt((int) bits);
    }

    public void writeCompressedInt(int value)
    {
        KmlBinaryHandler.writeSignedInt(this, value);
    }

    public byte readByte() throws EOFException
    {
        if (position >= length)
        {
            throw new EOFException();
        }
        return data[position++];
    }

    public short readShort() throws EOFException
    {
        // Java evaluates the left readByte first, so it is the high byte. Masking with 0xFF stops
        // a negative byte from sign-extending.
        return (short) (((readByte() & 0xFF) << 8) | (readByte() & 0xFF));
    }

    public int readInt() throws EOFException
    {
        // The 0xFFFF mask removes the low short's sign extension before the OR.
        return ((readShort() & 0xFFFF) << 16) | (readShort() & 0xFFFF);
    }

    public double readDouble() throws EOFException
    {
        long high = readInt() & 0xFFFFFFFFL;
        return Double.longBitsToDouble((high << 32) | (readInt() & 0xFFFFFFFFL));
    }

    public int readCompressedInt() throws EOFException
    {
        return KmlBinaryHandler.readSignedInt(this);
    }

    /** Reads a compressed-int length, then that many bytes. */
    public byte[] readByteArray() throws EOFException
    {
        int count = readCompressedInt();
        // Checking against available() before allocating makes a negative or oversized length
        // throw EOFException instead of building the array.
        if (count < 0 || count > available())
        {
            throw new EOFException();
        }
        byte[] result = new byte[count];
        System.arraycopy(data, position, result, 0, count);
        position += count;
        return result;
    }
}
