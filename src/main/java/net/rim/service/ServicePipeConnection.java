package net.rim.service;

/**
 * Represents a pipe between two services: a local service and a remote
 * service, connected by a filter-in and a filter-out stream.
 *
 * @see     ServiceToServiceFilterInputStream
 * @see     ServiceToServiceFilterOutputStream
 * @see     ServiceToServicePipedInputStream
 * @see     ServiceToServicePipedOutputStream
 */
public class ServicePipeConnection {
	
  /** The local Service object of this pipe */
  private Service service;

  /** The service identifier that is the remote service to which this pipe points */
  private String remoteServiceId;

  /** The filter-in stream of the pipe */
  private ServiceToServiceFilterInputStream inputStream;

  /** The filter-out stream of the pipe */
  private ServiceToServiceFilterOutputStream outputStream;

  /** True if the local service reports the remote service as higher */
  private boolean serviceHigher;

  /** The pipe end used between the services.*/
  private PipeEnd pipeEnd;

  /**
   * Creates the pipe streams between two services on queue index 1.
   *
   * @param  service           The local service object that initializes the pipe.
   * @param  remoteServiceId   The id of the remote service.
   */
  public ServicePipeConnection(Service service, String remoteServiceId) throws Throwable {
    // Hooked queue index 1 is the default.
    this(service, remoteServiceId, 1);
  }

  /**
   * Creates the pipe streams between two services: a filter-in and a
   * filter-out stream for the given queue index.
   *
   * @param  service The local service object that initializes the pipe.
   * @param  remoteServiceId   The id of the remote service.
   * @param  hookedQueueIndex  The service hooked in-queue index to attach the pipe to.
   */
  public ServicePipeConnection(Service service, String remoteServiceId, int hookedQueueIndex) throws Throwable {
    // The two create calls read the id and service back through the getters, so both must be set
    // first.
    setRemoteServiceId(remoteServiceId);
    setService(service);
    // The filter-in factory returns null on failure, so inputStream may be null after
    // construction.
    setInputStream(ServiceToServiceFilterInputStream.create(getService(), getRemoteServiceId(), hookedQueueIndex));
    // The filter-out factory throws instead, so construction does not complete unless the
    // filter-out stream is created. The filter-in stream made just above is then discarded.
    setOutputStream(ServiceToServiceFilterOutputStream.create(getService(), getRemoteServiceId(), hookedQueueIndex));
    // Only ever set to true here; the field otherwise keeps its default false. createStream picks
    // pipe ends with isServiceLower, while this flag comes from isServiceHigher.
    if (getService().isServiceHigher(getRemoteServiceId())) {
      setServiceHigher(true);
    }
  }

  /**
   * Returns the service property of this pipe.
   *
   * @return The service property.
   */
  public Service getService() {
    try {
      // Plain field read; set before the filter streams are created.
      return service;
    }
    catch (IllegalArgumentException ex) {
      throw ex;
    }
    catch (NullPointerException ex) {
      throw ex;
    }
  }

  /**
   * This method returns the input stream (filter-in) instance that refers to this pipe.
   * @return  The inputStream property.
   */
  public ServiceToServiceFilterInputStream getInputStream() {
    try {
      // May be null when no filter-in stream could be created.
      return inputStream;
    }
    catch (IllegalArgumentException ex) {
      throw ex;
    }
    catch (NullPointerException ex) {
      throw ex;
    }
  }

  /**
   * This method returns the output stream (filter-out) instance that refers to this pipe.
   * @return  The outputStream property.
   */
  public ServiceToServiceFilterOutputStream getOutputStream() {
    try {
      // Non-null after the full constructor, because the filter-out factory throws rather than
      // returning null.
      return outputStream;
    }
    catch (IllegalArgumentException ex) {
      throw ex;
    }
    catch (NullPointerException ex) {
      throw ex;
    }
  }

