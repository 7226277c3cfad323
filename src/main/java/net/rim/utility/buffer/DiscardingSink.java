/*
 * A ByteSinkBuffer that keeps nothing: array and primitive writes are empty, but writes fed from a
 * ByteSource, ByteBuffer, InputStream or channel still consume their input, so the caller's
 * position moves as if stored.
 */
package net.rim.utility.buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ReadableByteChannel;

final class DiscardingSink implements ByteSinkBuffer {

  @Override
  public void setOrder(ByteOrder byteOrder) {
  }

  @Override
  public ByteOrder order() {
    return BufferConfig.BYTE_ORDER;
  }

  @Override
  public int remaining() {
    return Integer.MAX_VALUE;
  }

  @Override
  public void write(byte[] data, int off, int len) {

  }

  @Override
  public void writeByte(byte next) {

  }

  @Override
  public void transferFrom(ByteSource source, int length) {
    source.skip(length);
  }

  @Override
  public void writeBuffer(ByteBuffer buffer, int length) {
    int position = buffer.position();
    // Asking for more bytes than lie between position and limit is an underflow of the input;
    // otherwise only the position moves, e.g. position 10, length 5 ends at 15.
    if (position + length > buffer.limit()) {
      throw new BufferUnderflowException();
    }
    buffer.position(position + length);
  }

  @Override
  public void writeArrayView(ByteView array, int length) {

  }

  @Override
  public void write(InputStream inputStream, int length) throws IOException {
    long remaining = length;
    while (remaining > 0) {
      long skipped = inputStream.skip(remaining);
      // skip may return 0 before end of stream, so one read tells a stalled skip (count one byte)
      // from end of input (stop early).
      if (skipped <= 0) {
        if (inputStream.read() < 0) {
          break;
        }
        skipped = 1;
      }
      remaining -= skipped;
    }
  }

  @Override
  public int readFrom(InputStream inputStream) throws IOException {
    long n = 0;
    long skip;
    // Skips until skip returns 0 or less, then clamps the total so a count past Integer.MAX_VALUE
    // reports Integer.MAX_VALUE.
    while ((skip = inputStream.skip(Long.MAX_VALUE)) > 0) {
      n += skip;
    }
    return (int) Math.min(n, Integer.MAX_VALUE);
  }

  @Override
  public int readFromChannel(ReadableByteChannel channel, int expectedCount) throws IOException {
    // One scratch buffer is reused, each pass capped at what is still expected; a read of 0 or end
    // of stream stops early, returning only bytes consumed.
    ByteBuffer buffer = ByteBuffer.allocate(BufferConfig.clampChunkSize(expectedCount));
    int totalRead = 0;
    while (expectedCount > 0) {
      buffer.limit(Math.min(buffer.capacity(), expectedCount));
      int count = channel.read(buffer);
      if (count <= 0) {
        break;
      }
      totalRead += count;
      expectedCount -= count;
      buffer.clear();
    }
    return totalRead;
  }

  @Override
  public void write(byte[] data) {

  }

  @Override
  public OutputStream asOutputStream() {
    return new DiscardOutputStream(this);
  }

  @Override
  public void writeShort(short value) {

  }

  @Override
  public void writeInt(int value) {

  }

  @Override
  public void writeLong(long value) {

  }

}
