package net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1;

import java.io.IOException;
import java.io.InputStream;

/** Random-access reader over a byte array or a lazily buffered input stream.
 */
final class ByteSource
{
    private static final int BUFFER_SIZE = 1024;

    private byte[] data;
    private InputStream source;

    /**
     * Constructor using a byte array
     * @param data
     *          The Byte array
     */
    public ByteSource(byte[] data)
    {
        this.data = data;
        this.source = null;
    }

    /**
     * Constructor using a input byte stream
     * @param source
     *          The input byte stream
     */
    public ByteSource(InputStream source)
    {
        if (source == null)
        {
            throw new IllegalArgumentException();
        }
        // An empty buffer makes the read methods pull from the stream on first use. A non-null
        // source means more data may still arrive.
        this.data = new byte[0]; // Zero-length empty array
        this.source = source;
    }

    /** Read a single byte from the stream provided by this object. This method
     * uses (and will update) a buffer in memory. In other words, it blocks
     * until at least one byte can be read from the stream (or else the stream
     * has reached its end).
     *
     * @param pos
     *          The offset from the beginning of the stream.
     * @return the byte at the given offset, or <code>-1</code> if the end of the
     *         stream has been reached.
     * @throws IOException
     */
    public int read(int pos) throws IOException
    {
        if (pos < 0)
        {
            throw new IllegalArgumentException();
        }

        // Each fill appends at most 1024 bytes, so this may take several rounds. For pos 2500 on
        // an empty buffer, three fills give 3072 bytes. A short fill clears source, which ends the
        // loop with -1.
        while (pos >= data.length)
        {
            if (source == null)
            {
                return -1; // No more data available
            }

            this.fill(); // Read more data
        }

        // Masking maps bytes 0x80 to 0xFF onto 128 to 255, so no data byte can equal the -1 end
        // marker.
        return ((int) data[pos]) & 0xFF;
    }


    /** Read bytes starting at the given position into the provided array. This
     * method uses (and will update) a buffer in memory. In other words, it
     * blocks until the requested number of bytes can be written to the array
     * (or else the end of the input stream has been reached).
     *
     * @param pos
     *          the offset in the input stream
     * @param buf
     *          the array to write data to
     * @return the number of bytes written into the array
     * @throws IOException
     */
    public int readInto(int pos, byte[] buf) throws IOException
    {
        // A null buf passes length 0 to the checked overload, which then throws
        // IllegalArgumentException.
        return this.readInto(pos, buf, 0, buf == null ? 0 : buf.length);
    }

    /** Read bytes starting at the given position into the provided array. This
     * method uses (and will update) a buffer in memory. In other words, it
     * blocks until the requested number of bytes can be written to the array
     * (or else the end of the input stream has been reached).
     *
     * @param pos
     *          the position in the input stream
     * @param buf
     *          the array to write the data to
     * @param off
     *          the offset in the array to write data to
     * @param len
     *          the length of data to be written into the array
     * @return the number of bytes written into the array
     * @throws IOException
     */
    public int readInto(int pos, byte[] buf, int off, int len)
            throws IOException
    {
        if (pos < 0 || buf == null || off < 0 || len < 0
                || off + len > buf.length)
        {
            throw new IllegalArgumentException();
        }

        // A zero length returns 0 even when pos is past the end. A non-zero length there returns
        // -1.
        if (len == 0)
        {
            return 0; // nothing to do
        }

        int endPos = pos + len;
        // Reads may come back short. For example, pos 1000 with len 100 on a 1050-byte stream: two
        // fills give 1050 bytes, the source is cleared, and 50 bytes are copied.
        while (endPos > data.length)
        {
            if (source != null)
            {
                // read more data
                this.fill();
            }
            else
            {
                // no more data
                len = data.length - pos;
                if (len <= 0)
                {
                    return -1; // nothing to read
                }
                else
                {
                    // fewer bytes than requested, copy what is left
                    break;
                }
            }
        }

        // len now contains the number of bytes to read
        System.arraycopy(data, pos, buf, off, len);
        return len;
    }

    /** Returns the number of bytes already buffered at or beyond the given
     * position. No data is read from the underlying stream.
     *
     * @param pos
     *          The position in the stream
     * @return The number of buffered bytes after the specified position
     */
    public int remaining(int pos)
    {
        // Only counts bytes already buffered and never fills. A pos past the buffer gives 0.
        if (pos < 0)
        {
            throw new IllegalArgumentException();
        }

        int n = data.length - pos;
        if (n < 0)
        {
            return 0;
        }

        return n;
    }

    /** Read up to BUFFER_SIZE more bytes from the stream and append them to the
     * internal byte array. A short read marks the stream as exhausted.
     *
     * @throws IOException
     */
    private void fill() throws IOException
    {
        int offset = data.length;
        // The buffer grows by BUFFER_SIZE first, then is trimmed back below if the read comes up
        // short.
        data = ArrayCopy.copyPrefix(data, data.length + BUFFER_SIZE);
        int numRead = StreamUtil.read(source, data, offset, BUFFER_SIZE);
        // Any read shorter than BUFFER_SIZE counts as end of stream. The source is cleared and
        // never read again.
        if (numRead < BUFFER_SIZE)
        {
            // A zero or negative count adds nothing, so the trim keeps only the bytes read before.
            if (numRead > 0)
            {
                offset += numRead;
            }
            data = ArrayCopy.copyPrefix(data, offset);
            source = null;
        }
    }
}
