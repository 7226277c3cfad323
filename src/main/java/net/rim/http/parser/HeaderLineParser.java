/*
 * Parses one header line byte by byte, collecting the name up to the first colon and the value
 * after it. On a carriage return it trims both, adds them to the message and hands over to
 * HeaderLineEndParser. Bytes may arrive across several parse calls; the byte read last in each
 * call is carried over and processed first on the next call.
 */
package net.rim.http.parser;

import java.nio.ByteBuffer;

import net.rim.transport.http.HttpMessage;

/**
 * This class parses a header field and its value and stores them in the HTTP message.
 */
public class HeaderLineParser implements ParserState
{
  private static final int STATE_NAME = 0;
  private static final int STATE_VALUE = 1;

  private StringBuffer name;
  private StringBuffer value;
  private int state;
  private int lastByte;
  private HttpMessage message;
  
  /**
   * lastByte is the first byte of the line, already taken from the buffer by the previous state.
   */
  public HeaderLineParser(HttpMessage message, int lastByte)
  {
    this.message = message;

    name = new StringBuffer();
    value = new StringBuffer();
    this.lastByte = lastByte;
    state = STATE_NAME;
  }

  @Override
  public ParserState parse(ByteBuffer buffer)
  {
    // The carried byte is examined before anything new is read; the final byte taken from the
    // buffer is not examined in this call but saved in lastByte.
    int b = lastByte;
    do
    {
      if (b == ParserState.CR)
      {
        String f = name.toString().trim();
        String v = value.toString().trim();

        // A header line needs a name.
        if (f.length() == 0)
        {
          // Example: the line ": value" trims to an empty name and fails here.
          return new ErrorState(this, b);
        }

        message.addHeader(f, v);
        return new HeaderLineEndParser(message);
      }

      // Only the first colon switches to the value; later colons are appended to the value.
      if (b == ParserState.COLON && state == STATE_NAME)
      {
        state = STATE_VALUE;
      }
      else if ((b >= ParserState.SPACE && b != ParserState.DEL) || b < 0)
      {
        // Accepted bytes are printable ASCII other than DEL, plus 0x80 to 0xFF, which
        // ByteBuffer.get returns as negative values and which are masked back to 128 to 255 before
        // becoming chars. Tab and line feed are rejected.
        if (state == STATE_NAME)
        {
          name.append((char) (b & 0xFF));
        }
        else if (state == STATE_VALUE)
        {
          value.append((char) (b & 0xFF));
        }
        else
        {
          return new ErrorState(this, b);
        }
      }
      else
      {
        return new ErrorState(this, b);
      }

      // The last byte read is kept for the next call.
      b = buffer.get();
    }
    while (buffer.remaining() != 0);
    lastByte = b;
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
