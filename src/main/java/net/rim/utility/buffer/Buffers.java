/*
 * Static factory for the package's sources, sinks, views and streams, so callers obtain them
 * without naming the implementing classes. Shared null-object instances stand for an empty source,
 * a sink with no room and a sink that discards. ByteBuffers and arrays are turned into readers,
 * writers or ByteView ranges, streams are adapted in both directions, and several sources can be
 * chained into one. The reader and view helpers take readOnly and flip flags that decide whether a
 * buffer in write mode is flipped, and whether its bytes are shared or copied.
 */
package net.rim.utility.buffer;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Collection;
import net.rim.utility.buffer2.BufferChannel;

public class Buffers {

//--- Null-object buffers

    static final MarkableByteSource EMPTY_SOURCE = new EmptySource();
    /**
     * Each of these is a single instance handed to every caller.
     */
    static final ByteSinkBuffer EMPTY_SINK = new EmptySink();
    static final ByteSinkBuffer DISCARD_SINK = new DiscardingSink();

    public static MarkableByteSource emptySource() {
        return EMPTY_SOURCE;
    }

    public static ByteSinkBuffer emptySink() {
        return EMPTY_SINK;
    }

    public static ByteSinkBuffer discardSink() {
        return DISCARD_SINK;
    }

//--- Empty View:


    private static final BufferChannel EMPTY_VIEW = new EmptyChannel();

    public static BufferChannel emptyView() {
        return EMPTY_VIEW;
    }

    private static final BufferChannel EMPTY_VIEW_ALT = new DiscardChannel();

    public static BufferChannel emptyViewAlt() {
        return EMPTY_VIEW_ALT;
    }

    public static MarkableByteSource fromInputStream( InputStream is, int chunkSize, long contentLength ) {
        return new InputStreamBuffer( is, chunkSize, contentLength );
    }

    public static MarkableByteSource streamSource( InputStream is, int chunkSize ) {
        return new InputStreamBuffer( is, chunkSize );
    }

    public static MarkableByteSource streamSource( InputStream is ) {
        return streamSource( is, BufferConfig.defaultChunkSize() );
    }

    public static ByteSinkBuffer streamSink( OutputStream os ) {
        return new OutputStreamSink( os );
    }

    public final static ByteBufferReader reader( ByteBuffer buffer, boolean readOnly, boolean flip ) {
        // With flip true the bytes go through view, which copies them into a new array and leaves
        // the buffer alone; otherwise a writable buffer is flipped in place, changing the caller's
        // buffer, and the reader wraps it directly.
        if ( flip ) {
            return wrapReader( view( buffer, readOnly, true ) );
        } else {
            if ( !readOnly ) {
                buffer.flip();
            }
            return fromByteBuffer( buffer );
        }
    }

    public static ByteBufferReader fromByteBuffer( ByteBuffer buffer ) {
        return new BufferReadView( buffer );
    }

    public static ByteBufferReader wrapRange( byte[] array, int offset, int length ) {
        return fromByteBuffer( ByteBuffer.wrap( array, offset, length ) );
    }

    public static ByteBufferReader wrap( byte[] array ) {
        return fromByteBuffer( ByteBuffer.wrap( array ) );
    }

    public static ByteBufferReader wrapReader( ByteView view ) {
        // Only the view's range is wrapped, so the reader starts at view.offset(), stops after
        // view.length() bytes and shares the array.
        return wrapRange( view.array(), view.offset(), view.length() );
    }

    public static MarkableByteSource wrapSource( ByteSource buffer ) {
        return new ReadableWrapper( buffer );
    }

    @SuppressWarnings( "unchecked" )
    public static MarkableByteSource chain( Collection buffers ) {
        ChunkedBuffer cb = new ChunkedBuffer();
        // The raw collection is cast unchecked; an element that is not a ByteSource fails with
        // ClassCastException when the loop reaches it.
        for ( ByteSource b : (Collection<ByteSource>) buffers ) {
            cb.addLast( b );
        }
        return cb;
    }

