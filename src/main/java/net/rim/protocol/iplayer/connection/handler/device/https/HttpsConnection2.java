/*
 * Device HTTP handler that differs from its parent only by setting the secure flag in its
 * constructor.
 */
package net.rim.protocol.iplayer.connection.handler.device.https;

import net.rim.protocol.iplayer.connection.handler.device.http.DeviceHttpHandler;

public class HttpsConnection2 extends DeviceHttpHandler {
  public HttpsConnection2() {
    secure = true;
  }
}
