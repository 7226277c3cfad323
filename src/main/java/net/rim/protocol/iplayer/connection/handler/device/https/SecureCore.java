package net.rim.protocol.iplayer.connection.handler.device.https;

import net.rim.protocol.iplayer.connection.handler.device.http.Core;

/**
 * This class represents a HTTPS handler.
 *
 * This class is an HTTP handler (inheriting directly from
 * {@link net.rim.protocol.iplayer.connection.handler.device.http.Core}) except
 * its request for HTTPS support is set to true in its constructor.
 */
public class SecureCore extends Core
{
  /**
   * Constructs a new SecureCore with HTTPS support.
   */
  public SecureCore()
  {
      // "secure" is inherited from Core; setting it here is the only difference from the plain
      // HTTP handler.
      secure = true;
  }
}
