package net.rim.utility.buffer;

import java.nio.BufferUnderflowException;
import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * A {@link AbstractReadableBuffer} consisting of a {@link Deque} of read-only {@link ByteSource} instances.
 * {@link ByteSource} instances can be added to the front and back of the internal {@link Deque},
 * and will be read in order; exhausted chunks are removed.
 * If an attempt is made to read when the buffer is empty,
 * a {@link BufferUnderflowException} is thrown.
 */
public class ChunkedBuffer extends AbstractReadableBuffer {

  /**
   * A raw deque of ByteSource is used; reads cast each element, so only ByteSource instances may
   * be added.
   */
  private final Deque chunks;

  /**
   * Construct with the given deque
   * @param chunks
   */
  public ChunkedBuffer(Deque chunks) {
    this.chunks = chunks;
  }

  /**
   * Construct with a {@link LinkedBlockingDeque}
   */
  public ChunkedBuffer() {
    // Each add or remove call on this deque is thread-safe on its own.
    this(new LinkedBlockingDeque());
  }

  /**
   * Adds the given chunk to the beginning of the internal deque.
   * @param chunk 
   */
  public void addFirst(ByteSource chunk) {
    chunks.addFirst(chunk);
  }

  /**
   * Adds the given chunk to the end of the internal deque.
   * @param chunk
   */
  public void addLast(ByteSource chunk) {
    chunks.addLast(chunk);
  }

  /**
   * Removes all chunks
   */
  public void clear() {
    chunks.clear();
  }

  /**
   * Copies the requested number of bytes into the given array,
   * reading from all chunks in the order they appear in the internal deque.
   */
  @Override
  public void readInto(byte[] output, int offset, int length) {
    while (length > 0) {
      // The head is peeked rather than polled, so a partly read chunk stays in front.
      ByteSource currSrc = (ByteSource) chunks.peekFirst();
      if (currSrc == null) {
        throw new BufferUnderflowException();
      }
      int remaining = currSrc.remaining();
      // Exhausted chunks are dropped lazily here, and the loop moves on to the next.
      if (remaining < 1) {
        chunks.removeFirst();
      } else {
        int n = Math.min(remaining, length);
        currSrc.readInto(output, offset, n);
        offset += n;
        length -= n;
      }
    }
  }

  @Override
  public byte readByte() {
    ByteSource currSrc = (ByteSource) chunks.peekFirst();
    // drop exhausted chunks so the byte comes from the next one
    while (currSrc != null && currSrc.remaining() < 1) {
      chunks.removeFirst();
      currSrc = (ByteSource) chunks.peekFirst();
    }
    if (currSrc == null) {
      throw new BufferUnderflowException();
    }
    return currSrc.readByte();
  }

  @Override
  public int remaining() {
    int i = 0;
    // Every chunk is walked on each call; exhausted chunks still present add 0.
    for (ByteSource chunk : (Deque<ByteSource>) chunks) {
      i += chunk.remaining();
    }
    return i;
  }

  @Override
  public void skip(int numBytes) {
    while (numBytes > 0) {
      ByteSource currSrc = (ByteSource) chunks.peekFirst();
      if (currSrc == null) {
        throw new BufferUnderflowException();
      }
      int remaining = currSrc.remaining();
      // Exhausted chunks are dropped the same way as in readInto.
      if (remaining < 1) {
        chunks.removeFirst();
      } else {
        int n = Math.min(remaining, numBytes);
        currSrc.skip(n);
        numBytes -= n;
      }
    }
  }
}
