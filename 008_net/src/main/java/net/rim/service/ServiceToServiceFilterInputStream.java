package net.rim.service;

import java.io.IOException;

/**
 * This is a companion class to ServiceToServicePipedInputStream 
 * Inorder to read data from the input stream in an atomic
 * fashion you would want to read the data using this class
 * through the readPacket method.
 *
 */
public abstract class ServiceToServiceFilterInputStream extends ServiceToServiceFilterStream {

	/**
	 *  the ServiceToServicePipedInputStream connected to a ServiceToServicePipedOutputStream  
	 */
  	private ServiceToServicePipedInputStream serviceToServicePipedInputStream;
  	
	/**
	 * Source ServiceId of this Filterinputstream 
	 */
	private String sourceServiceId;

	/**
	 * Destination ServiceId of this Filterinputstream
	 */
	private String destinationServiceId;

	
	/**
	 * The static method to create a Filterstream
	 * No need to explicitly invoke a constructor
	 * no need to re-invoke the set methods 
	 * you can get the source serviceId the destination serviceId 
	 * the ServiceToServicePipedInputStream that this Filterinputstream is connected to
	 */
	public static	ServiceToServiceFilterInputStream create (Service service, Object thisServiceId, int occurenceIdentity)
	{
		// true asks the shared factory for the input side of the pair for this index.
		ServiceToServiceFilterStream serviceToServiceFilterStream = 
			create(service, thisServiceId, true, occurenceIdentity);
		// A null from the factory also fails instanceof and yields null. Here source is the other
		// service and destination is the current one, so data flows into this service. A
		// non-String id throws ClassCastException. The piped input stream is left unset.
		if (serviceToServiceFilterStream instanceof ServiceToServiceFilterInputStream)
		{
			((ServiceToServiceFilterInputStream)serviceToServiceFilterStream).setSourceServiceId((String)thisServiceId);
			((ServiceToServiceFilterInputStream)serviceToServiceFilterStream).setDestinationServiceId(service.getServiceID());
			// On success both ids are already filled in, so callers need no setters.
			return ((ServiceToServiceFilterInputStream)serviceToServiceFilterStream);
		}
		else return null;
	}	
	
	/**
	 * standard getter
	 * @return serviceId of destinationService
	 */
	public String getDestinationServiceId() {
		return destinationServiceId;
	}

	/**
	 * standard getter
	 * @return the ServiceToServicePipedInputStream connected to a ServiceToServicePipedOutputStream
	 */
	public ServiceToServicePipedInputStream getServiceToServicePipedInputStream() {
		return serviceToServicePipedInputStream;
	}

	/**
	 * standard getter
	 * @return the serviceId of the source Service 
	 */
	public String getSourceServiceId() {
		return sourceServiceId;
	}
	
	/**
	 *  Reads one packet.
	 * @return the object consumed as a packet
	 * @throws IOException
	 */
   public abstract Object readPacket() throws IOException;
	
	

	/**
	 * a convinience setter
	 * @param destinationServiceId the serviceId of a destinationService 
	 */
	public void setDestinationServiceId(String destinationServiceId) {
		this.destinationServiceId = destinationServiceId;
	}


	/**
	 * standard setter
	 * @param serviceToServicePipedInputStream
	 */
	public void setServiceToServicePipedInputStream(
				ServiceToServicePipedInputStream serviceToServicePipedInputStream) {
		this.serviceToServicePipedInputStream = serviceToServicePipedInputStream;
	}


	/**
	 * standard setter
	 * @param sourceServiceId the service id of the source service
	 */
	public void setSourceServiceId(String sourceServiceId) {
		this.sourceServiceId = sourceServiceId;
	}
}
