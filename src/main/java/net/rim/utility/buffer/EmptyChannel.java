package net.rim.utility.buffer;

import net.rim.utility.buffer2.BufferChannel;

/**
 * Reads find nothing: getSink returns the empty source and getSource returns Buffers.EMPTY_SINK.
 */
final class EmptyChannel implements BufferChannel {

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
    return Buffers.EMPTY_SINK;
  }

  @Override
  public void setPriority(int priority) {
  }

}
