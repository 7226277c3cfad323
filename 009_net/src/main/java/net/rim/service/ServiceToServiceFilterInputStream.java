package net.rim.service;

import java.io.IOException;

/**
 * Represents the filter-in end of the pipe between two services. It reads the
 * data packets that arrive through the pipe from the source service.
 */
public abstract class ServiceToServiceFilterInputStream
    extends ServiceToServiceFilterStream {
  
  /**
   * The <code>ServiceToServicePipedInputStream</code> object.
   */
  private ServiceToServicePipedInputStream servicePipedInputStream;

  /**
   * The source service id.
   */
  private String sourceServiceId;

  /**
   * The destination service id.
   */
  private String destinationServiceId;

  /**
   * Reads the next data packet from the pipe.
   *
   * @return Object of data.
   *
   * @throws IOException If the packet can not be read.
   */
  public abstract Object readPacket() throws IOException;

  /**
   * Creates a filter-in pipe end between the given service and the source
   * service. The created stream gets the source and destination service ids
   * set. Returns null if the configured stream is not a filter-in stream.
   *
   * @param destinationService The default destination service for the data
   *                           packets.
   * @param sourceServiceId    The source service identifier.
   * @param packetQueueIndex   The index of the hooked in-queue that is
   *                           receiving these packets.
   *
   * @return An initialized filter, or null.
   *
   * @see   ServiceToServiceFilterStream#createStream(Service, Object, boolean, int)
   */
  public static ServiceToServiceFilterInputStream create(Service destinationService,
                                                         Object sourceServiceId,
                                                         int packetQueueIndex) {
    // createStream takes the local service first and the remote id second. The table key is
    // therefore built from this destination service's id, then the source id, then "IN" and the
    // index.
    try {
      // createStream prints and swallows every failure and returns null. Failures include a
      // missing table entry, a failed instantiation, a missing pipe end or a non-String id.
      ServiceToServiceFilterStream servicePipedInputStream = (ServiceToServiceFilterStream)
          
          createStream(
              destinationService, sourceServiceId, true, packetQueueIndex);

      // Rejects null and also a filter-out class configured under an "IN" key. createStream
      // accepts either direction, so this check is what keeps the result a filter-in stream.
      if (servicePipedInputStream instanceof ServiceToServiceFilterInputStream) {
        ((ServiceToServiceFilterInputStream) servicePipedInputStream).setSourceServiceId( (String) sourceServiceId);
        ((ServiceToServiceFilterInputStream) servicePipedInputStream).setDestinationServiceId( ( (Service)
            destinationService). getServiceID());

        // The piped input stream was already attached by createStream; only the two ids are added
        // here.
        return ( (ServiceToServiceFilterInputStream) servicePipedInputStream);
      } else {
        // Unlike the filter-out factory, failure here is a null return rather than an exception,
        // so callers must check for null.
        return null;
      }
    } catch (IllegalArgumentException ex) {
      // These catch blocks rethrow the same exception, so the exception reaches the caller just as
      // it would without them.
      throw ex;
    } catch (NullPointerException ex) {
      throw ex;
    } catch (IndexOutOfBoundsException ex) {
      throw ex;
    }
  }

  /**
   * Returns the destinationServiceId property of this instance.
   * Destination service id is the id of the service that this particular
   * filter stream instance delivers data packets "to".
   *
   * @return The destinationServiceId.
   */
  public String getDestinationServiceId() {
    try {
      // Null until create or setDestinationServiceId has run.
      return destinationServiceId;
    } catch (IllegalArgumentException ex) {
      throw ex;
    } catch (NullPointerException ex) {
      throw ex;
    }
  }

  /**
   * Returns the servicePipedInputStream property that is used by this filter
   * to receive data packets from the pipe.
   *
   * @return The servicePipedInputStream.
   */
  public ServiceToServicePipedInputStream getServiceToServicePipedInputStream() {
    try {
      // Set by createStream from the pipe end's input side; null if the stream was built without
      // create.
      return servicePipedInputStream;
    } catch (IllegalArgumentException ex) {
      throw ex;
    } catch (NullPointerException ex) {
      throw ex;
    }
  }

  /**
   * Returns the sourceServiceId property of this filter instance. Source
   * service id is the id of the service that is "sending" data packets to
   * this filter instance.
   *
   * @return The sourceServiceId.
   */
  public String getSourceServiceId() {
    try {
      // Null until create or setSourceServiceId has run.
      return sourceServiceId;
    } catch (IllegalArgumentException ex) {
      throw ex;
    } catch (NullPointerException ex) {
      throw ex;
    }
  }

  /**
   * Sets the destinationServiceId property. For more information see the
   * {@link  #getDestinationServiceId()} method.
   *
   * @param destinationServiceId The destinationServiceId to be set.
   *
   * @see  #getDestinationServiceId()
   */
  public void setDestinationServiceId(String destinationServiceId) {
    try {
      // Plain field store; create always sets it to the local service's id.
      this.destinationServiceId = destinationServiceId;
    } catch (NullPointerException ex) {
      throw ex;
    } catch (IndexOutOfBoundsException ex) {
      throw ex;
    }
  }

  /**
   * Sets the servicePipedInputStream property to this filter instance. For
   * more information see the {@link  #getServiceToServicePipedInputStream()}
   * method.
   *
   * @param servicePipedInputStream The servicePipedInputStream to be set.
   *
   * @see  #getServiceToServicePipedInputStream()
   */
  public void setServiceToServicePipedInputStream(
                            ServiceToServicePipedInputStream servicePipedInputStream) {
    try {
      // Plain field store; createStream sets this before create sets the ids.
      this.servicePipedInputStream = servicePipedInputStream;
    } catch (NullPointerException ex) {
      throw ex;
    } catch (IndexOutOfBoundsException ex) {
      throw ex;
    }
  }

  /**
   * Sets the sourceServiceId property.
   *
   * @param sourceServiceId The source service id.
   */
  public void setSourceServiceId(String sourceServiceId) {
    try {
      // Plain field store; create sets it to the remote service id.
      this.sourceServiceId = sourceServiceId;
    } catch (NullPointerException ex) {
      throw ex;
    } catch (IndexOutOfBoundsException ex) {
      throw ex;
    }
  }
}
