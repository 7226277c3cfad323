/*
 * Service exception whose no-argument form takes its message from the resource text under
 * INVALID_PUSH_ID.
 */
package net.rim.web.server.service.push;

public class PushInvalidIdException extends net.rim.shared.service.ServiceException
{
  public PushInvalidIdException()
  {
   this( net.rim.shared.SharedLogger.getResource( "INVALID_PUSH_ID" ) );
  }
  
  public PushInvalidIdException( final String msg )
  {
   super( msg );
  }
}
