package net.rim.ippp.transport;

import java.io.IOException;
import java.io.InputStream;

/**
 * A read view over a shared ByteSource. It keeps its own absolute position and an exclusive limit,
 * so several windows can read the same source independently.
 */
public class WindowInputStream extends InputStream {

    /**
     * An existing window is duplicated rather than reused, so reading the result never moves the
     * caller's position.
     */
    public static WindowInputStream wrap(InputStream stream) {
        if (stream instanceof WindowInputStream) {
            return ((WindowInputStream) stream).duplicate();
        }
        return new WindowInputStream(new ByteSource(stream));
    }

    /**
     * On an existing window this uses take, so the parent is moved past the slice.
     */
    public static WindowInputStream slice(InputStream stream, int sizeLimit) {
        if (stream instanceof WindowInputStream) {
            return ((WindowInputStream) stream).take(sizeLimit);
        }
        return new WindowInputStream(new ByteSource(stream), 0, sizeLimit);
    }

    /**
     * Create a WindowInputStream over another WindowInputStream with a fixed
     * length starting from the underlying position.
     */
    public WindowInputStream(WindowInputStream stream, int length) {
        this(stream.source, stream.position, length);
    }

    /**
     * Create a WindowInputStream over another WindowInputStream. The indicator
     * position of this WindowInputStream will be independent of the underlying
     * WindowInputStream.
     */
    public WindowInputStream(WindowInputStream stream) {
        this(stream.source, stream.position, Integer.MAX_VALUE - stream.position);
    }

    /**
     * Create a WindowInputStream over a byte source, starting at its beginning
     * with no length limit.
     */
    private WindowInputStream(ByteSource stream) {
        this(stream, 0, Integer.MAX_VALUE);
    }

    /**
     * Create a WindowInputStream over a byte source, starting from the
     * specified position with no length limit.
     */
    private WindowInputStream(ByteSource stream, int offset) {
        this(stream, offset, Integer.MAX_VALUE - offset);
    }

    /**
     * Create a WindowInputStream over a byte array.
     */
    public WindowInputStream(byte[] array) {
        this(new ByteSource(array), 0, array.length);
    }

    /**
     * Create a WindowInputStream over a byte source with a fixed length
     * starting from the specified position. A negative or overflowing length
     * means no limit.
     */
    private WindowInputStream(ByteSource stream, int offset, int length) {
        this.source = stream;
        this.position = offset;
        this.start = offset;

        // The sum test catches int overflow. For example, offset 10 with length Integer.MAX_VALUE
        // wraps negative, so the limit becomes Integer.MAX_VALUE.
        if (length + offset < 0 || length < 0) {
            this.limit = Integer.MAX_VALUE;
        } else {
            this.limit = offset + length;
        }
    }

    public int peek() throws IOException {
        if (position >= limit) {
            return -1;
        }
        return source.read(position);
    }

    @Override
    public int read() throws IOException {
        if (position >= limit) {
            return -1;
        }
        return source.read(position++);
    }

    @Override
    public int read(byte b[], int offset, int length) throws IOException {
        if (position >= limit) {
            return -1;
        }
        // The request is clamped to the window. With position 90, limit 100 and length 50, at most
        // 10 bytes are read.
        int transferred = source.read(position, b, offset, Math.min(length, limit - position));
        // A -1 or 0 from the source leaves the position unchanged.
        if (transferred > 0) {
            position += transferred;
        }
        return transferred;
    }

    @Override
    public long skip(long n) {
        // The skip stops at the limit. With 5 bytes left, skip(20) returns 5.
        long transferred = Math.min(n, limit - position);
        position += transferred;
        return transferred;
    }

    @Override
    public int available() throws IOException {
        return Math.min(limit - position, source.available(position));
    }

    public WindowInputStream duplicate() {
        return new WindowInputStream(source, position, limit - position);
    }

    /**
     * The new window starts at the current position. This window then skips past it, clamped to
     * its own limit.
     */
    public WindowInputStream take(int sizeLimit) {
        WindowInputStream newStream = new WindowInputStream(source, position, sizeLimit);
        skip(sizeLimit);
        return newStream;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Negative positions are ignored. A position at or past the limit makes reads return -1.
     */
    public void setPosition(int pos) {
        if (pos >= 0) {
            this.position = pos;
        }
    }

    // -------------------------------------------------------------------------
    // PRIVATE FIELDS
    // -------------------------------------------------------------------------

    private ByteSource source;

    private int start;

    private int position;

    private int limit;
}
