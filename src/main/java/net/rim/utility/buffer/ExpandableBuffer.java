package net.rim.utility.buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.ReadableByteChannel;
import java.util.Arrays;

/**
 * An expandable in-memory buffer with an indefinite capacity.
 * This is similar to a {@code ByteArrayOutputStream},
 * but it also can be used as a {@link ByteBufferReader} without additional memory allocations.
 */
@SuppressWarnings("resource")
public class ExpandableBuffer extends AbstractByteBuffer {
  
  /**
   * Growth replaces the backing array, so an array taken from array() earlier no longer sees later
   * writes.
   */
  private final ByteArrayBuffer buffer;

  /**
   * Constructs with the given initial capacity
   * @param initialCapacity
   */
  public ExpandableBuffer(int initialCapacity) {
    this.buffer = new ByteArrayBuffer(this, initialCapacity);
  }
  
  /**
   * Constructs with a default initial capacity
   */
  public ExpandableBuffer() {
    this.buffer = new ByteArrayBuffer(this);
  }

  /**
   * Always reports {@link Integer#MAX_VALUE} bytes, since the buffer grows on demand.
   */
  @Override
  public int remaining() {
    // AbstractByteBuffer loops bound their work by remaining(), so this value means they never
    // stop early for lack of room.
    return Integer.MAX_VALUE;
  }

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.ByteSinkBuffer#transferFrom(net.rim.utility.buffer.ByteSource, int)
   */
  @Override
  public void transferFrom(ByteSource source, int numBytes) {
    buffer.appendSource(source, numBytes);
  }

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.ByteSinkBuffer#readFrom(java.io.InputStream)
   */
  @Override
  public int readFrom(InputStream in) throws IOException {
    return buffer.appendFrom(in);
  }

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.ByteSinkBuffer#readFromChannel(java.nio.channels.ReadableByteChannel, int)
   */
  @Override
  public int readFromChannel(ReadableByteChannel channel, int maxBytes) throws IOException {
    return buffer.appendFromChannel(channel, maxBytes);
  }

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.ByteOutput#write(byte[], int, int)
   */
  @Override
  public void write(byte[] bytes, int offset, int length) {
    buffer.write(bytes, offset, length);
  }

  /* (non-Javadoc)
   * @see net.rim.utility.buffer.ByteOutput#writeByte(byte)
   */
  @Override
  public void writeByte(byte b) {
    buffer.write(b);
  }

  /**
   * @see java.io.ByteArrayOutputStream#size()
   */
  public int size() {
    return buffer.size();
  }
  

  /**
   * Returns the internal array, which may be longer than {@link #size()}.
   */
  public byte[] array() {
    // This is the live backing array, not a copy; bytes past size() hold no data.
    return buffer.array();
  }
  
  /**
   * @see java.io.ByteArrayOutputStream#toByteArray()
   */
  public byte[] asByteArray() {
    return buffer.toByteArray();
  }


  /**
   * Returns a {@link ByteView} based on this buffer.
   * Changes to this buffer may affect the view.
   */
  public ByteView toView() {
    return buffer.createView();
  }

  /**
   * Returns a {@link ByteBufferReader} containing the current contents of this buffer.
   * Unless {@code copy} is specified as {@code true}, 
   * the {@link ByteBufferReader} may be affected by subsequent changes to this buffer.
   * @param copy If {@code true}, an independent copy of the buffer is created
   */
  public ByteBufferReader toBlock(boolean copy) {
    return buildBlock(copy);
  }
  
  /**
   * Returns a {@link InputStream} based on the contents of this buffer.
   * Unless {@code copy} is specified as {@code true}, 
   * the {@link InputStream} may be affected by subsequent changes to this buffer.
   * @param copy If {@code true}, an independent copy of the buffer is created
   */
  public InputStream toInputStream(boolean copy) {
    return buildBlock(copy).asInputStream();
  }
  
  @Override
  public OutputStream asOutputStream() {
    // Writes to the returned stream go into the same storage as write().
    return buffer;
  }

  /**
   * @see java.io.ByteArrayOutputStream#reset()
   */
  public void clear() {
    // The array is kept and only the count is reset, so blocks made earlier with copy false will
    // see later bytes written over theirs.
    buffer.reset();
  }
  
  
  private ByteBufferReader buildBlock(boolean copy) {
    // With copy false, the reader wraps the live array: writes within capacity change its bytes,
    // while growth leaves it on the old array. Example: size 5 gives a reader over bytes 0 to 4.
    return copy ? Buffers.wrap(Arrays.copyOf(buffer.array(), buffer.size())) : Buffers.wrapRange(buffer.array(), 0, buffer.size());
  }

  @Override
  public String toString() {
    return buffer.toString();
  }

}
