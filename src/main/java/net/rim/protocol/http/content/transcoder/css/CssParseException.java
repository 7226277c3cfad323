/*
 * Checked exception that only forwards a message string to Exception.
 */
package net.rim.protocol.http.content.transcoder.css;

public class CssParseException extends Exception {
  public CssParseException(String message) {
    super(message);
  }
}
