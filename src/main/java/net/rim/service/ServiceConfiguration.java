package net.rim.service;

import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

public abstract class ServiceConfiguration {
	private static HashMap registry = new HashMap();
	protected static final String NEWLINE = "\r\n";

	/**
	 * Returns the registered ServiceConfiguration for the lower-cased name,
	 * or null if the name is null.
	 * @param name
	 * @return ServiceConfiguration
	 */
	public static ServiceConfiguration create(String name) {
		// The lookup lower-cases the name, matching the lower-cased key that register stores
		// for getName().
		if (name != null)
			return (ServiceConfiguration) ServiceConfiguration.registry.get(name.toLowerCase());
		else
			return null;
	}

	public abstract String getGraph();

	public abstract String getLayers();

	public abstract String getName();

	/**
	 * Initializes this object.
	 */
	public abstract void initialize();

	public abstract Vector getSharedServices();
	
	public abstract Properties getProperties();
		
	public static void register(ServiceConfiguration cfg) {
		// Null configurations and null names are ignored. A later registration with the same name
		// replaces the earlier one in the map shared by all instances.
		if (cfg != null) {
			String name = cfg.getName();
			if (name != null)
				registry.put(name.toLowerCase(), cfg);
		}
	}
}
