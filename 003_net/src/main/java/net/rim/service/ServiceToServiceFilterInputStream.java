package net.rim.service;

import java.io.IOException;

/**
 * Base class for all input filter streams used for service-to-service data transport.
 * A real class has to be derived from this one and implement the <code>readPacket()</code> method.
 */
public abstract class ServiceToServiceFilterInputStream extends ServiceToServiceFilterStream
{

    /**
     * Assigned by createStream from the pipe end between the two services; null until then.
     */
    private ServiceToServicePipedInputStream pipedInputStream;
    private String sourceServiceId;
    private String destinationServiceId;

    /**
     * Create a filter input stream and return a reference to it. The filter class is looked up
     * by the service ids, the direction and the filter number.
     *
     * @param currentService local service
     * @param remoteServiceId represents remote service
     * @param filterNumber identifies the filter to be instantiated
     * @return the created input stream, or null if it could not be created
     */
    public static ServiceToServiceFilterInputStream create(Service currentService, Object remoteServiceId,
            int filterNumber)
    {
        // createStream returns null on any failure (no registered class, no pipe), so a null here
        // falls to the else branch and this method returns null instead of throwing.
        final ServiceToServiceFilterStream ret = createStream(currentService, remoteServiceId, true, filterNumber);
        if (ret instanceof ServiceToServiceFilterInputStream)
        {
            ((ServiceToServiceFilterInputStream) ret).setSourceServiceId((String) remoteServiceId);
            ((ServiceToServiceFilterInputStream) ret).setDestinationServiceId(currentService.getServiceID());
            return (ServiceToServiceFilterInputStream) ret;
        }
        else
        {
            return null;
        }
    }

    public String getDestinationServiceId()
    {
        return destinationServiceId;
    }

    public ServiceToServicePipedInputStream getServiceToServicePipedInputStream()
    {
        return pipedInputStream;
    }

    public String getSourceServiceId()
    {
        return sourceServiceId;
    }

    public abstract Object readPacket() throws IOException;

    public void setDestinationServiceId(String destinationServiceId)
    {
        this.destinationServiceId = destinationServiceId;
    }

    public void setServiceToServicePipedInputStream(ServiceToServicePipedInputStream pipedInputStream)
    {
        this.pipedInputStream = pipedInputStream;
    }

    public void setSourceServiceId(String sourceServiceId)
    {
        this.sourceServiceId = sourceServiceId;
    }

}
