package net.rim.service;

import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

/**
 * This is the abstract class that all Service Graph Configurations need to be subclassed from
 * 
 * The implementations should be implemented as a singleton.
 * 
 * Various services can query this during service initialization
 * using the static create method.
 * 
 * They would use the methods in this class to get the
 * specific services they need
 * 
 *
 */
public abstract class ServiceGraphConfiguration
{
	/**
	 * nlcrlf.
	 */
	protected static final String NEWLINE = "\r\n"; //$NON-NLS-1$
	
	/**
	 * One registry is shared by every configuration and holds lower-cased names. Names that differ
	 * only in case collide, and the last one registered wins.
	 */
	private static HashMap<String,ServiceGraphConfiguration> map = new HashMap<String,ServiceGraphConfiguration>();
	
	/**
	 * Returns the registered ServiceGraphConfiguration with the given name.
	 * 
	 * @param name the name of the service graph configuration, matched case-insensitively
	 * @return the Service Graph Configuration that matches the name requested, or null.
	 */
	public static ServiceGraphConfiguration create(String name)
	{
		ServiceGraphConfiguration serviceGraphConfiguration = null;
		if( name != null )
		{	
			// A null name and an unregistered name both give null; neither throws. Both sides fold
			// case with the default-locale toLowerCase, so they match.
			serviceGraphConfiguration = map.get(name.toLowerCase());
		}
		return serviceGraphConfiguration;
	}
	
	/**
	 * Return the Service Graph Configuration name
	 * @return the name specifier of this service graph configuration
	 */
	abstract public String getName();
	
	/**
	 * Return the Layers Configuration
	 * @return the layers configuration specifier
	 */
	abstract public String getLayers();
	
	/**
	 * Return the Graph Configuration
	 * @return the graph configuration specifier
	 */
	abstract public String getGraph();

	/**
	 * Return any properties required for the layers configuration.
	 * @return the properties for this service graph configuration and layer
	 */
	abstract public Properties getProperties();
	
	/**
	 * Hook to provide services for use by other services.
	 * 
	 * @return the services offered, to be registered
	 */

	abstract public Vector<String> getSharedServices();
	
	/**
	 * Should be implemented by subclasses to do the calculations needed
	 * to be ready to return the required data for shared services.
	 */
	abstract public void initialize();
	
	/**
	 * This method registers a ServiceGraphConfiguration under its name for later retrieval through create.
	 * 
	 * @param serviceGraphConfiguration the ServiceGraphConfiguration subclass represented by this object
	 */
	public static void register(ServiceGraphConfiguration serviceGraphConfiguration)
	{
			if( serviceGraphConfiguration != null )
			{
				String name = serviceGraphConfiguration.getName();
				// A configuration whose getName() is null is skipped silently and can never be
				// found through create.
				if( name != null )
				{
					// create looks names up in lower case
					map.put(name.toLowerCase(), serviceGraphConfiguration); 
				}
			}
	}

}
