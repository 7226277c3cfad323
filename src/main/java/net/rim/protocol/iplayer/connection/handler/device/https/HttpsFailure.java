/*
 * Trust exception that wraps the underlying cause passed to its only constructor.
 */
package net.rim.protocol.iplayer.connection.handler.device.https;

import net.rim.security.trust.TrustException;

public class HttpsFailure extends TrustException {
  public HttpsFailure( Throwable cause ) {
    super( cause );
  }
}
