package net.rim.utility.buffer;

import java.io.DataInputStream;

/**
 * This uses the wrapped {@link ByteBufferReader} for reading data.
 * The given {@link ByteBufferReader} can be retrieved by calling {@link #getSource()}.
 * @see ByteBufferReader#asInputStream()
 */
public class DataBufferInputStream extends DataInputStream implements ByteViewSupplier {

  private final ByteBufferReader source;

  public DataBufferInputStream(ByteBufferReader in) {
    // Reads go through in.asInputStream(); the reader itself is kept for asView and getSource.
    super(in.asInputStream());
    this.source = in;
  }

  /**
   * Equivalent to {@code DataBufferInputStream(view.array(), view.offset(), view.length())}
   */
  public DataBufferInputStream(ByteView view) {
    this(view.array(), view.offset(), view.length());
  }

  /**
   * Equivalent to {@code DataBufferInputStream(buffer, 0, buffer.length)}
   */
  public DataBufferInputStream(byte[] buffer) {
    this(buffer, 0, buffer.length);
  }

  /**
   * Equivalent to {@code DataBufferInputStream(Buffers.wrapRange(buffer, offset, length))}
   */
  public DataBufferInputStream(byte[] buffer, int offset, int length) {
    this(Buffers.wrapRange(buffer, offset, length));
  }

  /**
   * Calls {@link ByteBufferReader#asView(boolean)}
   */
  @Override
  public ByteView asView(boolean shared) {
    return source.asView(shared);
  }

  public ByteBufferReader getSource() {
    return this.source;
  }
}
