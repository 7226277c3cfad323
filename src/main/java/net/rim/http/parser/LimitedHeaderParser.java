/*
 * Parses header lines byte by byte like HeaderLineParser but enforces bounds. A name may hold at
 * most 512 characters, a value at most 4096, and the message at most 512 headers; breaking any
 * bound leads to ErrorState. It also accepts tab, skips line feeds inside the value and hands over
 * to LimitedHeaderLineEndParser after the carriage return. The last byte read in each call is
 * carried over to the next call.
 */
package net.rim.http.parser;

import java.nio.ByteBuffer;

import net.rim.transport.http.HttpMessage;

/**
 * This class parses an HTTP message header line and stores it in the HTTP message.
 * It limits the length of the header name, the length of the header value and the number of headers.
 */
public class LimitedHeaderParser implements ParserState
{
  /**
   * Lengths are checked before appending, so a name may reach exactly 512 characters and the 513th
   * byte fails.
   */
  private static int MAX_NAME_LENGTH = 512;
  private static int MAX_VALUE_LENGTH = 4096;
  /**
   * Checked against the headers already stored when a line ends: with 512 present, the next
   * complete line fails instead of being added.
   */
  private static int MAX_HEADERS_SIZE = 512;

  private StringBuffer name;
  private StringBuffer value;
  private HeaderState state;
  private int lastByte;
  private HttpMessage message;

  /**
   * Constructor.
   * @param message The HTTP message that we are building.
   * @param lastByte The first byte to process.
   */
  public LimitedHeaderParser(HttpMessage message, int lastByte)
  {
    this.message = message;

    name = new StringBuffer();
    value = new StringBuffer();
    this.lastByte = lastByte;
    state = HeaderState.HEADER_NAME;
  }
  
  @Override
  public ParserState parse(ByteBuffer buffer)
  {
    int b = lastByte;
    do
    {
      if (b == ParserState.CR)
      {
        if (message.getHeaderCount() >= MAX_HEADERS_SIZE) {
           return new ErrorState(this, b);
        }

        String f = name.toString().trim();
        String v = value.toString().trim();

        // A header line needs a name.
        if (f.length() == 0)
        {
          return new ErrorState(this, b);
        }

        message.addHeader(f, v);
        return new LimitedHeaderLineEndParser(message);
      }

      // Only the first colon ends the name; later colons become part of the value.
      if (b == ParserState.COLON && state == HeaderState.HEADER_NAME)
      {
        state = HeaderState.HEADER_VALUE;
      }
      else if ((b >= ParserState.SPACE && b != ParserState.DEL) || b < 0 || b == '\t')
      {
        // Bytes from 0x80 up arrive negative from ByteBuffer.get and are masked with 0xFF back to
        // 128 to 255 before being stored as chars.
        if (state == HeaderState.HEADER_NAME)
        {
          if (name.length() >= MAX_NAME_LENGTH) {
             return new ErrorState(this, b);
          }
          name.append((char) (b & 0xFF));
        }
        else if (state == HeaderState.HEADER_VALUE)
        {
          if (value.length() >= MAX_VALUE_LENGTH) {
             return new ErrorState(this, b);
          }
          value.append((char) (b & 0xFF));
        }
        else
        {
          return new ErrorState(this, b);
        }
      }
      // A line feed inside a header value is skipped.
      else if (b != ParserState.LF || state != HeaderState.HEADER_VALUE)
      {
        // Reached for control bytes other than tab, for DEL, and for a line feed while still in
        // the name.
        return new ErrorState(this, b);
      }

      // The last byte read is kept for the next call.
      b = buffer.get();
    }
    while (buffer.remaining() != 0);
    // This byte has not been examined yet; it becomes the first byte processed on the next call.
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
