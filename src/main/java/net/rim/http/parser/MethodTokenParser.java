/*
 * Reads the request method token up to the first space, checks it with HttpMethod.fromName and
 * isSupported, stores it on the request and hands over to RequestTargetParser. The token
 * accumulates in tokenBuffer across calls, so a method split over several buffers is still
 * recognized. The state returns itself whenever the buffer runs dry.
 */
package net.rim.http.parser;

import java.nio.ByteBuffer;

import net.rim.transport.http.HttpMethod;
import net.rim.transport.http.HttpRequest;

/*
 * This class parses the first token of a HTTP request line: the method token.
 */
public class MethodTokenParser implements ParserState
{
  private static final int MAX_METHOD_LENGTH = 32;
  private HttpRequest request;
  private StringBuffer tokenBuffer = new StringBuffer();

  public MethodTokenParser(HttpRequest request)
  {
    this.request = request;
  }
  @Override
  public ParserState parse(ByteBuffer buffer)
  {
     while (true)
     {
        if (buffer.remaining() != 0)
        {
           byte parseOutput = buffer.get();
           // The length test runs before the space test, so a 32-character token already fails
           // when its terminating space arrives; the longest accepted method has 31 characters.
           if (tokenBuffer.length() >= MAX_METHOD_LENGTH)
           {
              return new ErrorState(this, parseOutput);
           }
           if (parseOutput == ParserState.SPACE)
           {
              HttpMethod method = HttpMethod.fromName(tokenBuffer.toString());
              if (method == null || !method.isSupported())
              {
                 return new ErrorState(this, parseOutput);
              }
              else
              {
                 request.setMethod(method);
                 return new RequestTargetParser(request);
              }
           }
           else if (parseOutput <= ParserState.SPACE)
           {
              // ByteBuffer.get yields signed bytes, so besides control bytes this also rejects
              // every byte from 0x80 up.
              return new ErrorState(this, parseOutput);
           }
           else
           {
              tokenBuffer.append((char) parseOutput);
           }
        }
        else
        {
           return this;
        }
     }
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
