package net.rim.service;

import java.io.IOException;

import net.rim.service.support.ServiceLogger;

/**
 * Using this class one can create a stream between source and destination. 
 * It only deals with writing to the serviceStream. 
 * 
 */
public abstract class ServiceToServiceFilterOutputStream extends FilterStream
{
      /**
     * Name of the destination service.
     */
    private String destinationServiceId;

    
    /**
     * The piped stream between two services.
     */
    private ServiceToServicePipedOutputStream pipedOutputStream;

    
    /**
     * Name of the source service.
     */
    private String sourceServiceId;

    

    /**
     * Create a filter stream between the specified upstream and downstream service.
     *
     * @param upstreamService Upstream service.
     * @param downstreamServiceId Downstream service id.
     */
    public static ServiceToServiceFilterOutputStream create( Service upstreamService,
                Object downstreamServiceId, int multiplicity )
    {
        try
        {
            // Passing false asks for the output side; the input class passes true.
            FilterStream filterStream =
                    create( upstreamService, downstreamServiceId, false, multiplicity );

            if (filterStream instanceof ServiceToServiceFilterOutputStream)
            {
                ServiceToServiceFilterOutputStream stream = (ServiceToServiceFilterOutputStream) filterStream;
                // The named service is the destination and the given service is the source. A
                // non-String id throws ClassCastException, which the catch below rethrows.
                stream.setDestinationServiceId( (String)downstreamServiceId );
                stream.setSourceServiceId(upstreamService.getServiceId());
                return stream;
            }
            else
            {
                // If filterStream is null, getClass throws NullPointerException, which is rethrown
                // unchanged below.
                Throwable ex = new Throwable ( ' ' + ServiceLogger.getResource( "CLASS_NOT_INSTANCEOF_1" )
                        + ' ' + filterStream.getClass() + ' ' + ServiceLogger.getResource(
                        "CLASS_NOT_INSTANCEOF_2" ) + " ServiceToServiceFilterOutputStream" );
                throw ex;
            }
        }
        catch ( Throwable t ) {
            // Rethrows the original throwable, checked or not, without declaring it. The throw
            // inside sneakyRethrow always happens, so the return value is never used.
            throw sneakyRethrow(t);
        }
    
    }

    /**
     * @return name of the destination service.
     */
    public String getDestinationServiceId ( )
    {
        return this.destinationServiceId;
    }

    /**
     * Returns the piped output stream underneath.
     *
     * @return service to service piped output stream.
     */
    public ServiceToServicePipedOutputStream getServiceToServicePipedOutputStream ( )
    {
        return this.pipedOutputStream;
    }

    /**
     * @return name of the source service.
     */
    public String getSourceServiceId ( )
    {
        return this.sourceServiceId;
    }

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
     * Sets the piped output stream.
     *
     * @param serviceToServicePipedOutputStream
     *            Service to service piped stream.
     */
    public void setServiceToServicePipedOutputStream ( ServiceToServicePipedOutputStream
            serviceToServicePipedOutputStream )
    {
        this.pipedOutputStream = serviceToServicePipedOutputStream;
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

    /**
     * @param pkt - Packet to be written.
     *
     * @throws IOException
     */
    public abstract void writePacket ( Object pkt ) throws IOException;

    /**
     * Rethrows the given throwable unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow ( Throwable thrown ) throws T
    {
        // The cast is erased at run time. T is inferred as an unchecked type at the call site, so
        // the compiler accepts checked exceptions here.
        throw (T) thrown;
    }
}
