/*
 * Trust exception with no message, state or behavior of its own.
 */
package net.rim.protocol.iplayer.connection.handler.device.https;

import net.rim.security.trust.TrustException;

public class HttpsWarning extends TrustException {

  public HttpsWarning() {
    super();
  }

}
