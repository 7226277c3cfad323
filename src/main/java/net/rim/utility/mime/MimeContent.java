/*
 * Pairs a MIME type string with its content bytes; the array reference is stored and handed back
 * as given, and both fields can be replaced.
 */
package net.rim.utility.mime;

public class MimeContent {
  private String mimeType;
  private byte[] content;

  public MimeContent(String mimeType, byte[] content) {
    this.mimeType = mimeType;
    this.content = content;
  }

  public byte[] getContent() {
    return content;
  }

  public void setContent(byte[] content) {
    this.content = content;
  }

  public String getMimeType() {
    return mimeType;
  }

  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }

}
