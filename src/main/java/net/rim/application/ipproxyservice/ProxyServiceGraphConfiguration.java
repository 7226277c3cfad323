/*
 * Configures the proxy-mode service graph, named proxy. initialize sets the mode and type through
 * MDSMode and MDSType, sets the MDSLog and RemoteSRP system properties, adds the proxy feature and
 * may set webconfig to proxy. The other methods read Features to decide which services, graph
 * lines, layer classes and GME/SRP defaults appear. With none of servicebook, smp, yahoo or ippp
 * on, the graph and layers are empty and only the thread pool and push simulator defaults remain.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.service.ServiceDefinition;
import net.rim.utility.props.TrimmedProperties;

public class ProxyServiceGraphConfiguration extends ServiceDefinition implements IPProxyServiceConstants {
	/**
	 * Never null after construction. When an argument is given, this is the caller's own object,
	 * so the webconfig default written by initialize is visible to the caller.
	 */
	private Properties properties;

	public ProxyServiceGraphConfiguration(Properties characteristics) {
		if (characteristics != null) {
			properties = characteristics;
		} else {
			properties = new Properties();
		}
	}

	public void initialize() {
		MDSMode.setMode(MDSMode.PROXY);
		MDSType.setType(MDSType.MDSCS);
	    System.setProperty("MDSLog","MDS"); 
		System.setProperty("RemoteSRP","1");
		Features.addFeatures("proxy");
		// Only a RimPublicProperties whose webconfig is unset is changed; an existing value is
		// kept.
		if (properties != null && properties instanceof RimPublicProperties && properties.getProperty("webconfig") == null) {
				properties.setProperty("webconfig","proxy");	
		}
	}

	/* (non-Javadoc)
	 * @see net.rim.service.ServiceDefinition#getSharedServices()
	 */
	public Vector getSharedServices() {
		Vector services = new Vector();
	    services.addElement("Admin");
	    if (Features.hasFeature("db")) {
		    services.addElement("JDBC");
	        // ACL.Mask is consulted only with db on. A value above zero, such as 2, adds
	        // AUTHORIZATION, and text that is not a long makes parseLong throw
	        // NumberFormatException out of this method.
	        if (Long.parseLong(properties.getProperty("ACL.Mask","0")) > 0) {
		        services.addElement("AUTHORIZATION");
	        } 
	    }     
	    services.addElement("LOG");
	    services.addElement("Monitor");
		if (Features.hasFeature("push") || Features.hasFeature("pap")) {
		    services.addElement("PUSH"); 				
		}
        // SERVICE_BOOK is listed only when the servicebook feature is on.
        if (Features.hasFeature("servicebook")) {
            services.addElement("SERVICE_BOOK");
        }
		return services;
	}

	/* (non-Javadoc)
	 * @see net.rim.service.ServiceDefinition#getGraph()
	 */
	public String getGraph() {
		StringBuffer sb = new StringBuffer();
		if (Features.hasFeature("servicebook")) {
		    // Each line is two service names, a space and CRLF. With servicebook and ippp on, the
		    // result is SERVICE_BOOK GME, IPPP GME, GME SRP.
		    sb.append("SERVICE_BOOK").append(' ').append("GME").append("\r\n");
		}
		if (Features.hasFeature("smp")) {
		    sb.append("SMP").append(' ').append("GME").append("\r\n");
		}
		if (Features.hasFeature("yahoo")) {
		    sb.append("YHO").append(' ').append("GME").append("\r\n");
		}
		if (Features.hasFeature("ippp")) {
		    sb.append("IPPP").append(' ').append("GME").append("\r\n");
	    }
	    // The same four-feature test guards the GME and SRP lines in getLayers and the GME/SRP
	    // defaults in getProperties, so change all three together.
	    if (Features.hasFeature("servicebook") || Features.hasFeature("smp") || Features.hasFeature("yahoo") || Features.hasFeature("ippp")) {
		    sb.append("GME").append(' ').append("SRP").append("\r\n");
	    }

		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see net.rim.service.ServiceDefinition#getLayers()
	 */
	public String getLayers() {
		StringBuffer sb = new StringBuffer();
	    if (Features.hasFeature("servicebook")) {
			sb.append("LAYER.LOAD->SERVICE_BOOK").append(' ').append("net.rim.protocol.servicebookpusher.SBPusherProtocol").append("\r\n"); //"Service Book Pusher"
	    }
		if (Features.hasFeature("smp")) {
			sb.append("LAYER.LOAD->SMP").append(' ').append("net.rim.protocol.smp.SmpProtocol").append("\r\n");
	    }
		if (Features.hasFeature("yahoo")) {
			sb.append("LAYER.LOAD->YHO").append(' ').append("net.rim.protocol.yahoo.YahooProtocol").append("\r\n");
	    }
		if (Features.hasFeature("ippp")) {
			sb.append("LAYER.LOAD->IPPP").append(' ').append("net.rim.protocol.iplayer.IPLayerProtocol").append("\r\n"); //"IPPP"
        }
	    // GME and SRP are loaded together whenever any of servicebook, smp, yahoo or ippp is on,
	    // matching the GME SRP line in getGraph.
	    if (Features.hasFeature("servicebook") || Features.hasFeature("smp") || Features.hasFeature("yahoo") || Features.hasFeature("ippp")) {
			sb.append("LAYER.LOAD->GME").append(' ').append("net.rim.protocol.gme.implementation.GmeProtocol").append("\r\n"); //"GME"
			sb.append("LAYER.LOAD->SRP").append(' ').append("net.rim.protocol.srp.SRPprotocol").append("\r\n"); //"SRP" 
	    }
		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see net.rim.service.ServiceDefinition#getName()
	 */
	public String getName() {
		return "proxy";
	}

	/* (non-Javadoc)
	 * @see net.rim.service.ServiceDefinition#getProperties()
	 */
	public Properties getProperties() {
		Properties parent = new Properties();
        if (Features.hasFeature("servicebook") || Features.hasFeature("smp") || Features.hasFeature("yahoo") || Features.hasFeature("ippp")) {
		  parent.put("SRP.KeyString","SRP.AuthenticationString");
		  parent.put("SRP.Ping.time","600000");
		  // This default is fixed at an empty string rather than read from the characteristics.
		  parent.put("SRP.MainServiceName","");
		  parent.put("GME.UID","SRP.UID");
		  parent.put("GME.GUID","SRP.GUID");
		  parent.put("GME.COMPRESSION","FALSE");
		  parent.put("GME.DELIVERED","1");
		  parent.put("GME.HANDLED","0");
		  parent.put("GME.DELIVEREDANDHANDLED","0");
		  parent.put("GME.DELIVEREDNOTHANDLED","10");
		  parent.put("GME.TIMEOUTFORHANDLEDMESSAGE","10000");
		  parent.put("GME.DELAYBETWEENCHECKSFORTIMEOUT","1000");
		  parent.put("GME.NOTIFICATION.0","HANDLED");
		  parent.put("GME.NOTIFICATION.1","DELIVERED");
	    }
	    // These two defaults are set whether or not the SRP and GME block above applies.
	    parent.put("ThreadPool.NumberOfThreads","100");
		parent.put("WebServer.PushServerSimulatorEnabled","false");
		// The defaults and the characteristics are combined by TrimmedProperties, with parent
		// passed first.
		return new TrimmedProperties(parent, properties);
	}
}
