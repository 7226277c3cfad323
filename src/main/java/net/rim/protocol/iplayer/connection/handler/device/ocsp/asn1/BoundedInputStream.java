package net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1;

import java.io.IOException;
import java.io.InputStream;

/**
 * A mechanism for limiting the size of InputStream that can be read, and referencing BoundedInputStream sub-slices of the previous
 * readable content. <br>
 *
 *
 */
public class BoundedInputStream extends InputStream {
    /**
     * All slices share this byte source; position, limit and start are absolute offsets into it,
     * so each slice keeps its own read position over the same bytes.
     */
    private ByteSource source;
    private int position;
    private int limit;
    private int start;

    /**
     * Wrap an InputStream in a BoundedInputStream
     *
     * @param source
     *          The source of bytes to wrap
     * @return a new BoundedInputStream wrapping the source InputStream
     */
    public static BoundedInputStream wrap(InputStream source) {
        // A BoundedInputStream is re-sliced at its current position over the same source instead
        // of being wrapped in a second source.
        if (source instanceof BoundedInputStream) {
            return ((BoundedInputStream) source).slice();
        } else {
            return new BoundedInputStream(new ByteSource(source));
        }
    }

    /**
     * Limit the specified length of the buffer that can be read from the specified InputStream
     *
     * @param source
     *          The source of bytes
     * @param length
     *          The maximum number of bytes that can be read from the slice
     * @return a new BoundedInputStream that provides window onto the original
     */
    public static BoundedInputStream wrapLimit(InputStream source, int length) {
        if (source instanceof BoundedInputStream) {
            return ((BoundedInputStream) source).takeSlice(length);
        } else {
            return new BoundedInputStream(new ByteSource(source), 0, length);
        }
    }

    /**
     * Get a new BoundedInputStream providing window onto the specified source buffer bytes from the source's current position up to the
     * specified length
     *
     * @param source
     *          a BoundedInputStream providing access to the source bytes
     * @param length
     *          the maximum number of bytes that can be read from the slice
     */
    public BoundedInputStream(BoundedInputStream source, int length) {
        this(source.source, source.position, length);
    }

    /**
     * Get a BoundedInputStream slice of the specified source InputStream from the InputStream current position, spanning to the end of the
     * InputStream (determined by the attached InputStream returning -1)
     *
     * @param source
     *          a BoundedInputStream providing access to the source bytes
     */
    public BoundedInputStream(BoundedInputStream source) {
        // The length is chosen so that position plus length is exactly Integer.MAX_VALUE and
        // cannot overflow. For example, position 10 gives length MAX_VALUE - 10.
        this(source.source, source.position, Integer.MAX_VALUE - source.position);
    }

    /**
     * Create a BoundedInputStream backed by the specified byte source starting from position 0, spanning to the end of
     * the source (determined by the attached InputStream returning -1)
     *
     * @param source
     *          A byte source providing access to bytes
     */
    private BoundedInputStream(ByteSource source) {
        this(source, 0, Integer.MAX_VALUE);
    }

    /**
     * Get a BoundedInputStream slice of the specified byte source from the specified position, spanning to the end of the
     * source (determined by the attached InputStream returning -1)
     *
     * @param source
     *          a byte source providing access to the source bytes
     * @param position
     *          the position to start reading data from
     */
    private BoundedInputStream(ByteSource source, int position) {
        this(source, position, Integer.MAX_VALUE - position);
    }

    /**
     * Create a BoundedInputStream reading from the specified buffer of data.
     *
     * @param buffer
     *          The byte array to read
     */
    public BoundedInputStream(byte[] buffer) {
        this(new ByteSource(buffer), 0, buffer.length);
    }

    /**
     * Get a new BoundedInputStream providing window onto the specified source buffer bytes from the specified offset up to the specified limit
     *
     * @param source
     *          a byte source providing access to the source bytes
     * @param position
     *          the position in the buffer to start reading from
     * @param length
     *          the maximum number of bytes that can be read from the slice
     *
     */
    private BoundedInputStream(ByteSource source, int position, int length) {
        this.source = source;
        this.position = position;
        start = position;
        // A negative length, or a sum that overflows, falls back to an unbounded limit.
        // IndefiniteStream and ValueStream pass -1 here to mean "no limit". For example, position
        // 100 with length MAX_VALUE wraps negative, so limit becomes MAX_VALUE.
        if (length + position >= 0 && length >= 0) {
            this.limit = position + length;
        } else {
            this.limit = Integer.MAX_VALUE;
        }
    }

    /**
     * Peek at the next available byte without advancing the stream (if data is available)
     * @return the next byte available
     */
    public int peek() throws IOException {
        if (position >= limit) {
            return -1;
        }
        // Reads by absolute offset without moving position, so repeated peeks return the same
        // byte.
        return source.read(position);
    }

    /**
     * Described by java.io.InputStream
     */
    public int read() throws IOException {
        if (position >= limit) {
            return -1;
        }
        return source.read(position++);
    }

    /**
     * Described by java.io.InputStream
     */
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (position >= limit) {
            return -1;
        }
        // The request is clipped to the bytes left before limit. Position advances only by what
        // the source actually delivered, and never on 0 or -1.
        int read = source.readInto(position, buffer, offset, Math.min(length, limit - position));
        if (read > 0) {
            position += read;
        }
        return read;
    }

    /**
     * Described by java.io.InputStream
     */
    public long skip(long length) {
        // Skipping is bounded by limit only, not by the bytes the source holds, so position can
        // move past the end of the data.
        long skipped = Math.min(length, limit - position);
        position += skipped;
        return skipped;
    }

    /**
     * Described by java.io.InputStream
     */
    public int available() throws IOException {
        return Math.min(limit - position, source.remaining(position));
    }

    /**
     * Create a BoundedInputStream sub-slice of the current stream from the current InputStream position
     *
     * @return a BoundedInputStream sharing this stream's underlying source, with its own position.
     */
    public BoundedInputStream slice() {
        // The new slice has its own position, so reading it never moves this stream.
        return new BoundedInputStream(source, position, Math.max(0, limit - position));
    }

    /**
     * Slice the next length bytes of the InputStream and return a new BoundedInputStream instance bounded to those bytes, then skip
     * them in this stream
     *
     * @param length
     *          The length of the slice
     * @return a BoundedInputStream sharing this stream's underlying source, with its own position.
     */
    public BoundedInputStream takeSlice(int length) {
        // The sub-slice is created before the skip so it starts at the pre-skip position. The skip
        // then moves this stream past the sliced bytes, clamped to this stream's limit.
        BoundedInputStream sub = new BoundedInputStream(source, position, length);
        skip(length);
        return sub;
    }

    /**
     * Get the current position of the stream
     *
     * @return the current index to the stream
     */
    public int getPosition() {
        return position;
    }

    /**
     * Move the current index of the stream to the specified position
     *
     * @param position
     *          the new index to the stream
     */
    public void setPosition(int position) {
        // Negative positions are ignored. There is no upper check, so a position at or beyond
        // limit makes later reads return -1.
        if (position >= 0) {
            this.position = position;
        }
    }
}
