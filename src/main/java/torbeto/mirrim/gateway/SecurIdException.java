/*
 * TransportException whose no-argument constructor always supplies the same fixed message.
 */
package torbeto.mirrim.gateway;

/**
 * Thrown when SecurID authentication is required.
 */
public class SecurIdException extends TransportException
{
  /**
   * Constructor
   */
  public SecurIdException()
  {
    super("SecurID authentication required");
  }
}
