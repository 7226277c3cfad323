/*
 * Abstract source of a bridge's layer text, graph text, name and properties. A static registry
 * maps lower-cased names to registered graphs, so create finds them regardless of case and returns
 * null for a null or unknown name. register ignores a null graph or a graph with a null name.
 */
package net.rim.ippp.bridge;

import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

public abstract class ServiceGraph {

	static private HashMap registry = new HashMap();
	static public final String NEWLINE = "\r\n";

	public static ServiceGraph create(String name) {
		ServiceGraph graph = null;
		if (name != null) {
			graph = (ServiceGraph) registry.get(name.toLowerCase());
		}
		return graph;
	}

	public abstract String getLayers();
	public abstract String getGraph();
	public abstract String getName();
	public abstract void initialize();
	public abstract Vector getSharedServices();
	public abstract Properties getProperties();

	public static void register(ServiceGraph graph) {
		if (graph != null) {
			String name = graph.getName();
			if (name != null) {
				// stored lower case so that create() finds it
				registry.put(name.toLowerCase(), graph);
			}
		}
	}

}
