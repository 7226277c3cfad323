package net.rim.utility.buffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.util.Arrays;

/**
 * An implementation of {@link ByteArrayOutputStream} with additional methods used by {@link ExpandableBuffer}.
 */
class ByteArrayBuffer extends ByteArrayOutputStream {

  final ExpandableBuffer owner;
  
  /**
   * Constructs with the given capacity
   * @param initialCapacity 
   */
  ByteArrayBuffer(ExpandableBuffer owner, int initialCapacity) {
    super(initialCapacity);
    this.owner = owner;
  }
  
  /**
   * Constructs with the default capacity of {@link ByteArrayOutputStream}
   */
  ByteArrayBuffer(ExpandableBuffer owner) {
    super();
    this.owner = owner;
  }
  
  synchronized void appendSource(ByteSource source, int numBytes) {
    // Grows the array so that at least numBytes fit after count.
    ensureCapacity(numBytes); 
    int n = Math.min(numBytes, buf.length - count);
    if (n == numBytes) {
      // Reads go straight into the backing array, with no temporary copy.
      source.readInto(buf, count, n);
      count += n;
      
      int res = numBytes - n;
      return;
    }

    throw new BufferOverflowException();
  }

  /**
   * Reads until the end of the stream, growing the array as needed.
   * Returns the number of bytes read, or {@code -1} if none were read before the end.
   */
  final synchronized int appendFrom(InputStream in) throws IOException {

    int totalRead = 0;
    while (true) {
      int n = buf.length - count;
      // When the array is full it grows, doubling or reaching at least count+1, then reading
      // resumes.
      if (n <= 0) {
        ensureCapacity(1);
        continue;
      }
      // A read of 0 bytes loops and retries.
      int r = in.read(buf, count, n);
      if (r > 0) {
        count += r;
        totalRead += r;
        continue;
      }
      if (r == -1) {
        return totalRead > 0 ? totalRead : -1;
      }
    }
  }
  
  synchronized int appendFromChannel(ReadableByteChannel ch, int maxBytes) throws IOException {
    ensureCapacity(maxBytes);
    ByteBuffer tmp = ByteBuffer.wrap(buf, count, buf.length - count);
    tmp.limit(tmp.position() + maxBytes);
    int r = ch.read(tmp);
    if (r > 0) {
      count += r;
    }
    return r;
  }
  
  private synchronized void ensureCapacity(int minCapacity) {
    int needed = count + minCapacity;
    if (needed > buf.length) {
      // Example: length 32, count 30 and minCapacity 10 need 40, so a 64-byte array is allocated.
      buf = Arrays.copyOf(buf, Math.max(buf.length << 1, needed));
    }
  }
  
  final synchronized byte[] array() {
    // This returns the live array; it is replaced whenever the buffer grows.
    return buf;
  } 
  
  final synchronized ByteView createView() {
    return Buffers.viewOf(buf, 0, count);
  }

}
