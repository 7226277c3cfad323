/*
 * Passes an HTTP fetch result back to a browser data-source callback while tracking the fetch in
 * its owner's pending list. The constructor adds the URI to that list under the owner's lock;
 * resultReady wraps the response text as an input connection, hands it to the callback, and
 * finally removes the URI and wakes every thread waiting on the owner.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.io.InputStream;

import javax.microedition.io.InputConnection;

import net.rim.device.apps.internal.browser.mango.api.DataSourceCallback;
import net.rim.protocol.http.content.transcoder.utility.HttpFetcher;

class UrlLoadResultHandler implements HttpFetcher.UrlLoaderCallback {
  String _uri;
  DataSourceCallback callback;
  final FetchTracker owner;

  UrlLoadResultHandler(FetchTracker owner, String uri, DataSourceCallback callback) {
    this.owner = owner;
    _uri = uri;
    this.callback = callback;

    synchronized (owner) {
      owner._pendingFetches.addElement(_uri);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see net.rim.protocol.http.content.transcoder.utility.HttpFetcher$UrlLoaderCallback#resultReady(java.lang.Object[])
   */
  public void resultReady(Object[] results) {
    try {
      InputConnection inputConnection = null;
      InputStream is = null;
      // Only a four-element result with a non-null third entry yields data; otherwise the callback
      // receives nulls.
      if (results != null && results.length == 4) {
        if (results[2] != null) {
          String responseString = (String) results[2];
          inputConnection = new ByteArrayInputConnection(responseString.getBytes());
          is = inputConnection.openInputStream();
        }
      }

      callback.dataReady(inputConnection, is);

    } catch (Throwable t) {

      // Unexpected error -- ignored, the fetch is still marked as finished below
    } finally {

      // Notify any threads waiting for a fetch to complete
      synchronized (owner) {
        owner._pendingFetches.removeElement(_uri);
        owner.notifyAll();
      }

    }
  }
}
