/*
 * Supplies the derived read operations of a markable byte source on top of four primitives left to
 * subclasses: readInto, readByte, skip and remaining. Multi-byte unsigned reads assemble single
 * bytes according to order(). Bulk transfers either copy through a chunk array sized by the
 * inherited limit or move one byte at a time when no limit is set. Marking is handed to a tee
 * wrapper returned by mark(), so on this class itself clearMark and reset do nothing.
 */
package net.rim.utility.buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.WritableByteChannel;

public abstract class AbstractReadableBuffer extends BaseBuffer implements MarkableByteSource {

    @Override
    public void getBytes( byte[] buffer ) {
        readInto( buffer, 0, buffer.length );
    }

    @Override
    public short readUnsignedByte() {
        // Masking with 0xff turns a signed byte such as -1 into 255, so the result always lies in
        // 0..255.
        return (short)(0xff & readByte());
    }

    @Override
    public int readUnsignedShort() {
        short b0 = readUnsignedByte();
        short b1 = readUnsignedByte();
        // Example: bytes 0x12 then 0x34 give 0x1234 in big-endian order and 0x3412 otherwise.
        return order() == ByteOrder.BIG_ENDIAN
               ? (b0 << 8) |    b1
               : (b1 << 8) |    b0;
    }

    @Override
    public long readUnsignedInt() {
        short b0 = readUnsignedByte();
        short b1 = readUnsignedByte();
        short b2 = readUnsignedByte();
        short b3 = readUnsignedByte();
        // The first byte is widened to long before shifting, so a high byte of 0x80 or more yields
        // a positive value up to 0xFFFFFFFF instead of a negative int.
        return order() == ByteOrder.BIG_ENDIAN
               ? (((((long)b0 << 8) | b1) << 8) | b2) << 8 |  b3
               : (((((long)b3 << 8) | b2) << 8) | b1) << 8 |  b0;
    }

    @Override
    public int skipAll() {
        // remaining() is read before skipping, so the returned count equals the number of bytes
        // consumed.
        int remaining = remaining();
        skip( remaining );
        return remaining;
    }

    protected int chunkSize( int length ) {
        // The chunk is the smallest of the bytes remaining, the requested length and the
        // configured limit; e.g. remaining 100, length 50 and limit 16 give 16.
        return clamp( remaining(), length );
    }

    @Override
    public MarkableByteSource mark() {
        return Buffers.teeSource( this );
    }

    @Override
    public MarkableByteSource clearMark() {
        return this;
    }

    @Override
    public MarkableByteSource reset() {
        return this;
    }

    protected int limitedRemaining() {
        return clampToLimit( remaining() );
    }

    @Override
    public InputStream asInputStream() {
        return Buffers.inputStream( this );
    }

    @Override
    public void transferTo( ByteOutput sink, int length ) {
        // The check comes first so that a short source fails before any byte reaches the sink.
        if ( remaining() < length ) {
            throw new BufferUnderflowException();
        }

        // With a limit set, bytes are copied through one reused array no larger than the limit;
        // without it, each byte is read and written singly and no array is allocated.
        if ( isLimited() ) {
            byte[] chunk = new byte[chunkSize( length )];
            int chunkLength;
            while ( length > 0 ) {
                // The last pass may be shorter than the array; e.g. length 40 with a 16-byte chunk
                // copies 16, then 16, then 8.
                chunkLength = Math.min( length, chunk.length );
                readInto( chunk, 0, chunkLength );
                sink.write( chunk, 0, chunkLength );
                length -= chunkLength;
            }
        } else {
            for ( int i = 0; i < length; i ++ ) {
                sink.writeByte( readByte() );
            }
        }
    }

    @Override
    public void transferToStream( OutputStream os, int length ) throws IOException {
        // BufferException raised on the sink path is rewrapped, so stream callers see only
        // IOException.
        try {
            transferTo( Buffers.streamSink( os ), length );
        } catch ( BufferException e ) {
            throw new IOException( e );
        }
    }

    @Override
    public void getBuffer( ByteBuffer buffer, int length ) {
        transferTo( Buffers.writer( buffer ), length );
    }

    @Override
    public int writeToChannel( WritableByteChannel channel, int length ) throws IOException {
        if ( length > remaining() ) {
            throw new BufferUnderflowException();
        }

        // The staging buffer is reused on every pass: it is filled with up to its capacity,
        // flipped, written to the channel, and only the bytes the channel accepted are counted.
        ByteBuffer buf = ByteBuffer.allocate( chunkSize( length ) );
        int written;
        int chunkLength;
        int transferred = 0;
        while ( length > 0 ) {
            buf.clear();
            mark();
            chunkLength = Math.min( length, buf.remaining() );
            getBuffer( buf, chunkLength );
            buf.flip();
            written = channel.write( buf );
            if ( written > 0 ) {
                length -= written;
                transferred += written;
            }
            // A partial write ends the loop, so the return value can be less than the requested
            // length.
            if ( written < chunkLength ) {
                reset();
                skip( chunkLength - written );
                break;
            }
        }
        return transferred;
    }
}
