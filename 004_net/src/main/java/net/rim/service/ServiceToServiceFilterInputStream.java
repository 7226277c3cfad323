/*
 * Abstract receiving side of a service-to-service filter stream. The create method asks the shared
 * factory for the class registered for this service, peer and stream number in the input
 * direction, then records the peer as source and the calling service as destination. Subclasses
 * supply readPacket and read from the piped input stream the factory attached.
 */
package net.rim.service;

import java.io.IOException;

public abstract class ServiceToServiceFilterInputStream extends ServiceToServiceFilterStream
{
  private ServiceToServicePipedInputStream pipedInputStream;
  private String destinationServiceId;
  private String sourceServiceId;

  /**
   * Returns null when no stream could be built or the registered class is not an input filter
   * stream.
   */
  public static ServiceToServiceFilterInputStream create(Service service, Object peerServiceId, int streamNumber)
  {
    ServiceToServiceFilterStream stream = ServiceToServiceFilterStream.createStream(service, peerServiceId, true, streamNumber);
    if ((stream instanceof ServiceToServiceFilterInputStream))
    {
      ((ServiceToServiceFilterInputStream)stream).setSourceServiceId((String)peerServiceId);
      ((ServiceToServiceFilterInputStream)stream).setDestinationServiceId(service.getServiceID());
      return (ServiceToServiceFilterInputStream)stream;
    }
    return null;
  }

  public abstract Object readPacket()
    throws IOException;

  public String getDestinationServiceId() {
    return this.destinationServiceId;
  }

  public ServiceToServicePipedInputStream getServiceToServicePipedInputStream() {
    return this.pipedInputStream;
  }

  public String getSourceServiceId() {
    return this.sourceServiceId;
  }

  public void setDestinationServiceId(String serviceId) {
    this.destinationServiceId = serviceId;
  }

  public void setServiceToServicePipedInputStream(ServiceToServicePipedInputStream pipedInputStream) {
    this.pipedInputStream = pipedInputStream;
  }

  public void setSourceServiceId(String serviceId) {
    this.sourceServiceId = serviceId;
  }
}
