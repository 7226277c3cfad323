/*
 * Single callback, dataConversionComplete, which an implementer may fail with an IOException.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.io.IOException;

public interface MarkupListener {
  
    void dataConversionComplete() throws IOException;  
  
}
