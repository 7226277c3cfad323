package net.rim.service;

import java.io.IOException;

import torbeto.mirrim.protocol.MonitorBase;

/**
 * Base class for all output filter streams used for service-to-service data transport.
 * A real class has to be derived from this one and implement the <code>writePacket()</code> method.
 */
public abstract class ServiceToServiceFilterOutputStream extends ServiceToServiceFilterStream
{
    private ServiceToServicePipedOutputStream pipedOutputStream;
    private String destinationServiceId;
    private String sourceServiceId;

    public ServiceToServiceFilterOutputStream() throws Throwable
    {
    }

    /**
     * Create a filter output stream and return a reference to it. The filter class is looked up
     * by the service ids, the direction and the filter number.
     *
     * @param currentService local service
     * @param remoteServiceId represents remote service
     * @param filterNumber identifies the filter to be instantiated
     * @return the created output stream
     * @exception Throwable will be thrown if the created stream is not an output filter stream
     */
    public static ServiceToServiceFilterOutputStream create(Service currentService, Object remoteServiceId,
            int filterNumber) throws Throwable
    {
        // createStream returns null on any failure, which fails the instanceof test and reaches
        // the throw below.
        final ServiceToServiceFilterStream ret = createStream(currentService, remoteServiceId, false, filterNumber);
        if (ret instanceof ServiceToServiceFilterOutputStream)
        {
            ((ServiceToServiceFilterOutputStream) ret).setDestinationServiceId((String) remoteServiceId);
            ((ServiceToServiceFilterOutputStream) ret).setSourceServiceId(currentService.getServiceID());
            return (ServiceToServiceFilterOutputStream) ret;
        }
        else
        {
            // The message text comes from the MonitorBase message keys, with the class name
            // inserted between the two parts.
            throw new Throwable(" " + MonitorBase.getMessage("CLASS_NOT_INSTANCEOF_1") + " " + ret.getClass() + " "
                    + MonitorBase.getMessage("CLASS_NOT_INSTANCEOF_2") + " " + "ServiceToServiceFilterOutputStream");
        }
    }

    public String getDestinationServiceId()
    {
        return destinationServiceId;
    }

    public ServiceToServicePipedOutputStream getServiceToServicePipedOutputStream()
    {
        return pipedOutputStream;
    }

    public String getSourceServiceId()
    {
        return sourceServiceId;
    }

    public void setDestinationServiceId(String destinationServiceId)
    {
        this.destinationServiceId = destinationServiceId;
    }

    public void setServiceToServicePipedOutputStream(ServiceToServicePipedOutputStream pipedoutputStream)
    {
        this.pipedOutputStream = pipedoutputStream;
    }

    public void setSourceServiceId(String sourceServiceId)
    {
        this.sourceServiceId = sourceServiceId;
    }

    public abstract void writePacket(Object pkt) throws IOException;

}
