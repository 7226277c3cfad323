package net.rim.ippp.html.parser;

import java.io.IOException;
import java.io.Reader;

/**
 * Receives tag, text, whitespace and comment events as char arrays.
 */
public abstract interface TranscodeHandler
{
  /**
   * Failures arrive as TranscodeException, which carries only a reason string, or as IOException.
   */
  public abstract void parse(TranscodeContext paramTranscodeContext, Reader paramReader, boolean paramBoolean)
    throws TranscodeException, IOException;
  
  public abstract Object getResult();
  
  public abstract void startTag(char[] paramArrayOfChar);
  
  public abstract void endTag(char[] paramArrayOfChar);
  
  public abstract void characters(char[] paramArrayOfChar, int paramInt1, int paramInt2);
  
  public abstract void ignorableWhitespace(char[] paramArrayOfChar, int paramInt1, int paramInt2);
  
  public abstract void comment(char[] paramArrayOfChar, int paramInt1, int paramInt2);
  
  public abstract void finish()
    throws IOException;
  
  public abstract void reset();
}
