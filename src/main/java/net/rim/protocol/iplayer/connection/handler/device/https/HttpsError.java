/*
 * Trust exception with an optional message and no state or behavior of its own.
 */
package net.rim.protocol.iplayer.connection.handler.device.https;

import net.rim.security.trust.TrustException;

public class HttpsError extends TrustException {
  public HttpsError() {
    super();
  }

  public HttpsError( String message ) {
    super( message );
  }
}
