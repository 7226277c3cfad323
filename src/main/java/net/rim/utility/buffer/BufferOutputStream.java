package net.rim.utility.buffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An {@link OutputStream} which forwards every write to a {@link ByteOutput}.
 */
public class BufferOutputStream extends OutputStream {
  
  private final ByteOutput target;
  
  /**
   * Only this wrapper is marked closed; close never touches the target.
   */
  private boolean closed;

  /**
   * Construct with the underlying {@link ByteOutput}
   * @param target
   */
  public BufferOutputStream(ByteOutput target) {
    this.target = target;
  }

  /**
   * Calls {@link ByteOutput#writeByte(byte)}, 
   * with {@code b} cast to a {@code byte}.
   * Fails if {@link #close()} has previously been called.
   * @param b
   */
  @Override
  public void write(int b) throws IOException {
    if (closed) {
      throw new IOException("OutputStream is closed");
    }
    // The cast keeps the low 8 bits, as OutputStream.write(int) specifies.
    target.writeByte((byte) b);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    if (closed) {
      throw new IOException("OutputStream is closed");
    }
    // Arguments are passed to the target unchanged.
    target.write(b, off, len);
  }

  /**
   * Flagged as a closed output stream.
   * Subsequent calls to {@code write} methods will throw an {@link IOException}.
   */
  @Override
  public void close() {
    closed = true;
  }
}