    public static MarkableByteSource chain( ByteSource... buffers ) {
        ChunkedBuffer cb = new ChunkedBuffer();
        for ( ByteSource b : buffers ) {
            cb.addLast( b );
        }
        return cb;
    }

    public static MarkableByteSource teeSource( ByteSource reader ) {
        // The new tee is returned through its own mark() call rather than as constructed.
        return new TeeBuffer( reader ).mark();
    }

    public static ByteSinkBuffer wrapSink( byte[] buf, int offset, int length ) {
        // The sink writes straight into buf, starting at offset and stopping at offset + length.
        return new BufferWriteView( ByteBuffer.wrap( buf, offset, length ) );
    }

    public static ByteSinkBuffer wrapSink( byte[] b ) {
        return wrapSink( b, 0, b.length );
    }

    public static ByteBufferWriter writer( ByteBuffer buffer ) {
        return new ByteBufferWriteView( buffer );
    }

    public static ByteSinkBuffer wrapSink( ByteOutput sink ) {
        return new SinkWrapper( sink );
    }

    public static ByteSource singleByte( final byte b ) {
        return new SingleByteSource( b );
    }

    public static MarkableByteSource singleSource( final byte b ) {
        return wrapSource( singleByte( b ) );
    }

    public static final ByteView viewOf( byte[] array, int offset, int len ) {
        // The argument order differs from the ArraySlice constructor, which takes the offset first
        // and the array last.
        return new ArraySlice( offset, len, array );
    }

    // Shares the backing array when possible, otherwise copies the readable bytes
    public final static ByteView view( ByteBuffer buffer, boolean readOnly, boolean flip ) {
        byte[] target;
        int remaining;
        int offset;
        // Shared path, for a heap buffer with flip false: a buffer in write mode (readOnly false)
        // is flipped on a duplicate, so the caller's position and limit stay as they were.
        if ( buffer.hasArray() && !flip ) {
            if ( !readOnly ) {
                buffer = buffer.duplicate();
                buffer.flip();
            }
            // arrayOffset is added because a sliced heap buffer can start partway into its backing
            // array; e.g. arrayOffset 10 and position 4 give offset 14.
            offset = buffer.arrayOffset() + buffer.position();
            remaining = buffer.limit() - buffer.position();
            target = buffer.array();
        } else {
            // Copy path, for direct buffers or when flip is true: the duplicate is read, so the
            // original's position does not move, and the copy starts at offset 0.
            offset = 0;
            final ByteBuffer buf = buffer.duplicate();
            if ( !readOnly ) {
                buf.flip();
            }
            remaining = buf.remaining();
            target = new byte[remaining];
            buf.get( target );
        }

        return viewOf( target, offset, remaining );
    }

    public static InputStream inputStream( ByteSource src ) {
        return new BufferInputStream( src );
    }

    public static OutputStream toOutputStream( ByteOutput si ) {
        return new BufferOutputStream( si );
    }

    /**
     * Both views are requested with flip false, which for a ByteBufferReader over a heap buffer
     * shares its array instead of copying it.
     */
    public static boolean equal( ByteViewSupplier o1, ByteViewSupplier o2 ) {
        return equal( o1.asView( false ), o2.asView( false ) );
    }

    public static boolean equal( ByteView view1, ByteView view2 ) {
        // Identity and null checks come first: two nulls compare equal, and a single null does
        // not.
        if ( view1 == view2 ) {
            return true;
        }
        if ( view1 == null || view2 == null ) {
            return false;
        }

        int length1 = view1.length();
        if ( view2.length() != length1 ) {
            return false;
        }
        byte[] b1 = view1.array();
        byte[] b2 = view2.array();
        int p1 = view1.offset();
        int p2 = view2.offset();

        // Bytes are compared from each view's own offset, so equal contents at different offsets
        // or in different arrays match; e.g. [9,1,2] from offset 1 equals [1,2] from offset 0.
        for ( int i = 0; i < length1; i ++ ) {
            if ( b1[p1] != b2[p2] ) {
                return false;
            }
            p1 ++;
            p2 ++;
        }
        return true;
    }
}
