/*
 * Lazily allocates a heap ByteBuffer of the owner's tailroom size, and when it is full hands its
 * bytes on to the owning ChannelBuffer.
 */
package net.rim.utility.buffer2;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import net.rim.utility.buffer.ByteBufferWriter;

class BufferFlusher extends ByteBufferWriter {

  private ByteBuffer buffer;
  final ChannelBuffer owner;

  BufferFlusher(ChannelBuffer owner) {
    this.owner = owner;

  }

  final void flipIfFull() {
    ByteBuffer buffer = buf();
    if (buffer.remaining() > 0) {
      return;
    }
    // When nothing is pending and the read view still has room, the bytes move straight into the
    // read view and skip the drain.
    if (owner.pending == 0 && owner.readView.remaining() > 0) {
      owner.transferBuffer(buffer, owner.readView.getBuffer());
    }
    else {

      buffer.flip();

      if (!owner.onDrain(buffer)) {
        throw new BufferOverflowException();
      }
      // After onDrain, position() is the number of bytes it consumed. That count is added to
      // pending, and compact() keeps the unconsumed rest at the front.
      owner.pending += buffer.position();
      buffer.compact();
    }
  }

  @Override
  protected ByteBuffer buf() {
    if (buffer == null)
      buffer = ByteBuffer.allocate(owner.tailroom);
    return buffer;
  }
  
  boolean hasBuffer(){
    return buffer != null;
  }
}
