/*
 * Bundles both directions of traffic between a service and one peer: the constructor creates an
 * input and an output filter stream for the same stream number, and records whether the peer is
 * above this service. That flag then decides which side getPipeEnd asks for named virtual pipe
 * ends.
 */
package net.rim.service;

public class ServiceConnector
{
  private String serviceId;
  private ServiceToServiceFilterInputStream inputStream;
  private boolean higher;
  private Service service;
  private ServiceToServiceFilterOutputStream outputStream;
  private PipeEnd pipeEnd;

  public ServiceConnector(Service service, String serviceId)
    throws Throwable
  {
    // Defaults to stream number 1, which selects the class table entries ending in IN1 and OUT1.
    this(service, serviceId, 1);
  }

  public ServiceConnector(Service service, String serviceId, int streamNumber)
    throws Throwable
  {
    setServiceId(serviceId);
    setService(service);
    // The input stream may end up null if no input class is registered for this peer, while a
    // missing output stream makes the constructor throw.
    setInputStream(ServiceToServiceFilterInputStream.create(getService(), getServiceId(), streamNumber));
    setOutputStream(ServiceToServiceFilterOutputStream.create(getService(), getServiceId(), streamNumber));
    // When the peer is not higher the flag stays false, so getPipeEnd uses the lower side.
    if (getService().isServiceHigher(getServiceId()))
      setHigher(true);
  }

  public Service getService()
  {
    return this.service;
  }

  public ServiceToServiceFilterInputStream getInputStream()
  {
    return this.inputStream;
  }

  public ServiceToServiceFilterOutputStream getOutputStream()
  {
    return this.outputStream;
  }

  public String getServiceId()
  {
    return this.serviceId;
  }

  public synchronized PipeEnd getPipeEnd(String name)
  {
    if (isHigher())
      return getService().getVirtualPipeEndOfHigherService(getServiceId(), name);
    return getService().getVirtualPipeEndOfLowerService(getServiceId(), name);
  }

  public boolean isHigher()
  {
    return this.higher;
  }

  public void setService(Service service)
  {
    this.service = service;
  }

  public void setHigher(boolean higher)
  {
    this.higher = higher;
  }

  public void setInputStream(ServiceToServiceFilterInputStream inputStream)
  {
    this.inputStream = inputStream;
  }

  public void setOutputStream(ServiceToServiceFilterOutputStream outputStream)
  {
    this.outputStream = outputStream;
  }

  public void setServiceId(String serviceId)
  {
    this.serviceId = serviceId;
  }
}
