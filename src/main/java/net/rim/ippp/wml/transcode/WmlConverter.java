/*
 * Converts textual WML to binary by pulling elements from an EntityDecoder wrapped around a
 * WmlTokenizer, passing each to a WbxmlEncoder and calling finish once input ends.
 */
package net.rim.ippp.wml.transcode;

import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public final class WmlConverter {

  public WmlConverter(InputStreamReader reader, DataOutput output,
                      URL base_url, String charset, boolean isLatin1,
                      boolean strictPubIDs) {
    this.parser  = new EntityDecoder(new WmlTokenizer(reader));
    this.writer  = new WbxmlEncoder(output, charset, isLatin1, strictPubIDs);
    this.baseUrl = base_url;
  }


  public void convert() throws IOException {
    try {
      while (true) {
        writer.encodeElement(parser.nextElement());
      }
    } catch (EOFException e) { }
    writer.finish();
  }

  private EntityDecoder parser;
  private WbxmlEncoder  writer;
  private URL     baseUrl;

}
