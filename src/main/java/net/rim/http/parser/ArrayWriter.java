/*
 * Streams a request's serialized bytes into caller-supplied buffers over as many parse calls as
 * needed. It keeps its position between calls and moves to MessageSentState once every byte has
 * been written.
 */
package net.rim.http.parser;

import java.nio.ByteBuffer;

import net.rim.transport.http.HttpMessage;
import net.rim.transport.http.HttpRequest;

/**
 * This class writes the bytes of an HTTP request into a ByteBuffer.
 */
public class ArrayWriter implements ParserState
{
  private byte[] bytes;
  private HttpMessage message;
  /**
   * Index of the next byte to copy, running from 0 up to length.
   */
  private int offset;
  private int length;

  /**
   * Constructor.
   * @param message The HTTP request that we are writing.
   */
  public ArrayWriter(HttpRequest message)
  {
    // The request is serialized once, here; parse only copies from this array.
    this.bytes = message.toByteArray();
    this.message = message;
    offset = 0;
    length = bytes.length;
  }

  /**
   * Example: a 10-byte request with 4 bytes of buffer space writes 4 bytes and returns this, and
   * later calls continue from offset 4. A zero-length request returns MessageSentState on the
   * first call.
   */
  @Override
  public ParserState parse(ByteBuffer buffer)
  {
    // Fail if the message is longer than allowed.
    if (message.getMaxLength() != null && (length > message.getMaxLength().intValue()))
    {
      // Since length never changes, an oversized request fails on the first call, before any byte
      // is written.
      return new ErrorState(this);
    }

    // Write to buffer.
    while (buffer.remaining() != 0 && offset < length)
    {
      buffer.put(bytes[offset]);
      offset++;
    }

    // If we have written the whole message then return done state.
    if (offset == length)
    {
      return MessageSentState.getInstance();
    }

    return this;
  }
  @Override
  public boolean needsMore()
  {
    return false;
  }

  @Override
  public boolean isAccepting()
  {
    return false;
  }

  @Override
  public boolean isFailed()
  {
    return false;
  }


}
