/*
 * Streams a response's serialized bytes into caller-supplied buffers over as many parse calls as
 * needed. It remembers its position in offset and returns MessageSentState once every byte is out.
 */
package net.rim.http.parser;

import java.nio.ByteBuffer;

import net.rim.transport.http.HttpMessage;
import net.rim.transport.http.HttpResponse;

/**
 * This class writes the bytes of an HTTP message into a ByteBuffer.
 */
public class RawBytesWriter implements ParserState
{
  private byte[] bytes;
  private HttpMessage message;
  private int offset;
  private int length;

  // Constructor.
  // @param message The HTTP message that we are writing.
  public RawBytesWriter(HttpResponse message)
  {
    // Serialization happens once, at construction; parse only copies from the array.
    this.bytes = message.toByteArray();
    this.message = message;
    offset = 0;
    length = bytes.length;
  }
  // Parse method.
  // @param buffer The buffer to which we are writing.
  @Override
  public ParserState parse(ByteBuffer buffer)
  {
    // Fail if the message is longer than allowed.
    if (message.getMaxLength() != null && length > message.getMaxLength().intValue())
    {
      // Since length never changes, an oversized response fails on the first call, before any byte
      // is written.
      return new ErrorState(this);
    }

    // Write to buffer.
    while (buffer.remaining() != 0 && offset < length)
    {
      // Copies until the buffer is full or the message is exhausted; with 100 bytes left and 30
      // free, 30 are written and offset advances by 30.
      buffer.put(bytes[offset]);
      offset++;
    }

    // If we have written the whole message then return done state.
    if (offset == length)
    {
      return MessageSentState.getInstance();
    }

    // Part of the message is still pending; the caller must call parse again with a buffer that
    // has room.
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
