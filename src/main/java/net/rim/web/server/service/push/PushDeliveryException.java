/*
 * Service exception whose message is always the resource text under
 * PUSH_DELIVERY_METHOD_NOT_POSSIBLE.
 */
package net.rim.web.server.service.push;

public class PushDeliveryException extends net.rim.shared.service.ServiceException
{
  public PushDeliveryException()
  {
   super( net.rim.shared.SharedLogger.getResource( "PUSH_DELIVERY_METHOD_NOT_POSSIBLE" ) );
  }
}
