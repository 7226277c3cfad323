/*
 * Keeps one started instance per external transport class, keyed by fully qualified class name,
 * and creates missing ones by reflection on first request. A default HTTP transport is created and
 * started when the class loads, and it can never be unloaded.
 */
package net.rim.shared.agent.external;

import java.util.concurrent.ConcurrentSkipListMap;

import net.rim.shared.SharedLogger;

/**
 * A registry for external transports
 * 
 */
public class ExternalTransportRegistry {

	// maps className of registered agent transport to the transports instances
	private static ConcurrentSkipListMap transports = new ConcurrentSkipListMap();
	/**
	 * Returned by getDefaultTransport even if its start failed in the static block. In that case
	 * it is also absent from the map.
	 */
	private static ExternalTransport defaultTransport = new HttpExternalTransport();
	private static String defaultTransportName = defaultTransport.getClass().getName(); 
	static {
		try {
			defaultTransport.start(); 
			transports.put(defaultTransportName, defaultTransport);
			SharedLogger.log(3, "Agent External Transport started: " +  defaultTransportName);		
		} catch(Exception e) {
			SharedLogger.log(1, "Agent External Transport " +  defaultTransportName + " NOT started: " + e.toString());
		}
	};

	private static synchronized ExternalTransport loadTransport(String className) {
		ExternalTransport transport = null;
		try {
			// Needs a public no-argument constructor. If construction fails, null is returned. If
			// start fails, the instance is still returned but not stored, so the next lookup
			// creates a new one.
			transport = (ExternalTransport) (Class.forName(className).newInstance());
			transport.start();
			transports.put(transport.getClass().getName(), transport);
			SharedLogger.log(3, "Agent External Transport started: " +  className);
		} catch (Throwable t) {
			SharedLogger.log(1, "Agent External Transport " +  className + " NOT started: " + t.toString());
		}
		return transport;
	}

	public static ExternalTransport getTransport(String transportName) {

		// try to find existent transport instance
		ExternalTransport transport = (ExternalTransport) transports.get(transportName);

		if (transport == null) {
			transport = loadTransport(transportName);
		}

		return transport;
	}

	public static ExternalTransport getDefaultTransport() {
	    return defaultTransport;
	}
	
	public static void unloadTransport(String transportName) {
		// Names are compared case-insensitively against the default, which is never removed or
		// stopped. Unknown names are ignored.
		if(!defaultTransportName.equalsIgnoreCase(transportName)) {
			ExternalTransport tp = (ExternalTransport)transports.remove(transportName);
			if(tp!=null) {
				tp.stop();
				SharedLogger.log(3, "Agent External Transport stopped: " +  transportName);
			}			
		}
	}
}
