package net.rim.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Defines a service graph, its layers and its shared services.
 * 
 */
public abstract class ServiceDefinition {
/**
 * One map is shared by the whole process.
 */
private static Map definitions = new HashMap();

protected static final String NEWLINE = "\r\n";

public abstract String getName();
public abstract String getGraph();
public abstract String getLayers();
public abstract List getSharedServices();
public abstract void initialize();
public abstract Properties getProperties();


/**
 * Factory method that returns the registered <code>ServiceDefinition</code> object for the specified name.
 * <p>
 * Example:
 * <pre>
 * ServiceDefinition definition = ServiceDefinition.create("net.rim.vector");
 * </pre>
 * @param gn 	the name of the service definition; the lookup uses its lower case form
 */
public static ServiceDefinition create(String gn)
{
	// A null name returns null instead of throwing.
	return gn != null ? (ServiceDefinition)definitions.get(gn.toLowerCase()) : null;
}


/**
 * Register a service definition in the static map.
 * NOT synchronized
 * @param gd the {@link ServiceDefinition} to register
 */
public static void register(ServiceDefinition gd)
{
	String name = null;
	// A null definition, or one whose getName returns null, is ignored. A later definition with
	// the same name replaces the earlier one.
	if (gd == null || (name = gd.getName()) == null)
		return;
		
	definitions.put(name.toLowerCase(), gd);
}
}