  /**
   * This method returns the ID of the remote service at the other end of the pipe.
   * @return The remoteServiceId property.
   */
  public String getRemoteServiceId() {
    try {
      // Plain field read; set first in the constructor.
      return remoteServiceId;
    }
    catch (IllegalArgumentException ex) {
      throw ex;
    }
    catch (NullPointerException ex) {
      throw ex;
    }
  }

  /**
   * This method returns the virtual pipe end instance required, to represent
   * the virtual service end-point for the specified pipe name.
   * @param virtualPipeName The virtual service's pipe name.
   * @return The virtual pipe end instance.
   */
  public synchronized PipeEnd getVirtualPipeEnd(String virtualPipeName) {
    try {
      // Synchronized on this connection. The serviceHigher flag chooses between the higher-service
      // and lower-service virtual pipe-end lookups for the same remote id and pipe name.
      return isServiceHigher2()
          ? (getService().getVirtualPipeEndOfHigherService(getRemoteServiceId(), virtualPipeName))
          : (getService().getVirtualPipeEndOfLowerService(getRemoteServiceId(), virtualPipeName));
    }
    catch (IllegalArgumentException ex) {
      // These catch blocks rethrow the same exception, so the exception reaches the caller just as
      // it would without them.
      throw ex;
    }
    catch (NullPointerException ex) {
      throw ex;
    }
    catch (IndexOutOfBoundsException ex) {
      throw ex;
    }
  }

  /**
   * Returns the relative position of the remote service, used to call the
   * matching higher or lower service methods.
   * @return  True, if the local service reports the remote service as higher.
   */
  public boolean isServiceHigher2() {
    try {
      // False unless the constructor saw isServiceHigher return true or setServiceHigher changed
      // it.
      return serviceHigher;
    }
    catch (IllegalArgumentException ex) {
      throw ex;
    }
    catch (NullPointerException ex) {
      throw ex;
    }
  }

  /**
   * This method sets the service property of the service pipe.
   * @param service The service to be set.
   */
  public void setService(Service service) {
    try {
      // Plain field store; the constructor sets it before creating streams.
      this.service = service;
    }
    catch (NullPointerException ex) {
      throw ex;
    }
    catch (IndexOutOfBoundsException ex) {
      throw ex;
    }
  }

  /**
   * Sets the relative position of the pipe's remote service.
   * @param serviceHigher True if the remote service is the higher one.
   */
  public void setServiceHigher(final boolean serviceHigher) {
    try {
      // Changing this later switches which virtual pipe-end lookup getVirtualPipeEnd uses.
      this.serviceHigher = serviceHigher;
    }
    catch (NullPointerException ex) {
      throw ex;
    }
    catch (IndexOutOfBoundsException ex) {
      throw ex;
    }
  }

  /**
   * This method sets the input stream (filter-in) instance that is referred by this pipe.
   * @param inputStream The inputStream to be set.
   */
  public void setInputStream(final ServiceToServiceFilterInputStream inputStream) {
    try {
      // Plain field store; null is accepted.
      this.inputStream = inputStream;
    }
    catch (NullPointerException ex) {
      throw ex;
    }
    catch (IndexOutOfBoundsException ex) {
      throw ex;
    }
  }

  /**
   * This method sets the output stream (filter-out) instance that is referred by this pipe.
   * @param outputStream The outputStream to be set.
   */
  public void setOutputStream(final ServiceToServiceFilterOutputStream outputStream) {
    try {
      // Plain field store.
      this.outputStream = outputStream;
    }
    catch (NullPointerException ex) {
      throw ex;
    }
    catch (IndexOutOfBoundsException ex) {
      throw ex;
    }
  }

  /**
   * This method sets the ID of the remote service at the other end of the pipe.
   * @param remoteServiceId The remoteServiceId to be set.
   */
  public void setRemoteServiceId(String remoteServiceId) {
    try {
      // Plain field store; the constructor sets it before creating streams.
      this.remoteServiceId = remoteServiceId;
    }
    catch (NullPointerException ex) {
      throw ex;
    }
    catch (IndexOutOfBoundsException ex) {
      throw ex;
    }
  }
}
