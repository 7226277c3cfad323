/*
 * Service exception for push errors, always with an empty detail message.
 */
package net.rim.web.server.service.push;

public class PushEmptyException extends net.rim.shared.service.ServiceException
{
  public PushEmptyException()
  {
    super("");
  }
}
