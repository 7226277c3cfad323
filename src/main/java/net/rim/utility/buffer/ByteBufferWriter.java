/*
 * Implements a byte sink by writing into the ByteBuffer that subclasses supply through buf(), so
 * capacity, position and byte order all live in that buffer. Heap buffers are filled directly
 * through their backing array when reading from a source or a stream, while other buffers use the
 * inherited path. The written bytes can be turned into a reader or a ByteView through Buffers,
 * whose flags decide whether the buffer is flipped in place or copied.
 */
package net.rim.utility.buffer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ReadableByteChannel;

public abstract class ByteBufferWriter extends AbstractByteBuffer {

    protected abstract ByteBuffer buf();

    @Override
    public void write( byte[] buffer, int offset, int length ) {
        buf().put( buffer, offset, length );
    }

    @Override
    public void writeByte( byte value ) {
        buf().put( value );
    }

    @Override
    public int remaining() {
        return buf().remaining();
    }

    public ByteBufferReader toReader( boolean adoptByteSequence ) {
        // readOnly is passed as false because the buffer is in write mode; with adoptByteSequence
        // false the writer's own buffer is flipped, and with true the written bytes are copied and
        // the buffer keeps its position.
        return Buffers.reader( buf(), false, adoptByteSequence );
    }

    public ByteView toArrayView( boolean adoptByteSequence ) {
        // With false, a heap buffer's array is shared from its start up to the current position
        // without moving the writer; with true, or for a direct buffer, those bytes are copied.
        return Buffers.view( buf(), false, adoptByteSequence );
    }

    @Override
    public void transferFrom( ByteSource buffer, int length ) {
        ByteBuffer b = buf();
        // The fast path needs a heap buffer with room for all length bytes; the source reads
        // straight into the array, and the position is then moved past them.
        if ( b.hasArray() && b.remaining() >= length ) {
            int offset = b.position() + b.arrayOffset();
            buffer.readInto( b.array(), offset, length );
            b.position( b.position() + length );
        } else {
            super.transferFrom( buffer, length );
        }
    }

    @Override
    public int readFrom( InputStream is ) throws IOException {
        ByteBuffer b = buf();
        if ( b.hasArray() ) {
            int transferred = 0;
            // Reads until the buffer is full or the stream ends; e.g. with 10 bytes free and reads
            // of 4 then 6, it returns 10 without seeing end of stream.
            do {
                int offset = b.position() + b.arrayOffset();
                int available = b.remaining();
                if ( available <= 0 ) {
                    break;
                }
                int r = is.read( b.array(), offset, available );
                if ( r > 0 ) {
                    b.position( b.position() + r );
                    transferred += r;
                    continue;
                }
                if ( r == -1 ) {
                    // -1 is returned only when end of stream arrives before any byte was read;
                    // otherwise the partial count is returned.
                    return transferred > 0 ? transferred : -1;
                }
            } while ( true );
            return transferred;
        } else {
            return super.readFrom( is );
        }
    }

    @Override
    public int readFromChannel( ReadableByteChannel channel, int length ) throws IOException {
        if ( this.remaining() < length ) {
            throw new BufferOverflowException();
        }

        ByteBuffer b = this.buf();

        int limit = b.limit();
        try {
            // The limit is narrowed so the channel reads at most length bytes, and it is restored
            // in finally; the return is the channel's count, which may be smaller, or -1 at end of
            // stream.
            b.limit( b.position() + length );
            int r = channel.read( this.buf() );
            return r;
        } finally {
            b.limit( limit );
        }
    }

    @Override
    public void setOrder( ByteOrder order ) {
        buf().order( order );
    }

    @Override
    public ByteOrder order() {
        return buf().order();
    }

}
