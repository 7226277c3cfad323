/*
 * Gives one indexed segment of a MultiplexedOutputStream its own OutputStream. Each write, flush
 * and close is passed to the multiplexer along with this segment's index. The one-byte and
 * whole-array writes both go through the three-argument write. The buffer and writable flag are
 * only stored and exposed through accessors, and the class's own write paths never read them.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1;

import java.io.IOException;
import java.io.OutputStream;

class SegmentStream extends OutputStream
{

    private int _index;
    private MultiplexedOutputStream multiplexed;
    private byte[] singleByte;
    private ExposedByteArrayOutputStream buffer;
    private boolean writable;

    public SegmentStream(MultiplexedOutputStream multiplexed, int index)
    {
        this._index = index;
        this.multiplexed = multiplexed;
        this.singleByte = null;
        this.buffer = new ExposedByteArrayOutputStream();
        writable = true;
    }

    @Override
    public void write(int b) throws IOException
    {
        // The one-byte array is created on first use and reused afterwards, so write(int)
        // allocates at most once per stream.
        if (singleByte == null)
        {
            singleByte = new byte[1];
        }
        singleByte[0] = (byte) b;
        write(singleByte, 0, 1);
    }

    @Override
    public void write(byte[] b) throws IOException
    {
        this.write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int offset, int length) throws IOException
    {
        // Bad ranges are rejected before the multiplexer sees them. For example, offset 3 and
        // length 5 on a 6-byte array gives 8 > 6 and throws.
        if (offset < 0 || length < 0 || offset + length > b.length)
        {
            throw new IllegalArgumentException();
        }

        this.multiplexed.writeToSegment(_index, b, offset, length);
    }

    @Override
    public void flush() throws IOException
    {
        this.multiplexed.flushSegment(_index);
    }

    @Override
    public void close() throws IOException
    {
        this.multiplexed.close(_index);
    }

    public ExposedByteArrayOutputStream getBuffer()
    {
        return buffer;
    }

    public void setBuffer(ExposedByteArrayOutputStream buffer)
    {
        this.buffer = buffer;
    }

    public boolean isWritable()
    {
        return writable;
    }

    public void setWritable(boolean writable)
    {
        this.writable = writable;
    }
}
