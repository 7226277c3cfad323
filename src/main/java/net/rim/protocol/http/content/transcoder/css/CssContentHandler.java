/*
 * Callbacks for reporting import URIs and property names, taking raw bytes, and looking up tokens
 * by index.
 */
package net.rim.protocol.http.content.transcoder.css;

public interface CssContentHandler {
  int INITIAL_LENGTH = 0x0b;
  int MAX_LENGTH = 0x0b;
  void onImportUri(String s);
  void appendBytes(byte[] abyte0);
  void onPropertyName(String s);
  String getCurrentText();
  int getTokenLength(int i);
  int getCodeAt(int i);
  CssToken getTokenAt(int i);
  String getTokenName(int i);
}
