/*
 * Configures the monitor-mode service graph. initialize sets the mode, type and log names as JVM
 * system properties, adds the monitorRPC feature and may set a default for webconfig. The getters
 * then report the shared services, an empty graph and layer list, the name monitorrpc, and the
 * properties wrapped over an empty parent.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.ippp.bridge.ServiceGraph;
import net.rim.ippp.app.common.util.props.DelegatingProperties;

public class MonitorServiceGraphConfiguration extends ServiceGraph implements IPProxyServiceConstants {
	/**
	 * Never null after construction. A non-null argument is kept as the same object, so the
	 * webconfig default that initialize writes lands in the caller's properties.
	 */
	private Properties properties;

	public MonitorServiceGraphConfiguration(Properties characteristics) {
		if (characteristics != null) {
			properties = characteristics;
		} else {
			properties = new Properties();
		}
	}

	public void initialize() {
		System.setProperty("MDSMode","MONITOR");
		System.setProperty("MDSType","MDS");
	    System.setProperty("MDSLog","MDS"); 
	    Features.addFeatures("monitorRPC");
		// Only a RimPublicProperties with webconfig unset gets the monitorrpc default. An existing
		// value, or any other Properties class, is left alone.
		if (properties != null && properties instanceof RimPublicProperties && properties.getProperty("webconfig") == null) {
			    properties.setProperty("webconfig","monitorrpc");	
		}
	}

	/* (non-Javadoc)
	 * @see net.rim.ippp.bridge.ServiceGraph#getSharedServices()
	 */
	public Vector getSharedServices() {
		Vector services = new Vector();
	    services.addElement("Admin");
	    services.addElement("Monitor"); 
	    // With db on, the list is Admin, Monitor, JDBC, LOG. Without db, JDBC is left out.
	    if (Features.hasFeature("db")) {
		    services.addElement("JDBC");
	    }     
	    services.addElement("LOG");
		return services;
	}

	/* (non-Javadoc)
	 * @see net.rim.ippp.bridge.ServiceGraph#getGraph()
	 */
	public String getGraph() {
		StringBuffer sb = new StringBuffer();
		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see net.rim.ippp.bridge.ServiceGraph#getLayers()
	 */
	public String getLayers() {
		StringBuffer sb = new StringBuffer();
		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see net.rim.ippp.bridge.ServiceGraph#getName()
	 */
	public String getName() {
		return "monitorrpc";
	}

	/* (non-Javadoc)
	 * @see net.rim.ippp.bridge.ServiceGraph#getProperties()
	 */
	public Properties getProperties() {
		Properties parent = new Properties();
		return new DelegatingProperties(parent,properties);
	}
}
