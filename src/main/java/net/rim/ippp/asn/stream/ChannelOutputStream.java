package net.rim.ippp.asn.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream segment, for internal use by SegmentedOutputStream.
 *
 * @see SegmentedOutputStream
 */
public class ChannelOutputStream extends OutputStream
{
    private int channelId;
    private SegmentedOutputStream channel;
    /**
     * Allocated on the first write(int) and reused for every later one.
     */
    private byte[] singleByte;
    /**
     * Never written by this class; it is only read and replaced through getBuffer and setBuffer.
     */
    private ExposedByteArrayStream buffer;
    private boolean isOpen;

    /**
     * @param channel      the SegmentedOutputStream this channel is part of.
     * @param channelId    the identifier for this channel.
     */
    public ChannelOutputStream(SegmentedOutputStream channel, int channelId)
    {
        this.channelId = channelId;
        this.channel = channel;
        singleByte = null;
        buffer = new ExposedByteArrayStream();
        isOpen = true;
    }

    /**
     * Writes a byte to the segmented stream.
     *
     * @param b    a byte of data to be written.
     * @throws IOException  if an I/O error occurred.
     */
    public void write(int b) throws IOException
    {
        if (singleByte == null)
        {
            singleByte = new byte[1];
        }

        singleByte[0] = (byte)b;
        // Routed through the array form so every byte reaches the owner tagged with channelId.
        write(singleByte, 0, 1);
    }

    /**
     * Writes data to the segmented stream.
     *
     * @param data  the data to be written.
     * @throws IOException  if an I/O error occured.
     */
    public void write(byte[] data) throws IOException
    {
        write(data, 0, data.length);
    }

    /**
     * Writes data to the segmented stream.
     *
     * @param data    the data to be written.
     * @param offset  the start offset in the data.
     * @param len     the number of bytes to write.
     * @throws IOException  if an I/O error occured.
     */
    public void write(byte[] data, int offset, int len) throws IOException
    {
        // Rejects ranges outside data before anything is handed to the owner.
        if ((offset >= 0) && (len >= 0) && (offset + len <= data.length))
        {
            channel.writeSegment(channelId, data, offset, len);
        }
        else { throw new IllegalArgumentException(); }
    }

    /**
     * Flushes data written to the stream.
     *
     * @throws IOException  if an I/O error occurred.
     */
    public void flush() throws IOException
    {
        channel.flushSegment(channelId);
    }

    /**
     * Closes the stream.
     */
    public void close() throws IOException
    {
        // Closing is left to the owner; isOpen changes only through setOpen.
        channel.closeSegment(channelId);
    }

    public ExposedByteArrayStream getBuffer()
    {
        return (buffer);
    }

    public void setBuffer(ExposedByteArrayStream buffer)
    {
        this.buffer = buffer;
    }

    public boolean isOpen()
    {
        return (isOpen);
    }

    public void setOpen(boolean isOpen)
    {
        this.isOpen = isOpen;
    }
}
