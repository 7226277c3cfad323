/*
 * Defines a single callback method signalling that some work has finished.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

public interface CompletionListener {
  public void notifyDone();
}
