/*
 * Writes go straight to the wrapped stream, with an optional byte budget checked before each
 * write; an IOException is rethrown as the unchecked BufferException.
 */
package net.rim.utility.buffer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.BufferOverflowException;

/**
 * Simple write-only implementation of sink buffer that writes data to the underlying output stream.
 */
public class OutputStreamSink extends AbstractByteBuffer {

  private final OutputStream out;
  /**
   * Bytes still allowed; a negative value means no budget, which remaining reports as
   * Integer.MAX_VALUE.
   */
  private int limit;

  public OutputStreamSink(OutputStream out) {
    this(out, -1);
  }

  public OutputStreamSink(OutputStream out, int limit) {
    this.out = out;
    this.limit = limit;
  }

  @Override
  public int remaining() {
    return limit < 0 ? Integer.MAX_VALUE : limit;
  }

  @Override
  public void write(byte[] data, int off, int len) {
    if(limit>=0 && limit<len) {
      throw new BufferOverflowException();
    }
    try {
      out.write(data, off, len);
      // With limit 10, a write of 4 leaves 6; a write over the budget was rejected before the
      // stream was touched.
      if(limit>0) {
        limit-=len;
      }
    }
    catch (IOException e) {
      throw new BufferException(e);
    }
  }

  @Override
  public void writeByte(byte next) {
    if(limit>=0 && limit<1) {
      throw new BufferOverflowException();
    }
    try {
      out.write(next);
      if(limit>0) {
        limit--;
      }
    }
    catch (IOException e) {
      throw new BufferException(e);
    }
  }
}
