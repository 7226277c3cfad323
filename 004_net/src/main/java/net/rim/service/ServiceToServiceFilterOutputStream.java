/*
 * Abstract sending side of a service-to-service filter stream, mirroring the input side. The
 * create method looks up the output-direction class for the service, peer and stream number, then
 * records the calling service as source and the peer as destination. Subclasses implement
 * writePacket over the piped output stream the factory attached.
 */
package net.rim.service;

import java.io.IOException;

import net.rim.service.logging.ResourceMessages;

public abstract class ServiceToServiceFilterOutputStream extends ServiceToServiceFilterStream
{
  private String destinationServiceId;
  private ServiceToServicePipedOutputStream pipedOutputStream;
  private String sourceServiceId;

  /**
   * Unlike the input side, a result that is not an output filter stream ends in a throw rather
   * than a null return; the peer id must be a String because it is cast when stored.
   */
  public static ServiceToServiceFilterOutputStream create(Service service, Object peerServiceId, int streamNumber)
    throws Throwable
  {
    ServiceToServiceFilterStream stream = ServiceToServiceFilterStream.createStream(service, peerServiceId, false, streamNumber);
    if ((stream instanceof ServiceToServiceFilterOutputStream))
    {
      ((ServiceToServiceFilterOutputStream)stream).setDestinationServiceId((String)peerServiceId);
      ((ServiceToServiceFilterOutputStream)stream).setSourceServiceId(service.getServiceID());
      return (ServiceToServiceFilterOutputStream)stream;
    }
    throw new Throwable(" " + ResourceMessages.getMessage("CLASS_NOT_INSTANCEOF_1") + " " + stream.getClass() + " " + ResourceMessages.getMessage("CLASS_NOT_INSTANCEOF_2") + " ServiceToServiceFilterOutputStream");
  }

  public String getDestinationServiceId() {
    return this.destinationServiceId;
  }

  public ServiceToServicePipedOutputStream getServiceToServicePipedOutputStream() {
    return this.pipedOutputStream;
  }

  public String getSourceServiceId() {
    return this.sourceServiceId;
  }

  public void setDestinationServiceId(String serviceId) {
    this.destinationServiceId = serviceId;
  }

  public void setServiceToServicePipedOutputStream(ServiceToServicePipedOutputStream pipedOutputStream) {
    this.pipedOutputStream = pipedOutputStream;
  }

  public void setSourceServiceId(String serviceId) {
    this.sourceServiceId = serviceId;
  }

  public abstract void writePacket(Object packet)
    throws IOException;
}
