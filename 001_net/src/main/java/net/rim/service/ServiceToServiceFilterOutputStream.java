package net.rim.service;

import java.io.IOException;

import net.rim.service.logging.ServiceLogger;

/**
 * A service-to-service filter for writting into a pipedOutputStream between 
 * two Services.
 *
 */
public abstract class ServiceToServiceFilterOutputStream extends ServiceFilterStream {
    
    /**
     * Service id of the source service where this object sits and writes from.
     */
    private String sourceServiceId;
    /**
     * Service id of the service that this object writes to. 
     */
    private String destinationServiceId;

    /**
     * The piped output stream this filter writes packets to.
     */
    private ServiceToServicePipedOutputStream serviceToServicePipedOutputStream;

    /**
     * Creates a ServiceToServiceFilterOutputStream writing from the current
     * service to the given destination service.
     * @param currentService the service that writes
     * @param destination the id of the service written to
     * @param queueSize the queue size
     * @return Created ServiceToServiceFilterOutputStream
     * @throws Throwable if the created stream is not a ServiceToServiceFilterOutputStream
     */
    public static ServiceToServiceFilterOutputStream create(Service currentService,
                                                            Object destination, int queueSize) throws Throwable {
        // false selects the output direction. Here the other service is the destination and the
        // current service the source, the reverse of the input stream's roles.
        ServiceFilterStream rc = ServiceFilterStream.create(currentService, destination, false, queueSize);
        // Unlike the input stream's create, a wrong type is raised as a Throwable rather than
        // returned as null, so the ServicePipes constructor fails outright.
        if (rc instanceof ServiceToServiceFilterOutputStream) {
            ((ServiceToServiceFilterOutputStream)rc).setDestinationServiceId((String)destination);
            ((ServiceToServiceFilterOutputStream)rc).setSourceServiceId(currentService.getServiceId());
            return (ServiceToServiceFilterOutputStream)rc;
        } else {
            // The message wraps the actual class name between two localized fragments.
            throw new Throwable(" " + ServiceLogger.getResource("CLASS_NOT_INSTANCEOF_1") +
                                " " +
                                rc.getClass() + " " + ServiceLogger.getResource("CLASS_NOT_INSTANCEOF_2") +
                                " ServiceToServiceFilterOutputStream");
        }
    }

    /**
     * Fields start null. create fills in the ids, but a piped output stream has to be attached
     * before writePacket is used, because subclasses write through it.
     */
    public ServiceToServiceFilterOutputStream() {
        super();
    }


    /**
     * Gets the destinationServiceId for this object.
     *
     * @return  destinationServiceId as a String
     */
    public String getDestinationServiceId() {
        return this.destinationServiceId;
    }

    public ServiceToServicePipedOutputStream getServiceToServicePipedOutputStream() {
        return this.serviceToServicePipedOutputStream;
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
     * Writes a packet into the pipe.
     *
     * @param packet the packet to write
     * @throws IOException if writing fails
     */
    public abstract void writePacket(Object packet) throws IOException;
    /**
     * Sets the destinationServiceId for this object.
     *
     * @param destinationServiceId to be set
     */
    public void setDestinationServiceId(String destinationServiceId) {
        this.destinationServiceId = destinationServiceId;
    }

    public void setServiceToServicePipedOutputStream(ServiceToServicePipedOutputStream serviceOutputStream) {
        this.serviceToServicePipedOutputStream = serviceOutputStream;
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
