/*
 * Implements a markable byte source by delegating every primitive to the ByteBuffer that
 * subclasses supply through buf(), so position, limit, mark and byte order all live in that
 * buffer. Reads, skips and transfers advance its position. A heap-backed buffer hands its array
 * range to a sink in one call, while other buffers fall back to the inherited chunked copy.
 */
package net.rim.utility.buffer;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.WritableByteChannel;

public abstract class ByteBufferReader extends AbstractReadableBuffer implements ByteViewSupplier {

    protected abstract ByteBuffer buf();

    @Override
    public void readInto( byte[] buffer, int offset, int length ) {
        buf().get( buffer, offset, length );
    }

    @Override
    public byte readByte() {
        return buf().get();
    }

    @Override
    public void skip( int length ) {
        // Zero returns before the negative check and the underflow test; a skip past the limit
        // throws and leaves the position unchanged.
        if ( length == 0 ) {
            return;
        }
        if ( length < 0 ) {
            throw new IllegalArgumentException( "Skip length cannot be negative" );
        }
        ByteBuffer b = buf();
        int p = b.position() + length;
        if ( p > b.limit() ) {
            throw new BufferUnderflowException();
        }
        b.position( p );
    }

    @Override
    public ByteBufferReader mark() {
        // Unlike the base class, this uses the ByteBuffer's own mark, so reset returns to that
        // position and throws InvalidMarkException if no mark is set.
        buf().mark();
        return this;
    }

    @Override
    public ByteBufferReader reset() {
        buf().reset();
        return this;
    }

    @Override
    public ByteBufferReader clearMark() {
        ByteBuffer b = buf();
        int p = b.position();
        int l = b.limit();
        // clear() discards the mark but also resets position and limit, so both are saved first
        // and restored afterwards.
        b.clear();
        b.limit( l );
        b.position( p );
        return this;
    }

    @Override
    public ByteView asView( boolean flip ) {
        return Buffers.view( buf(), true, flip );
    }

    @Override
    public void transferTo( ByteOutput sink, int length ) {
        ByteBuffer b = buf();
        if ( b.hasArray() ) {
            int offset = b.position() + b.arrayOffset();
            // For a heap buffer the sink receives the backing array range directly, and the
            // position is then moved past the bytes written.
            sink.write( b.array(), offset, length );
            b.position( b.position() + length );
        } else {
            super.transferTo( sink, length );
        }
    }

    @Override
    public int writeToChannel(WritableByteChannel channel, int length) throws IOException {
        if (length > this.remaining()) {
            throw new BufferUnderflowException();
        }

        ByteBuffer b = this.buf();

        int limit = b.limit();
        try {
            // The limit is narrowed to position + length so the channel cannot take more than
            // length bytes, and it is restored in finally even if write throws; the channel may
            // take fewer, and the return counts only those.
            b.limit(b.position() + length);
            int r = channel.write(b);
            return r;
        } finally {
            b.limit(limit);
        }
    }

    @Override
    public int remaining() {
        return buf().remaining();
    }

    @Override
    public void setOrder( ByteOrder order ) {
        // Order is kept on the ByteBuffer rather than in the inherited field, so readUnsignedShort
        // and readUnsignedInt follow the buffer's order.
        buf().order( order );
    }

    @Override
    public ByteOrder order() {
        return buf().order();
    }
}
