/*
 * Declares the full write-side contract. Single bytes and ranges come from ByteOutput, and this
 * interface adds bulk input from a source, a ByteBuffer, a ByteView, a stream or a channel,
 * fixed-width integer writes and an OutputStream adapter.
 */
package net.rim.utility.buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

public interface ByteSinkBuffer extends ByteOrdered, ByteOutput {

    public void transferFrom( ByteSource buffer, int length );

    public void writeBuffer( ByteBuffer buffer, int length );

    public void writeArrayView( ByteView arrayView, int length );

    public void write( InputStream is, int length ) throws IOException;

    public int readFrom( InputStream is ) throws IOException;

    public int readFromChannel( ReadableByteChannel channel, int length ) throws IOException;

    public void write( byte[] buffer );

    public void writeShort( short v );

    public void writeInt( int v );

    public void writeLong( long v );

    public OutputStream asOutputStream();
}
