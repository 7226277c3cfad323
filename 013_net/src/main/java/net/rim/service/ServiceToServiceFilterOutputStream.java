/*
 * Base for the writing side of a link between two services. It is built by the shared stream
 * factory and tagged so that the current service is the source and the other service the
 * destination, and subclasses supply writePacket.
 */
package net.rim.service;

import java.io.IOException;

import net.rim.service.logging.ConstantTextReader;

public abstract class ServiceToServiceFilterOutputStream extends ServiceToServiceFilterStream {
    
    private ServiceToServicePipedOutputStream servicePipedOutputStream;
    
    private String sourceServiceId;
    private String destinationServiceId;
     

    public static ServiceToServiceFilterOutputStream create(Service currentService, Object otherServiceId, int queueType) throws Throwable {
        // false selects the output side, the reverse of the input class.
        ServiceToServiceFilterStream stream = createStream(currentService, otherServiceId, false, queueType);
    	if (stream instanceof ServiceToServiceFilterOutputStream) {
             ((ServiceToServiceFilterOutputStream)stream).setDestinationServiceId((String)otherServiceId);
             ((ServiceToServiceFilterOutputStream)stream).setSourceServiceId(currentService.getServiceID());
             return (ServiceToServiceFilterOutputStream)stream;
    	}
        else
        	throw new Throwable(new StringBuffer().append(" ").append(ConstantTextReader.getText("CLASS_NOT_INSTANCEOF_1")).append(" ").
          			  append(stream.getClass()).append(" ").append(ConstantTextReader.getText("CLASS_NOT_INSTANCEOF_2")).
          			  append(" ServiceToServiceFilterOutputStream").toString());
    }
    
    public String getDestinationServiceId() {
        return destinationServiceId;
    }
    public ServiceToServicePipedOutputStream getServiceToServicePipedOutputStream() {
        return servicePipedOutputStream;
    }
    
    public String getSourceServiceId() {
        return sourceServiceId;
    }
    public void setDestinationServiceId(String destinationServiceId) {
        this.destinationServiceId = destinationServiceId;
    }
    public void setServiceToServicePipedOutputStream(ServiceToServicePipedOutputStream servicePipedOutputStream) {
        this.servicePipedOutputStream = servicePipedOutputStream;
    }
    public void setSourceServiceId(String sourceServiceId) {
        this.sourceServiceId = sourceServiceId;
    }
    /**
     * Implemented by subclasses to write one packet object; failures surface as IOException.
     */
    public abstract void writePacket(Object input) throws IOException;
}
