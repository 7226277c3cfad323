/*
 * Buffers bytes written through the inherited ByteArrayOutputStream methods and, on flush, sends
 * them as one frame on the wrapped stream. A frame is the 8-byte ProxyServerSocket.HEADER_MAGIC,
 * then a 4-byte big-endian length, then the data. This is the header that
 * ProxyServerSocket.performHandshake scans for.
 */
package net.rim.ippp.transport2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A ByteArrayOutputStream that, on each flush, writes the buffered data to the wrapped stream prefixed by the 64 bit
 * header magic and the 32 bit frame length.
 */
public class FramedOutputStream extends ByteArrayOutputStream
{

    private DataOutputStream output;

    /**
     * Constructs a new <code>FramedOutputStream</code> that writes its frames to the given output stream.
     *
     */
    public FramedOutputStream( OutputStream main )
    {
        output = new DataOutputStream( main );
    }

    /**
     * Flush the output stream. This is what the application should use to actually send the data it has written.
     *
     */
    public void flush() throws IOException
    {
        // Example: 10 buffered bytes go out as 8 + 4 + 10 = 22 bytes. An empty buffer still sends
        // a 12-byte header with length 0.
        output.writeLong( ProxyServerSocket.HEADER_MAGIC );
        output.writeInt( size() );
        output.write( this.toByteArray(), 0, size() );
        output.flush();
        // Clearing the buffer after sending keeps the next frame from repeating this frame's
        // bytes.
        reset();
    }

    /**
     * Close the output stream.
     *
     * @throws IOException
     */
    public void close() throws IOException
    {
        output.close();
        // Once this is null, flush can no longer write a frame.
        output = null;
        super.close();
    }

}
