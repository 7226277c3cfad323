/*
 * Holds one byte-array chunk for a DualBufferPipe, used as either its write side or its read side.
 * Writing fills arrays of owner.queueLimit bytes and appends each full one to the owner's pending2
 * queue. Reading drains the current array first, then the queued arrays in order, then the owner's
 * partly filled write chunk.
 */
package net.rim.utility.buffer2;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * A chunk of bytes buffered for a DualBufferPipe. Full chunks
 * are queued on the owner; reads drain the queued chunks first.
 */
final class ChunkBuffer {

    private int length;
    private int _position;
    private byte data[];
    final DualBufferPipe owner;

    ChunkBuffer(final DualBufferPipe owner) {
        this.owner = owner;
    }

    public boolean readInto(final ByteBuffer src) {
        boolean didRead = false;
        // Returns true if any byte was copied; when nothing is left, the chunk clears itself and
        // detaches as the owner's readBuffer.
        while (src.remaining() > 0) {
            if (data == null) {
                if ((owner.pending2 != null) &&
                        ((data = owner.pending2.poll()) != null)) {
                    _position = 0;
                    length = data.length;
                } else if ((owner.writeBuffer != null) &&
                        (owner.writeBuffer.data != null) &&
                        (owner.writeBuffer._position > 0)) {
                    // Takes over the write chunk's array and reads only its first _position bytes.
                    // It then detaches that chunk so the next write starts a fresh array.
                    data = owner.writeBuffer.data;
                    _position = 0;
                    length = owner.writeBuffer._position;
                    owner.writeBuffer.clear();
                    owner.writeBuffer = null;
                } else {
                    clear();
                    owner.readBuffer = null;
                    break;
                }
            }
            final int len = Math.min(src.remaining(), length - _position);
            src.put(data, _position, len);
            _position += len;
            if (_position == length) {
                clear();
            }
            didRead = didRead || (len > 0);
        }
        return didRead;
    }

    public boolean writeFrom(final ByteBuffer src) {
        while (src.remaining() > 0) {
            if (data == null) {
                // Example: with queueLimit 4, writing 10 bytes queues two full arrays and leaves 2
                // bytes here with _position 2.
                data = new byte[owner.queueLimit];
                _position = 0;
                length = data.length;
            }

            final int len = Math.min(src.remaining(), length - _position);
            src.get(data, _position, len);
            _position += len;
            // A full array leaves this chunk for the queue; partial data stays here until it is
            // filled or taken by a reader.
            if (_position == length) {
                if (owner.pending2 == null) {
                    owner.pending2 = new LinkedList<byte[]>();
                }
                owner.pending2.add(data);
                clear();
            }
        }
        return true;
    }

    public void clear() {
        data = null;
        _position = 0;
        length = 0;
    }
}
