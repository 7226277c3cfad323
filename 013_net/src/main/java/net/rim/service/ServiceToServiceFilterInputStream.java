/*
 * Base for the reading side of a link between two services. It is created through the shared
 * stream factory and tagged with the direction of travel, and subclasses supply readPacket.
 */
package net.rim.service;

import java.io.IOException;

public abstract class ServiceToServiceFilterInputStream extends ServiceToServiceFilterStream {

    private ServiceToServicePipedInputStream servicePipedInputStream;
    
    private String sourceServiceId;
    private String destinationServiceId;
     
    public static ServiceToServiceFilterInputStream create(Service currentService, Object otherServiceId, int queueType) {   	
        // true asks the factory for the input side; the output class passes false.
        ServiceToServiceFilterStream stream = createStream(currentService, otherServiceId, true, queueType);
    	if (stream instanceof ServiceToServiceFilterInputStream) {
	        ((ServiceToServiceFilterInputStream)stream).setSourceServiceId((String)otherServiceId);
	        ((ServiceToServiceFilterInputStream)stream).setDestinationServiceId(currentService.getServiceID());
	        return (ServiceToServiceFilterInputStream)stream;
    	}
        // A stream of any other type gives null rather than an exception.
        return null;
   }

    public String getDestinationServiceId() {
        return destinationServiceId;
    }
    
    public ServiceToServicePipedInputStream getServiceToServicePipedInputStream() {
        return servicePipedInputStream;
    }
    public String getSourceServiceId() {
        return sourceServiceId;
    }
    
    public abstract Object readPacket() throws IOException;
    
    public void setDestinationServiceId(String destinationServiceId) {
        this.destinationServiceId = destinationServiceId;
    }
    public void setServiceToServicePipedInputStream(ServiceToServicePipedInputStream servicePipedInputStream) {
        this.servicePipedInputStream = servicePipedInputStream;
    }
    
    public void setSourceServiceId(String sourceServiceId) {
        this.sourceServiceId = sourceServiceId;
    }
    
}
