/*
 * Extends the basic read contract with unsigned and bulk reads, transfers to sinks, buffers,
 * streams and channels, and mark, clearMark and reset, each of which returns a source. The
 * returned value matters: AbstractReadableBuffer's mark() returns a new wrapper rather than this.
 */
package net.rim.utility.buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

/**
 * A {@link ByteSource} with read mark capability.
 */
public interface MarkableByteSource extends ByteOrdered, ByteSource {

    public void getBytes( byte[] barr );

    public short readUnsignedByte();

    public int readUnsignedShort();

    public long readUnsignedInt();

    public void transferTo( ByteOutput sink, int length );

    public void getBuffer( ByteBuffer buffer, int length );

    public void transferToStream( OutputStream os, int length ) throws IOException;

    public int writeToChannel( WritableByteChannel ostream, int length ) throws IOException;

    public MarkableByteSource mark();

    public MarkableByteSource clearMark();

    public MarkableByteSource reset();

    public int skipAll();

    public InputStream asInputStream();
}
