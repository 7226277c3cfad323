/*
 * Exception type carrying a message, handed straight to TransportException.
 */
package torbeto.mirrim.gateway;

/**
 * DecodeException.
*/
public class DecodeException extends TransportException
{
  public DecodeException(String message) {
    super(message);
  }  
}
