/*
 * Declares one finish step that can fail with an IOException.
 */
package net.rim.ippp.html.handler.rewrite;

import java.io.IOException;

public interface Finishable {
  public void finish() throws IOException;
}
