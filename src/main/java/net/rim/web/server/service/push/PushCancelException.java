/*
 * Service exception whose no-argument form takes its message from the resource text under
 * CANCELLATION_NOT_POSSIBLE.
 */
package net.rim.web.server.service.push;

public class PushCancelException extends net.rim.shared.service.ServiceException
{
  public PushCancelException()
  {
    this( net.rim.shared.SharedLogger.getResource( "CANCELLATION_NOT_POSSIBLE" ) );
  }

  public PushCancelException( final String msg )
  {
    super( msg );
  }
}
