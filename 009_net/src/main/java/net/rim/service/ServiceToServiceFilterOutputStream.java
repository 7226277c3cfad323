package net.rim.service;

import java.io.IOException;

import common.support.util.ErrorMessages;

/**
 * Represents the filter-out end of the pipe between two services. It writes
 * data packets into the pipe towards the destination service.
 *
 * @see     ServiceToServiceFilterInputStream
 */
public abstract class ServiceToServiceFilterOutputStream
    extends ServiceToServiceFilterStream {
  
    /** The <code>ServiceToServicePipedOutputStream</code> object. */
    private ServiceToServicePipedOutputStream servicePipedOutputStream;

    /** The destination service id. */
    private String destinationServiceId;

    /** The source service id. */
    private String sourceServiceId;

    /**
     * createStream builds subclasses with Class.newInstance, which needs an accessible no-arg
     * constructor. Checked exceptions thrown by that constructor also pass out of newInstance.
     */
    public ServiceToServiceFilterOutputStream() throws Throwable {}

    /**
     * Creates a filter-out pipe end between the given service and the
     * destination service. The created stream gets the source and destination
     * service ids set.
     *
     * @param  sourceService    The default source service for the data
     *                          packets.
     * @param  destinationService The destination service.
     * @param  packetQueueIndex The index of the hooked in-queue that is
     *                          receiving these packets.
     *
     * @return  An initialized filter.
     * @throws  Throwable If the configured stream is not a filter-out stream.
     *
     * @see   ServiceToServiceFilterStream#createStream(Service, Object, boolean, int)
     */
    public static ServiceToServiceFilterOutputStream create(Service sourceService, Object destinationService, int packetQueueIndex) throws Throwable {
        try {
            // The key here is the local service's id, then the destination id, then "OUT" and the
            // index. A null result means createStream already printed the failure.
            ServiceToServiceFilterStream servicePipedOutputStream = createStream(sourceService, destinationService, false, packetQueueIndex);

            // Fails for null and for a filter-in class configured under an "OUT" key. createStream
            // itself accepts either direction.
            if (servicePipedOutputStream instanceof ServiceToServiceFilterOutputStream) {
                ((ServiceToServiceFilterOutputStream) servicePipedOutputStream).setDestinationServiceId((String) destinationService);
                ((ServiceToServiceFilterOutputStream) servicePipedOutputStream).setSourceServiceId(((Service) sourceService).getServiceID());

                // The piped output stream was already attached by createStream; only the two ids
                // are added here.
                return ((ServiceToServiceFilterOutputStream) servicePipedOutputStream);
            } else {
                // Unlike the filter-in factory, a wrong stream type is an exception rather than a
                // null return. For a filter-in instance the message names its class.
                throw new Throwable(" " + ErrorMessages.getMessage("CLASS_NOT_INSTANCEOF_1") + " " + servicePipedOutputStream.getClass() + " " + ErrorMessages.getMessage("CLASS_NOT_INSTANCEOF_2") + " ServiceToServiceFilterOutputStream");
            }
        } catch (IllegalArgumentException ex) {
            // These catch blocks rethrow the same exception, so the exception reaches the caller
            // just as it would without them.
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
     * Returns the servicePipedOutputStream property that is used by this
     * filter to send data packets into the pipe.
     *
     * @return The servicePipedOutputStream.
     */
    public ServiceToServicePipedOutputStream getServiceToServicePipedOutputStream() {
        try {
            // Set by createStream from the pipe end's output side; null if the stream was built
            // without create.
            return servicePipedOutputStream;
        } catch (IllegalArgumentException ex) {
            throw ex;
        } catch (NullPointerException ex) {
            throw ex;
        }
    }

    /**
     * Returns the sourceServiceId property. Source service id is the id of
     * the service that is "sending" data packets through this filter
     * instance.
     *
     * @return The source service id.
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
            // Plain field store; create sets it to the remote service id.
            this.destinationServiceId = destinationServiceId;
        } catch (NullPointerException ex) {
            throw ex;
        } catch (IndexOutOfBoundsException ex) {
            throw ex;
        }
    }

    /**
     * Sets the servicePipedOutputStream pipe stream. For more information see
     * the {@link  #getServiceToServicePipedOutputStream()} method.
     *
     * @param servicePipedOutputStream The servicePipedOutputStream to be set.
     *
     * @see  #getServiceToServicePipedOutputStream()
     */
    public void setServiceToServicePipedOutputStream(ServiceToServicePipedOutputStream servicePipedOutputStream) {
        try {
            // Plain field store; createStream sets it before create sets the ids.
            this.servicePipedOutputStream = servicePipedOutputStream;
        } catch (NullPointerException ex) {
            throw ex;
        } catch (IndexOutOfBoundsException ex) {
            throw ex;
        }
    }

    /**
     * Sets the sourceServiceId property.
     *
     * @param sourceServiceId The sourceServiceId.
     */
    public void setSourceServiceId(String sourceServiceId) {
        try {
            // Plain field store; create sets it to the local service's id.
            this.sourceServiceId = sourceServiceId;
        } catch (NullPointerException ex) {
            throw ex;
        } catch (IndexOutOfBoundsException ex) {
            throw ex;
        }
    }

    /**
     * Writes a data packet into the output part of the pipe stream.
     *
     * @param  dataPacket The data packet to write to the pipe.
     *
     * @throws IOException If the packet can not be written.
     */
    public abstract void writePacket(Object dataPacket) throws IOException;
}
