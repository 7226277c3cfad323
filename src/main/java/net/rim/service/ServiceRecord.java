package net.rim.service;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

import net.rim.service.logging.ServiceControlManagerLogger;
import net.rim.utility.property.AdvancedProperties;

/**
 * This is a helper class so the Service Control Manager
 * would be able to hold on to the service id and its propertes 
 * provided by the Service Provider
 */
public class ServiceRecord {

	/**
	 * The contrete Service Object
	 */
	private Service		service;
	/**
	 * The service IDentification. This is the identity by which it is referred to in the service graph
	 */
	private String		serviceId;
	/**
	 * the properties for this Service
	 */
	private Properties	serviceProperties;
	
	/**
	 * Constructor
	 */
	public ServiceRecord() {
	}

	/**
	 *  Creates a Service Record.
	 * 
	 * @param serviceId - the service id for a concrete service; This ID is used to identify the service within the service graph.
	 * @param serviceDefinition - the service definition for a concrete service; This definition is used to specify service classname and service property file.
	 * @param serviceProperties - the properties used to pass in other properties that are used for this service.
	 *                            Properties loaded from the property file of the serviceDefinition are added on top of these.
	 * @throws Throwable Throwable
	 */
	public ServiceRecord(String serviceId, String serviceDefinition, Properties serviceProperties)  throws Throwable {
		
		setServiceId(serviceId);
		// serviceDefinition is "className[,propertiesFile]", e.g. "a.b.MyService, svc.properties".
		// Tokens past the second are ignored. A null definition makes the StringTokenizer
		// constructor throw NullPointerException.
		StringTokenizer serviceTokenizer = new StringTokenizer (serviceDefinition, ","); //$NON-NLS-1$
		
		// There must be at least one name.  There may be two names, one of the properties
		// file for the service.
		
		if (serviceTokenizer.countTokens() < 1)
		{
			// Reached for an empty definition or one made only of commas.
			throw new Throwable(ServiceControlManagerLogger.getResource("FULL_CLASS_NAME") + " "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		Class	serviceClass;
		Service	service;
		
		try
		{
			// The class needs a public no-argument constructor and must be a Service. Reflection
			// and cast failures are not caught here and propagate to the caller.
			serviceClass = Class.forName(serviceTokenizer.nextToken().trim());
			service = (Service)serviceClass.newInstance();
			setService(service);
			getService().setServiceId(serviceId);
		}
		catch (NoSuchElementException e)
		{
			throw new Throwable(ServiceControlManagerLogger.getResource("SERVICE") + " " + serviceId + " " + //$NON-NLS-1$ //$NON-NLS-2$
					ServiceControlManagerLogger.getResource("CLASS_ASSOCIATED") + " "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// The file's values are loaded on top of the passed-in properties.
		this.serviceProperties = new AdvancedProperties (serviceProperties);
		FileInputStream filePropertiesStream = null;
		
		try
		{
			String filePropertiesFilename = serviceTokenizer.nextToken().trim();
			// A blank second token, as in "a.b.MyService, ", means no file. A file that can't be
			// opened throws FileNotFoundException out of the constructor, after the finally block
			// runs.
			if (!filePropertiesFilename.equals("")) //$NON-NLS-1$
			{
				filePropertiesStream = new FileInputStream(filePropertiesFilename);
				getServiceProperties().load(filePropertiesStream);
			}
		}
		catch (NoSuchElementException ex)
		{
		}
		finally
		{
			if (filePropertiesStream != null)
			{
				try
				{
					// Close failures are ignored, so a read that already succeeded is not lost.
					filePropertiesStream.close();
				}
				catch (IOException e)
				{
				}
			}
		}

		// This runs only after the file load, so the service sees the merged set.
		getService().setProperties(getServiceProperties());
	}
	
	
	
	
	
	/**
	 *  method to return the service object. 
	 * @return the service object
	 */
	public Service getService() {
		return service;
	}

	/**
	 * method to return the properties. 
	 * @return the properties
	 */
	public Properties getServiceProperties() {
		return serviceProperties;
	}

	public void setService(Service service) {
		this.service = service;
	}
	

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

}
