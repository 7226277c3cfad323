/*
 * Contract for a markup handler: parse takes a ParseHandler and a Reader and may throw
 * TranscodeException or IOException, the text callbacks take a char array with a start offset and
 * length, and getResult returns an untyped Object.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.io.IOException;
import java.io.Reader;

public interface MarkupHandler {

  public abstract void characters(char[] c, int start, int length);
  public abstract void ignorableWhitespace(char[] c, int start, int length);
  public abstract void processText(char[] ach, int start, int length);
  public abstract void finish() throws IOException;
  public abstract void parse(ParseHandler handler, Reader r) throws TranscodeException, IOException;
  public abstract Object getResult();
  public abstract void comment(char[] chars);
  public abstract void reset();
  public abstract void processingInstruction(char[] chars);

}
