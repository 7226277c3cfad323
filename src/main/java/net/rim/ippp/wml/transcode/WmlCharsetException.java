/*
 * An IOException carrying a charset name, which the WML transcoder reads in order to retry
 * conversion.
 */
package net.rim.ippp.wml.transcode;

import java.io.IOException;

public class WmlCharsetException extends IOException {

  public WmlCharsetException(String charset) {
    this.charset = charset;
  }

  public String getCharset() {
    return charset;
  }

  public String charset;
}
