package net.rim.protocol.mpaklayer.address;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * Simple helper class that represents a three byte id for use in streams and such. An id of this
 * type is represented in human-readable form as hexadecimal byte values separated by periods.
 * </p>
 * 
 */
public class ThreeByteId
{
    /** Holds the three-bytes that make up this identifier. */
    private byte[] bytes;

    /**
     * Constructor for an identifier without any bytes.
     * 
     */
    public ThreeByteId()
    {
        // An id built here has no bytes. toString then gives an empty string, but writeToStream
        // and asByteArray always write three bytes, so they throw.
        this.setBytes(new byte[0]);
    }

    /**
     * Constructor that initializes the bytes used by this identifier.
     * 
     * @param bytes
     *            The raw bytes of this id that should be used.
     * @throws IOException
     *             If unable to read byte from passed array.
     */
    public ThreeByteId(byte[] bytes) throws IOException
    {
        // Only the first three bytes of the array are used. A shorter array makes readFully throw
        // EOFException.
        this(new ByteArrayInputStream(bytes));
    }

    /**
     * Constructor that initializes the bytes used by this identifier.
     * 
     * @param in
     *            The stream to read the bytes for this id from.
     * @throws IOException
     *             If unable to read bytes from passed in stream.
     */
    public ThreeByteId(InputStream in) throws IOException
    {
        this.readFromStream(in);
    }

    /**
     * Constructs an instance of the class with the lower three bytes of the given Integer.
     * 
     * @param intValue
     *            The integer to parse as the three bytes to use in this instance.
     */
    public ThreeByteId(Integer intValue)
    {
        byte[] bytes = new byte[3];
        // Keeps only the low 24 bits, most significant byte first. For example 0x123456 gives
        // 0x12, 0x34, 0x56, and the top byte of a larger value is dropped. A null Integer throws
        // NullPointerException.
        bytes[0] = (byte) ((intValue.intValue() >>> 16) & 0xFF);
        bytes[1] = (byte) ((intValue.intValue() >>> 8) & 0xFF);
        bytes[2] = (byte) ((intValue.intValue() >>> 0) & 0xFF);
        this.setBytes(bytes);
    }

    /**
     * Returns the raw bytes used by this identifier in a byte array.
     * 
     * @return The raw bytes used by this identifier in a byte array.
     * @throws IOException
     *             If unable to write id to memory stream.
     */
    public byte[] asByteArray() throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // writeToStream always writes exactly three bytes, so the returned array has length three.
        this.writeToStream(baos);

        try
        {
            return baos.toByteArray();
        }
        finally
        {
            baos.close();
        }
    }

    /**
     * Overrides the <code>equals</code> function to allow this object to be compared to an object.
     * 
     * @param o
     *            The object to compare.
     * @return Boolean flag, <code>true</code> if the objects are the same, <code>false</code>
     *         if they are not.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof ThreeByteId)
        {
            try
            {
                // The other id is compared through its three written bytes, so an id holding fewer
                // than three bytes throws here and the catch returns false.
                byte[] oBytes = ((ThreeByteId) o).asByteArray();
                // oBytes always has length three, so this id matches only if it also holds exactly
                // three bytes.
                if (this.bytes.length == oBytes.length)
                {
                    for (int i = this.bytes.length - 1; i > -1; i--)
                    {
                        if (this.bytes[i] != oBytes[i])
                        {
                            return false;
                        }
                    }

                    return true;
                }
                else
                {
                    return false;
                }
            }
            catch (Throwable t)
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns a hash code consistent with <code>equals</code>, from the first three bytes.
     * 
     * @return The hash code of this identifier.
     */
    @Override
    public int hashCode()
    {
        int h = 1;
        for (int i = 0; i < this.bytes.length && i < 3; i++)
        {
            h = 31 * h + this.bytes[i];
        }
        return h;
    }

    /**
     * Returns the raw bytes used by this identifier.
     * 
     * @return The raw bytes used by this identifier.
     */
    protected byte[] getBytes()
    {
        return this.bytes;
    }

    /**
     * Reads a set of bytes from a provided stream to be used by this identifier.
     * 
     * @param in
     *            The stream to read the bytes from.
     * @throws IOException
     *             If the bytes cannot be read from the provided stream.
     */
    public void readFromStream(InputStream in) throws IOException
    {
        DataInputStream dis = new DataInputStream(in);
        byte[] bytes = new byte[3];

        // Blocks until three bytes arrive and throws EOFException if the stream ends first.
        dis.readFully(bytes, 0, 3);
        this.setBytes(bytes);
    }

    /**
     * Sets the set of bytes to use for this identifier.
     * 
     * @param bytes
     *            The raw bytes to use for this identifier.
     */
    protected void setBytes(byte[] bytes)
    {
        this.bytes = bytes;
    }

    /**
     * Writes a set of bytes represented by this identifier to an output stream.
     * 
     * @param out
     *            The stream to write the raw bytes this id represents to.
     * @throws IOException
     *             If unable to write id to stream.
     */
    public void writeToStream(OutputStream out) throws IOException
    {
        // Writes only the first three bytes, whatever the length of the array.
        out.write(this.getBytes(), 0, 3);
    }

    /**
     * Returns a string representation of this object
     * 
     * @return A string representation of this object
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < this.bytes.length; i++)
        {
            // Masking with 0xFF prints each byte as 0 to ff instead of a negative value. There is
            // no zero padding, so the bytes 0x0A, 0xFF, 0x01 give "a.ff.1".
            builder.append(Integer.toHexString(this.bytes[i] & 0xFF)).append('.');
        }
        // Drops the trailing period. It is skipped for an id with no bytes, which gives "".
        if (builder.length() > 0)
        {
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }
}
