/*
 * Binds a ByteBufferWriter to one fixed ByteBuffer, so every write advances that buffer's
 * position.
 */
package net.rim.utility.buffer;

import java.nio.ByteBuffer;

final class BufferWriteView extends ByteBufferWriter {

    final ByteBuffer buffer;

    BufferWriteView( ByteBuffer buffer ) {
        this.buffer = buffer;
    }

    @Override
    protected ByteBuffer buf() {
        return buffer;
    }

}
