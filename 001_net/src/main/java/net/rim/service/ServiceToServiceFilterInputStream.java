package net.rim.service;

import java.io.IOException;

/**
 * A service-to-service filter for reading from a piped input stream between
 * two Services.
 *
 */
public abstract class ServiceToServiceFilterInputStream extends ServiceFilterStream {
    
    /**
     * Service id of the source service that writes into this pipe.
     */
    private String sourceServiceId;
    
    /**
     * Service id of the service that is reading from this pipe. 
     */
    private String destinationServiceId;

    /**
     * The piped input stream this filter reads packets from.
     */
    private ServiceToServicePipedInputStream serviceToServicePipedInputStream;

    /**
     * Creates a ServiceToServiceFilterInputStream reading from the given source
     * service into the current service.
     * @param currentService the service that reads
     * @param source the id of the service that writes
     * @param queueSize the queue size
     * @return the created stream, or null if the created stream is not a
     *         ServiceToServiceFilterInputStream
     */
    public static ServiceToServiceFilterInputStream create(Service currentService, Object source, int queueSize) {
        // true selects the input direction in the shared factory. The output counterpart passes
        // false with the same arguments.
        ServiceFilterStream rc = ServiceFilterStream.create(currentService, source, true, queueSize);
        // Any other stream type yields null with no ids set, so callers must check for null. The
        // source id is cast to String, and a non-String source throws ClassCastException.
        if (rc instanceof ServiceToServiceFilterInputStream) {
            ((ServiceToServiceFilterInputStream)rc).setSourceServiceId((String)source);
            ((ServiceToServiceFilterInputStream)rc).setDestinationServiceId(currentService.getServiceId());
            return(ServiceToServiceFilterInputStream)rc;
        } else {
            return null;
        }
    }

    /**
     * Ids and the piped stream start null. create sets the ids, but the piped stream has to be
     * attached before readPacket runs, because subclasses read through it.
     */
    public ServiceToServiceFilterInputStream() { super(); }


    /**
     * Gets the destinationServiceId for this object.
     *
     * @return  destinationServiceId as a String
     */
    public String getDestinationServiceId() {
        return this.destinationServiceId;
    }

    public ServiceToServicePipedInputStream getServiceToServicePipedInputStream() {
        return this.serviceToServicePipedInputStream;
    }

    /**
     * Gets the sourceServiceId for this object.
     *
     * @return  sourceServiceId as a String
     */
    public String getSourceServiceId() {
        return this.sourceServiceId;
    }

/**
 * Reads the next packet from the pipe.
 *
 * @return the packet read
 * @throws IOException if reading fails
 */
    public abstract Object readPacket() throws IOException;
    /**
     * Sets the destinationServiceId for this object.
     *
     * @param destinationServiceId to be set
     */
    public void setDestinationServiceId(String destinationServiceId) {
        this.destinationServiceId = destinationServiceId;
    }

    public void setServiceToServicePipedInputStream(ServiceToServicePipedInputStream serviceToServicePipedInputStream) {
        this.serviceToServicePipedInputStream = serviceToServicePipedInputStream;
    }

    /**
     * Sets the sourceServiceId for this object.
     *
     * @param sourceServiceId to be set
     */
    public void setSourceServiceId(String sourceServiceId) {
        this.sourceServiceId = sourceServiceId;
    }



}
