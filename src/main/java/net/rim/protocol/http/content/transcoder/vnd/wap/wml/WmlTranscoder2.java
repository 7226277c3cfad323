package net.rim.protocol.http.content.transcoder.vnd.wap.wml;

import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;

/**
 * This is a WBXML encoder that handles tokenizing and transcoding the body, and
 * encoding all these bytes into the DataOutput.
 */
public final class WmlTranscoder2
{

  private WmlTokenizer tokenizer;
  private WbxmlEncoder writer;
  private java.net.URL baseUrl;

  public WmlTranscoder2(java.io.InputStreamReader in, DataOutput out, java.net.URL base, String subType, boolean xmlLiteral, boolean strictMode)
  {
    tokenizer = new WmlTokenizer(new Tokenizer(in));

    // the encoder object needs to be the output to the DataOutput

    writer = new WbxmlEncoder(out, subType, xmlLiteral, strictMode);

    baseUrl = base;
  }

  public void transcode() throws IOException
  {
    try
    {
      // The loop has no exit condition. End of input is signalled only by EOFException from
      // nextToken, which is swallowed. Any other IOException propagates and skips the flush below.
      for (;;)
      {
        // Get a logical token from the parser, where 'logical token' is
        // defined as either a tag or a single block of decoded text.
        // Write this token to the output stream.
        writer.writeElement(tokenizer.nextToken());
      }
    } catch (EOFException e)
    {
    }

    // Reached only after EOFException ends the loop.
    writer.flush();
  }

}
