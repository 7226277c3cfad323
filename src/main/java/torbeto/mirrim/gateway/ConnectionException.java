/*
 * Connection-specific transport exception that only passes its message up to TransportException.
 */
package torbeto.mirrim.gateway;

public class ConnectionException extends TransportException
{
  public ConnectionException(String msg)
  {
    super(msg);
  } 
}
