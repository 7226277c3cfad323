/*
 * Declares a transcoding contract. parse reads from a Reader under a TranscodeContext and may
 * throw TranscodeException or IOException. The char callbacks take a start offset and a length,
 * unlike EntityDecoder.decode, which takes an end index.
 */
package net.rim.ippp.html.parser;

import java.io.IOException;
import java.io.Reader;

public abstract interface TranscodeHandler
{
  public abstract void parse(TranscodeContext context, Reader reader, boolean paramBoolean)
    throws TranscodeException, IOException;
  
  public abstract Object getResult();
  
  public abstract void startTag(char[] tag);
  
  public abstract void endTag(char[] tag);
  
  public abstract void characters(char[] chars, int start, int length);
  
  public abstract void ignorableWhitespace(char[] chars, int start, int length);
  
  public abstract void comment(char[] chars, int start, int length);
  
  public abstract void finish()
    throws IOException;
  
  public abstract void reset();
}
