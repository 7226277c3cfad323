/*
 * Device HTTP handler built from a text argument; both constructors leave the inherited secure
 * flag set to true, whatever secure value reaches super.
 */
package net.rim.protocol.iplayer.connection.handler.device.https;

import net.rim.protocol.iplayer.connection.handler.device.http.HttpDeviceHandler;

public class HttpsRequestException extends HttpDeviceHandler {
  public HttpsRequestException( String text ) {
    super( text );
    secure = true;
  }

  public HttpsRequestException( String text , boolean secure ) {
  	super( text, secure );
    this.secure = true;
  }
}
