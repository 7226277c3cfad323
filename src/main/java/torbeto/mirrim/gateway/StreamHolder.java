/*
 * Adds one output stream field to BaseMarker through plain accessors; it is null until setStream
 * is called.
 */
package torbeto.mirrim.gateway;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class StreamHolder extends BaseMarker
{
  private ServiceToServiceFilterOutputStream stream;

  public ServiceToServiceFilterOutputStream getStream()
  {
    return this.stream;
  }

  public void setStream(ServiceToServiceFilterOutputStream stream)
  {
    this.stream = stream;
  }
}
