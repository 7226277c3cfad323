/*
 * Null-object sink with zero capacity: remaining() is always 0, and any attempt to store at least
 * one byte throws BufferOverflowException, while zero-length requests succeed silently. Byte order
 * is fixed to the configured default, and setOrder has no effect. Its OutputStream adapter keeps
 * the same rule by throwing on every single-byte write.
 */
package net.rim.utility.buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ReadableByteChannel;

final class EmptySink implements ByteSinkBuffer {

    @Override
    public void setOrder( ByteOrder order ) {
    }

    @Override
    public ByteOrder order() {
        return BufferConfig.BYTE_ORDER;
    }

    @Override
    public int remaining() {
        return 0;
    }

    @Override
    public void write( byte[] into, int offset, int length ) {
        // A length of zero or less is a no-op, so writing an empty range never fails.
        if ( length > 0 ) {
            throw new BufferOverflowException();
        }
    }

    @Override
    public void writeByte( byte value ) {
        // Single-value writes always carry at least one byte, so they throw unconditionally.
        throw new BufferOverflowException();
    }

    @Override
    public void transferFrom( ByteSource buffer, int length ) {
        if ( length > 0 ) {
            throw new BufferOverflowException();
        }
    }

    @Override
    public void writeBuffer( ByteBuffer buffer, int length ) {
        if ( length > 0 ) {
            throw new BufferOverflowException();
        }
    }

    @Override
    public void writeArrayView( ByteView arrayView, int length ) {
        if ( length > 0 ) {
            throw new BufferOverflowException();
        }
    }

    @Override
    public void write( InputStream is, int length ) {
        if ( length > 0 ) {
            throw new BufferOverflowException();
        }
    }

    @Override
    public int readFrom( InputStream is ) throws IOException {
        // One byte is read to probe the stream: end of stream yields 0, any data throws, and the
        // probed byte is consumed from the stream either way.
        if ( is.read() == -1 ) {
            return 0;
        } else {
            throw new BufferOverflowException();
        }
    }

    @Override
    public int readFromChannel( ReadableByteChannel channel, int length ) {
        // Unlike readFrom, the channel is never touched; only the requested length decides the
        // outcome.
        if ( length > 0 ) {
            throw new BufferOverflowException();
        }
        return 0;
    }

    @Override
    public void write( byte[] buffer ) {
        if ( buffer.length > 0 ) {
            throw new BufferOverflowException();
        }
    }

    @Override
    public void writeInt( int v ) {
        throw new BufferOverflowException();
    }

    @Override
    public void writeLong( long v ) {
        throw new BufferOverflowException();
    }

    @Override
    public void writeShort( short v ) {
        throw new BufferOverflowException();
    }

    @Override
    public OutputStream asOutputStream() {
        // A new adapter is created on each call rather than shared.
        return new OverflowOutputStream( this );
    }
}
