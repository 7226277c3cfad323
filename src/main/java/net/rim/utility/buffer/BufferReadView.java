/*
 * Binds a ByteBufferReader to one fixed ByteBuffer, so every read moves that buffer's position.
 */
package net.rim.utility.buffer;

import java.nio.ByteBuffer;

final class BufferReadView extends ByteBufferReader {

    final ByteBuffer buffer;

    BufferReadView( ByteBuffer buffer ) {
        this.buffer = buffer;
    }

    @Override
    protected ByteBuffer buf() {
        return buffer;
    }
}
