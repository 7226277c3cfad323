/*
 * Exception carrying only a message, which it passes to its superclass.
 */
package torbeto.mirrim.database;

import net.rim.protocol.iplayer.yvxzw;

public class ProtocolLinkException extends yvxzw
{
  public ProtocolLinkException(String message)
  {
    super(message);
  }
}
