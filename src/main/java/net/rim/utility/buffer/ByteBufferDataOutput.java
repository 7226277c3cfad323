/*
 * A DataOutputStream whose bytes land in a ByteBuffer through a ByteBufferWriter. Each array,
 * view, size and buffer constructor funnels into the one taking that writer, which hands the
 * writer's output stream to the superclass. The retained writer then exposes the written bytes as
 * a reader or a ByteView.
 */
package net.rim.utility.buffer;

import java.io.DataOutputStream;
import java.nio.ByteBuffer;

public class ByteBufferDataOutput extends DataOutputStream {

    private final ByteBufferWriter target;

    public ByteBufferDataOutput( ByteBufferWriter target ) {
        super( target.asOutputStream() );
        this.target = target;
    }

    public ByteBufferDataOutput( ByteView view ) {
        this( view.array(), view.offset(), view.length() );
    }

    public ByteBufferDataOutput( byte[] buffer ) {
        this( buffer, 0, buffer.length );
    }

    public ByteBufferDataOutput( byte[] backingArray, int offset, int length ) {
        this( ByteBuffer.wrap( backingArray, offset, length ) );
    }

    /**
     * A heap buffer of exactly bufferSize bytes; its capacity does not grow.
     */
    public ByteBufferDataOutput( int bufferSize ) {
        this( ByteBuffer.allocate( bufferSize ) );
    }

    public ByteBufferDataOutput( ByteBuffer buffer ) {
        this( Buffers.writer( buffer ) );
    }

    /**
     * With false the target buffer itself is flipped for reading; with true the bytes written so
     * far are copied and the target is left as it was.
     */
    public DataBufferInputStream newWriterView( boolean adoptByteSequence ) {
        return new DataBufferInputStream( target.toReader( adoptByteSequence ) );
    }

    public ByteBufferWriter getTarget() {
        return target;
    }

    public ByteView toArrayView( boolean adoptByteSequence ) {
        return target.toArrayView( adoptByteSequence );
    }
}
