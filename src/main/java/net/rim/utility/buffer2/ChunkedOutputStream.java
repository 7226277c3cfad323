/*
 * Buffers bytes in an ExpandableBuffer of the owner's bufferSize and moves them to the owner's
 * destination output when the buffer is full, on flush and on close. After enableChunking, each
 * move is framed as an HTTP chunk (hex length, CRLF, data, CRLF), and LAST_CHUNK is written on
 * close. Writes hold the destination lock and wait while the owner is suspended.
 */
package net.rim.utility.buffer2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.locks.Lock;

/**
 * A buffering OutputStream that writes data to a BlockingStreamWriter's
 * destination. Chunks will be flushed when chunking is enabled, the
 * underlying buffer is full, or this stream is flushed.
 */
public final class ChunkedOutputStream extends OutputStream {

    private boolean chunked = false;
    private BufferChannel target;
    final BlockingStreamWriter owner;

    public ChunkedOutputStream(final BlockingStreamWriter owner) {
        super();
        this.owner = owner;
        target = new ExpandableBuffer(owner.bufferSize);
    }

    public void enableChunking() {
        // Bytes already buffered are sent unframed first, so only data written after this call is
        // chunked.
        flushChunk();
        this.chunked = true;
    }

    @Override
    public void write(int value) throws IOException {
        final Lock lock = owner.getDestination().getLock();
        lock.lock();
        try {
            owner.waitWhileSuspended();
            if (target.getSource().remaining() <= 0) {
                flushChunk();
            }
            target.getSource().writeByte((byte) value);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void write(byte data[], int offset, int length) throws IOException {
        final Lock lock = owner.getDestination().getLock();
        lock.lock();
        try {
            while (length > 0) {
                // The suspension check repeats on each pass, so a long array is written piece by
                // piece only while the owner is not suspended.
                owner.waitWhileSuspended();
                if (target.getSource().remaining() <= 0) {
                    flushChunk();
                }
                // Each piece is capped by the room the buffer reports. For example, 5000 bytes
                // with 4096 reported go as 4096, then after a flush the remaining 904.
                final int len = Math.min(length, target.getSource().remaining());
                target.getSource().write(data, offset, len);
                length -= len;
                offset += len;
            }
        } finally {
            lock.unlock();
        }
    }

    private void flushChunk() {
        // limit counts the buffered unread bytes. For example, 300 of them are framed as the
        // header 12c, CRLF, the 300 bytes, then CRLF.
        final int limit = target.getSink().remaining();
        // Nothing is written for an empty buffer, so no zero-length chunk appears before
        // LAST_CHUNK.
        if (limit > 0) {
            if (chunked) {
                final String h1 = Integer.toHexString(limit);
                owner.getDestination().getOutput().write(h1.getBytes());
                owner.getDestination().getOutput().write(BlockingStreamWriter.CRLF);
            }

            owner.getDestination().getOutput().transferFrom(target.getSink(), limit);
            if (chunked) {
                owner.getDestination().getOutput().write(BlockingStreamWriter.CRLF);
            }
        }
    }

    @Override
    public void flush() {
        final Lock lock = owner.getDestination().getLock();
        lock.lock();
        try {
            flushChunk();
            owner.getDestination().flush();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void close() {
        owner.closed = true;
        final Lock lock = owner.getDestination().getLock();
        lock.lock();
        try {
            // The lock is reentrant: flush() and the destination take it again.
            flush();
            if (chunked) {
                owner.getDestination().getOutput().write(BlockingStreamWriter.LAST_CHUNK);
            }
            owner.getDestination().finish();
        } finally {
            lock.unlock();
        }
    }
}
