/*
 * Null-object source with no bytes: remaining() is 0, every read that needs at least one byte
 * throws BufferUnderflowException, and zero-length reads, transfers and skips succeed without
 * effect. Marking and reset return the same instance, since there is no position to restore.
 * setOrder is ignored, and order() always reports the configured default.
 */
package net.rim.utility.buffer;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.WritableByteChannel;

final class EmptySource implements MarkableByteSource {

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
    public void readInto( byte[] into, int off, int len ) {
        // Non-positive lengths are no-ops; only a request for actual data throws.
        if ( len > 0 ) {
            throw new BufferUnderflowException();
        }
    }

    @Override
    public byte readByte() {
        throw new BufferUnderflowException();
    }

    @Override
    public void skip( int length ) {
        // Same rules as ByteBufferReader.skip: zero is allowed, a negative length is an argument
        // error, and any positive length underflows.
        if ( length == 0 ) {
            return;
        }
        if ( length < 0 ) {
            throw new IllegalArgumentException( "Skip length cannot be negative" );
        }
        throw new BufferUnderflowException();
    }

    @Override
    public int skipAll() {
        // Returns the number of bytes skipped, which here is always 0.
        return 0;
    }

    @Override
    public void transferTo( ByteOutput sink, int length ) {
        if ( length > 0 ) {
            throw new BufferUnderflowException();
        }
    }

    @Override
    public void getBuffer( ByteBuffer buffer, int length ) {
        if ( length > 0 ) {
            throw new BufferUnderflowException();
        }
    }

    @Override
    public void transferToStream( OutputStream os, int length ) {
        if ( length > 0 ) {
            throw new BufferUnderflowException();
        }
    }

    @Override
    public int writeToChannel( WritableByteChannel channel, int length ) {
        if ( length > 0 ) {
            // Returns 0 for a zero-length request, matching the channel convention of reporting
            // bytes written.
            throw new BufferUnderflowException();
        }
        return 0;
    }

    @Override
    public void getBytes( byte[] boundary ) {
        // An empty array is trivially filled; any non-empty one underflows.
        if ( boundary.length > 0 ) {
            throw new BufferUnderflowException();
        }
    }

    @Override
    public int readUnsignedShort() {
        throw new BufferUnderflowException();
    }

    @Override
    public long readUnsignedInt() {
        throw new BufferUnderflowException();
    }

    @Override
    public short readUnsignedByte() {
        throw new BufferUnderflowException();
    }

    @Override
    public InputStream asInputStream() {
        // The stream returns end of data on its first read, because remaining() is 0.
        return Buffers.inputStream( this );
    }

    @Override
    public MarkableByteSource mark() {
        return this;
    }

    @Override
    public MarkableByteSource clearMark() {
        return this;
    }

    @Override
    public MarkableByteSource reset() {
        return this;
    }
}
