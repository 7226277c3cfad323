/*
 * TransportException subclass; the constructor passes its message unchanged to the superclass.
 */
package torbeto.mirrim.gateway;

public class ProxyException extends TransportException
{
  public ProxyException(String msg)
  {
    super(msg);
  } 
}
