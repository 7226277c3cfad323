/*
 * Holds a primary and a secondary ServiceToServiceFilterOutputStream, each with a plain getter and
 * setter, and inherits from ProxyDefaults. Both fields stay null until set, and the setters accept
 * null.
 */
package torbeto.mirrim.gateway;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class ServiceStreamPair extends ProxyDefaults
{
  private ServiceToServiceFilterOutputStream primaryStream;
  private ServiceToServiceFilterOutputStream secondaryStream;
  
  public ServiceToServiceFilterOutputStream getPrimaryStream() { return primaryStream; }
  public ServiceToServiceFilterOutputStream getSecondaryStream() { return secondaryStream; }

  public void setPrimaryStream(ServiceToServiceFilterOutputStream stream)  { primaryStream = stream; }
  public void setSecondaryStream(ServiceToServiceFilterOutputStream stream)  { secondaryStream = stream; }
}
