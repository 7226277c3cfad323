/*
 * An IOException that carries the name of a character encoding, readable through getEncoding.
 */
package net.rim.protocol.http.content.transcoder.vnd.wap.wml;

import java.io.IOException;

class WmlEncodingException extends IOException
{
  String encoding;

  WmlEncodingException(String encoding)
  {
    this.encoding = encoding;
  }

  String getEncoding()
  {
    return encoding;
  }
}
