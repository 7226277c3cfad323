/*
 * Accepts http and https URLs for request types 2 to 5. Instead of loading them, it queues each
 * one on the transcoder as an image, skipping URLs that isDynamicUrl matches when
 * bypassTrackingPixels is set. Every fetch answers the callback with null data, even when queueing
 * throws, and abort and shutdown do nothing.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.io.InputStream;

import javax.microedition.io.InputConnection;

import net.rim.device.apps.internal.browser.mango.api.DataSource;
import net.rim.device.apps.internal.browser.mango.api.DataSourceCallback;
import net.rim.device.apps.internal.browser.mango.api.FetchRequest;

/**
 * Hands http and https URLs to the transcoder instead of fetching them
 * and always reports that no data is available.
 */
public class TranscoderDataSource implements DataSource {
  private AbstractHtmlContentHandler transcoder;

  public TranscoderDataSource(AbstractHtmlContentHandler transcoder) {
    this.transcoder = transcoder;
  }

  public boolean canProvideData(String url, FetchRequest request) {
    int requestType = request.getRequestType();
    if (requestType == 2 || requestType == 3 ||
        requestType == 4 || requestType == 5) {
      if (url.startsWith("http:") || url.startsWith("https:")) {
        return true;
      } 
    } 
    return false;
  }

  public void fetch(String url, FetchRequest request, DataSourceCallback callback) {
      try {
        if (!YKHtmlTranscoder.bypassTrackingPixels || !YKHtmlTranscoder.isDynamicUrl(url)) {
          transcoder.queueImage(url);
        }
        // Both paths call dataReady with nulls, so the callback is answered once either way.
        callback.dataReady(null, null);
      } catch (Exception e) {
        callback.dataReady(null, null);
      }
  }

  public void abort(DataSourceCallback callback) {
  }

  public void shutdown(InputConnection ic, InputStream is) {

  }

}
