package net.rim.service;

import java.io.IOException;

/**
 * Using this class one can create streams between delegating-services. 
 * It only deals with reading from the local serviceStream.
 * 
 */
public abstract class ServiceToServiceFilterInputStream extends FilterStream
{

    /**
     * name of the destination service.
     */
    private String destinationServiceId;

    /**
     * The piped stream between two services.
     */
    private ServiceToServicePipedInputStream pipedInputStream;

    /**
     * 
     * name of the source service.
     */
    private String sourceServiceId;

    /**
     * Create a filter stream between the specified services.
     * @param upstreamService Upstream service.
     * @param downstreamServiceId Downstream serviceId
     * @param multiplicity The multiplicity factor for this channel
     * @return the stream, or null if the created stream is not a ServiceToServiceFilterInputStream.
     */
    public static ServiceToServiceFilterInputStream create ( Service upstreamService, 
            Object downstreamServiceId, int multiplicity )
    {
        // Passing true asks for the input side; the output class passes false.
        FilterStream filterStream = create (
                upstreamService, downstreamServiceId, true, multiplicity );
        // A null result also fails instanceof, so this returns null as well.
        if (filterStream instanceof ServiceToServiceFilterInputStream)
        {
            ServiceToServiceFilterInputStream stream = (ServiceToServiceFilterInputStream) filterStream;
            // The other service is the source and the given service is the destination, the
            // reverse of the output stream. A non-String id throws ClassCastException.
            stream.setSourceServiceId((String) downstreamServiceId);
            stream.setDestinationServiceId(upstreamService.getServiceId());
            return stream;
        }
        return null;
    }

    /**
     * @return name of the destination service.
     */
    public String getDestinationServiceId ( )
    {
        return this.destinationServiceId;
    }

    /**
     * Returns the piped input stream underneath.
     *
     * @return service to service piped input stream.
     */
    public ServiceToServicePipedInputStream getServiceToServicePipedInputStream ( )
    {
        return this.pipedInputStream;
    }

    /**
     * @return name of the source service.
     */
    public String getSourceServiceId ( )
    {
        return this.sourceServiceId;
    }

    /**
     * Read the next packet from the underlying stream.
     *
     * @return Packet read.
     * @throws IOException
     */
    public abstract Object readPacket ( ) throws IOException;

    
    /**
     * Sets the name of the destination service.
     *
     * @param destinationServiceId
     *            The destination service name.
     */
    public void setDestinationServiceId ( String destinationServiceId )
    {
        this.destinationServiceId = destinationServiceId;
    }

    /**
     * Sets the piped input stream.
     *
     * @param serviceToServicePipedInputStream
     *            Service to service piped input stream.
     */
    public void setServiceToServicePipedInputStream (
            ServiceToServicePipedInputStream serviceToServicePipedInputStream )
    {
        this.pipedInputStream = serviceToServicePipedInputStream;
    }

    /**
     * Sets the name of source service.
     *
     * @param sourceServiceId
     *            Name of source service.
     */
    public void setSourceServiceId ( String sourceServiceId )
    {
        this.sourceServiceId = sourceServiceId;
    }
}
