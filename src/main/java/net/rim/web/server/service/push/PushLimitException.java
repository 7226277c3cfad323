/*
 * Command exception whose only message is the resource text under PUSH_CONNECTION_LIMIT_EXCEEDED.
 */
package net.rim.web.server.service.push;

public class PushLimitException extends net.rim.shared.command.CommandException 
{
  /**
   * Constructs the object.
   */
  public PushLimitException() 
  {
    super( net.rim.shared.SharedLogger.getResource( "PUSH_CONNECTION_LIMIT_EXCEEDED" ) );
  }
}
