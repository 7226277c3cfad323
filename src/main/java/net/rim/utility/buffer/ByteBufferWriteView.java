/*
 * A ByteBufferWriter bound to one fixed ByteBuffer; Buffers.writer hands these out, so their
 * writes advance that buffer's position.
 */
package net.rim.utility.buffer;

import java.nio.ByteBuffer;

final class ByteBufferWriteView extends ByteBufferWriter {

    final ByteBuffer buffer;

    ByteBufferWriteView( ByteBuffer buffer ) {
        this.buffer = buffer;
    }

    @Override
    protected ByteBuffer buf() {
        return buffer;
    }

}
