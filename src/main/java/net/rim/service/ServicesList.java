package net.rim.service;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class implements a list of services belonging to a service graph.
 */
public  class ServicesList {
	/** List of services. */
	private Hashtable services;
	/* get selected Service */
	public ServiceRecord getServiceRecord(	String serviceId	)
	throws Throwable
	{  return(ServiceRecord)services.get(serviceId);
	}
	/**
	 * Return an enumeration of the table of services
	 * @return Enumeration of the table of services
	 */
	public synchronized Enumeration list(){
		// Enumerates a copy, so callers can iterate while the table changes.
		return ((Hashtable)services.clone()).elements();
	}
	/**
	 * Service constructor.
	 * configuration : Layer configuration retrieval.
	 */
	public ServicesList(ServiceGraphConfiguration configuration, Properties properties) throws Throwable
	{  String serviceName;
		ServiceRecord aServiceRecord;
		String layerId;
		// Properties.load reads the stream as ISO 8859-1. If a key appears twice, only its last
		// value is kept.
		ByteArrayInputStream serviceGraphConfiguration = new ByteArrayInputStream(configuration.getLayers().getBytes());
		services = new Hashtable();
		Properties lProperties = new Properties();
		lProperties.load(serviceGraphConfiguration);
		Enumeration enumeration = lProperties.keys();
		String currentProp;
		enumeration = lProperties.keys();
		while ( enumeration.hasMoreElements() )  {
			currentProp = (String)enumeration.nextElement();
			// Only keys "LAYER.LOAD->id" create a record, keyed by the text after "->". Example:
			// "LAYER.LOAD->X = cls " gives id "X" and value "cls". The trim matters because load
			// keeps trailing spaces.
			if ( currentProp.startsWith("LAYER.LOAD->") ) {
				layerId = currentProp.substring(currentProp.indexOf("->")+2,currentProp.length());
				serviceName = layerId;
				aServiceRecord = new ServiceRecord(serviceName,lProperties.getProperty(currentProp).trim(),properties);
				services.put(serviceName, aServiceRecord);
			}
		}
	}
}
