package net.rim.service;

import java.io.IOException;

import net.rim.service.logging.ServiceControlManagerLogger;

/**
 *  This is a companion class to ServiceToServicePipedOutputStream 
 *  In order to write data to the output stream in an atomic
 *  fashion you would want to write the data using this class
 *  through the writePacket method.
 */
 
public abstract class ServiceToServiceFilterOutputStream
	extends ServiceToServiceFilterStream
{
	/**
	 * The destination ServiceId of this ServiceToServiceFilterOutputStream
	 */
	private String destinationServiceId;
	/**
	 * The source ServiceId of this ServiceToServiceFilterOutputStream
	 */
	private String sourceServiceId;
	/**
	 * the ServiceToServicePipedOutputStream connected to a ServiceToServicePipedInputStream 
	 */
  	private ServiceToServicePipedOutputStream serviceToServicePipedOutputStream;
  	


	/**
	 * The static method to create a Filterstream
	 * No need to explicitly invoke a constructor
	 * no need to re-invoke the set methods 
	 * you can get the source serviceId the destination serviceId 
	 * the ServiceToServicePipedOuptutStream that this Filteroutputstream is connected to
	 */
	public static	ServiceToServiceFilterOutputStream create (Service service, Object thisServiceId, int occurenceIdentity)
      throws Throwable
	{
		// false asks the shared factory for the output side of the pair for this index.
		ServiceToServiceFilterStream serviceToServiceFilterStream = 
			create(service, thisServiceId, false, occurenceIdentity);
	
		// The ids are the reverse of the input side: source is the current service and destination
		// is the other. A non-String id throws ClassCastException. The piped output stream is left
		// unset by create.
		if (serviceToServiceFilterStream instanceof ServiceToServiceFilterOutputStream)
		{
			((ServiceToServiceFilterOutputStream)serviceToServiceFilterStream).setDestinationServiceId((String)thisServiceId);
			((ServiceToServiceFilterOutputStream)serviceToServiceFilterStream).setSourceServiceId(service.getServiceID());
			// Unlike the input factory, a wrong stream type is reported by throwing, with the
			// actual class named in the message, rather than returning null.
			return ((ServiceToServiceFilterOutputStream)serviceToServiceFilterStream);
		}
		else throw new Throwable(" " + ServiceControlManagerLogger.getResource("CLASS_NOT_INSTANCEOF_1") + " " + serviceToServiceFilterStream.getClass() + " "
			+ ServiceControlManagerLogger.getResource("CLASS_NOT_INSTANCEOF_2") + " ServiceToServiceFilterOutputStream");
	}
	
	/**
	 * standard getter 
	 * @return the destinatiionServiceId
	 */
	public String getDestinationServiceId() {
		return destinationServiceId;
	}

	/**
	 * standard getter 
	 * @return the ServiceToServicePipedOutputStream connect to a ServiceToServicePipedInputStream
	 */
	public ServiceToServicePipedOutputStream getServiceToServicePipedOutputStream() {
		return serviceToServicePipedOutputStream;
	}
	
	/**
	 * standard getter
	 * @return the sourceServiceId of this ServiceToServiceFilterOutputStream
	 */
	public String getSourceServiceId() {
		return sourceServiceId;
	}

	/**
	 * standard setter
	 * @param destinationServiceId
	 */
	public void setDestinationServiceId(String destinationServiceId) {
		this.destinationServiceId = destinationServiceId;
	}

	/**
	 * standard setter 
	 * @param serviceToServicePipedOutputStream
	 */
	public void setServiceToServicePipedOutputStream(
				ServiceToServicePipedOutputStream serviceToServicePipedOutputStream) {
		this.serviceToServicePipedOutputStream = serviceToServicePipedOutputStream;
	}
	
	/**
	 * standard setter
	 * @param sourceServiceId
	 */
	public void setSourceServiceId(String sourceServiceId) {
		this.sourceServiceId = sourceServiceId;
	}
	

	/**
	 * Writes an object as one packet.
	 * @param packet the object to write
	 * @throws IOException
	 */
	public abstract void writePacket(Object packet) throws IOException;
	
}
