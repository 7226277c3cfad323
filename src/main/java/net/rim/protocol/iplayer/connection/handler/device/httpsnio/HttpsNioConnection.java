/*
 * NIO HTTP channel whose constructor enables the parent's HTTP handler right after superclass
 * construction.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpsnio;

import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;

public class HttpsNioConnection extends HttpNioChannel {

  public HttpsNioConnection() {
    super();
    getHttpHandler().setEnabled(true);
  }

}
