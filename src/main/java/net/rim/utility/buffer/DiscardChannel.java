/*
 * A BufferChannel whose getSink returns Buffers.EMPTY_SOURCE and getSource returns
 * Buffers.DISCARD_SINK; getState reports 0, while close and setPriority do nothing.
 */
package net.rim.utility.buffer;

import net.rim.utility.buffer2.BufferChannel;

final class DiscardChannel implements BufferChannel {

  @Override
  public void close() {
  }

  @Override
  public int getState() {
    return 0;
  }

  @Override
  public MarkableByteSource getSink() {
    return Buffers.EMPTY_SOURCE;
  }

  @Override
  public ByteSinkBuffer getSource() {
    return Buffers.DISCARD_SINK;
  }

  @Override
  public void setPriority(int priority) {

  }

}
