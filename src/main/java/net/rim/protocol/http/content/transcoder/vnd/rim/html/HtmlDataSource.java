/*
 * Serves as a browser data source that, instead of returning fetched content, records http and
 * https URLs with the transcoder as images. canProvideData accepts only request types 2 through 5
 * with those schemes; fetch registers the URL through addImage, unless tracking-pixel bypass is on
 * and the URL is dynamic, then signals completion with null data.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.io.InputStream;

import javax.microedition.io.InputConnection;

import net.rim.device.apps.internal.browser.mango.api.DataSource;
import net.rim.device.apps.internal.browser.mango.api.DataSourceCallback;
import net.rim.device.apps.internal.browser.mango.api.FetchRequest;

public class HtmlDataSource implements DataSource {
  private RhtmlTranscoder encoder;
  
  public HtmlDataSource(RhtmlTranscoder encoder) {
    this.encoder = encoder;
  }
  
  public boolean canProvideData(String url, FetchRequest info) {
    int requestType = info.getRequestType();
    final boolean canFetch;
    switch (requestType) {
      case 2:
      case 3:
      case 4:
      case 5:
        canFetch = true;
        break;
      default:
        canFetch = false;
    }
    return canFetch && (url.startsWith("http:") || url.startsWith("https:"));
  }

  public void fetch(String url, FetchRequest info, DataSourceCallback callback) {
    try {
      if(!YKHtmlTranscoder.bypassTrackingPixels || !YKHtmlTranscoder.isDynamicUrl(url)){
        encoder.addImage(url);            
      }
      // Also called on the exception path, so the caller gets an answer either way.
      callback.dataReady(null, null); // the data itself is not returned here
    } catch (Exception e) {
      // ignore the error
      callback.dataReady(null, null);
    }
  }

  public void abort(DataSourceCallback callback) {
  }

  public void shutdown(InputConnection inputConnection, InputStream is) {
  }

}
