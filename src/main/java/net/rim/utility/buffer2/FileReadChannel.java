/*
 * Reads a FileBackedBuffer's file from its readPosition onward with positional reads. It keeps its
 * own offset, so the shared channel's position is untouched. close does nothing and leaves the
 * shared channel open.
 */
package net.rim.utility.buffer2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

/**
 * A channel to read from a FileBackedBuffer.
 */
class FileReadChannel implements ReadableByteChannel {

    private long position;
    final FileBackedBuffer source;

    FileReadChannel(final FileBackedBuffer source) {
        this.source = source;
        position = source.readPosition;
    }

    @Override
    public int read(final ByteBuffer dst) throws IOException {
        final int n = source.channel.read(dst, position);
        if (n > 0) {
            position += n;
        }
        return n;
    }

    @Override
    public boolean isOpen() {
        return source.channel.isOpen();
    }

    @Override
    public void close() {
    }
}
