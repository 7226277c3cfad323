/*
 * Writes bytes to the channel's destination output while holding the destination lock. It waits
 * until the channel is writable before each byte or piece. Close marks the channel closed,
 * flushes, and finishes the destination.
 */
package net.rim.utility.buffer2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.locks.Lock;

import net.rim.utility.buffer.ByteSinkBuffer;

/**
 * An OutputStream that writes to a BufferOutput's destination
 * while holding the destination's lock.
 */
final class LockedOutputStream extends OutputStream {

    final BufferOutput channel;

    LockedOutputStream(final BufferOutput channel) {
        super();
        this.channel = channel;
    }

    @Override
    public void write(int value) throws IOException {
        final Lock lock = channel.getDestination().getLock();
        lock.lock();
        try {
            channel.awaitWritable();
            channel.getDestination().getOutput().writeByte((byte) value);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void write(byte data[], int offset, int length) throws IOException {
        final Lock lock = channel.getDestination().getLock();
        lock.lock();
        try {
            final ByteSinkBuffer buf = channel.getDestination().getOutput();
            while (length > 0) {
                channel.awaitWritable();
                // Pieces are capped at config.size(). For example, 10000 bytes with a size of 4096
                // go as 4096, 4096, then 1808, each after a fresh wait.
                final int len = Math.min(length, channel.config.size());
                buf.write(data, offset, len);
                length -= len;
                offset += len;
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void flush() {
        channel.getDestination().flush();
    }

    @Override
    public void close() {
        // Set before flushing and finishing, and without taking the destination lock here.
        channel.closed = true;
        flush();
        channel.getDestination().finish();
    }
}
