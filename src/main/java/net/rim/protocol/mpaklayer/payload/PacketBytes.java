package net.rim.protocol.mpaklayer.payload;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * Raw byte payload of a packet.
 * </p>
 * 
 */
public class PacketBytes
{
    /** Contains the raw bytes that make up the payload. */
    private byte[] data;

    /**
     * Constructor for a payload that has no set raw data.
     * 
     */
    public PacketBytes()
    {
        // Starts with an empty array rather than null, so getData, toByteArray and writeToStream
        // work before any data is set.
        this.setData(new byte[0]);
    }

    /**
     * Constructor for a payload that uses input bytes for its raw data.
     * 
     * @param data
     *            The set of bytes to use as the raw data for the payload.
     */
    public PacketBytes(byte[] data)
    {
        this.setData(data);
    }

    /**
     * Accessor for the raw data for the payload.
     * 
     * @return The raw data of the payload.
     */
    public byte[] getData()
    {
        return this.data;
    }

    /**
     * Reads all available bytes of an input stream and uses them as the raw data.
     * 
     * @param in
     *            The stream to read the payload from.
     */
    public void readFromStream(InputStream in) throws IOException
    {
        DataInputStream dis = new DataInputStream(in);
        // The size is whatever available() reports at this moment, and bytes that arrive later are
        // not read. For a stream over a byte array this is the full remaining count.
        this.data = new byte[dis.available()];
        dis.readFully(this.data);
    }

    /**
     * Sets the raw data to use for the payload.
     * 
     * @param data
     *            The new raw data to use for the payload.
     */
    public void setData(byte[] data)
    {
        this.data = data;
    }

    /**
     * Returns the raw bytes of this payload.
     * 
     * @return The raw bytes of this payload.
     */
    public byte[] toByteArray()
    {
        // Returns the same array that getData returns, so changes made by the caller show up in
        // this payload.
        return this.data;
    }

    /**
     * Returns a string representation for this object.
     * 
     * @return An empty string.
     */
    public String toString()
    {
        return "";
    }

    /**
     * Writes the raw data of this payload to an output stream.
     * 
     * @param out
     *            The stream to write to.
     */
    public void writeToStream(OutputStream out) throws IOException
    {
        out.write(this.getData());
    }
}
