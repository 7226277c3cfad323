/*
 * Protocol exception for this service that only passes its message up.
 */
package net.rim.ippp.udp.error;

import net.rim.ippp.proxy.core.bridge.errors.ProtocolException;

public class ProtocolError extends ProtocolException
{

  public ProtocolError(String message)
  {
    super(message);
  }
}
