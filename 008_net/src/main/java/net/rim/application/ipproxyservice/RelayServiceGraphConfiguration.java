/*
 * Configures the relay-mode service graph, named pmds. initialize sets the mode, type and log
 * system properties, adds the servicebook feature and sets a webconfig default that depends on
 * whether db is on. The other methods read Features and the characteristics to build the shared
 * service list, a graph of CRLF-ended name pairs, the matching list of layer classes, and a set of
 * SRP and GME defaults wrapped with the characteristics.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.ippp.bridge.ServiceGraph;
import net.rim.ippp.app.common.util.props.DelegatingProperties;

public class RelayServiceGraphConfiguration extends ServiceGraph implements IPProxyServiceConstants {
	/**
	 * Never null after construction. When an argument is given, this is the caller's own object,
	 * so changes made by initialize are seen by the caller.
	 */
	public Properties properties;

	public RelayServiceGraphConfiguration(Properties characteristics) {
		if (characteristics != null) {
			properties = characteristics;
		} else {
			properties = new Properties();
		}
	}

	public void initialize() {
		System.setProperty("MDSMode","RELAY");
		System.setProperty("MDSType","MDS");
	    System.setProperty("MDSLog","MDS"); 
		Features.addFeatures("servicebook");
		// The default depends on db: publicall with it, publicdefault without it. An existing
		// webconfig value, or an object that is not a RimPublicProperties, is left unchanged.
		if (properties != null && properties instanceof RimPublicProperties && properties.getProperty("webconfig") == null) {
			if (Features.hasFeature("db")) {
				properties.setProperty("webconfig","publicall");
			} else {
				properties.setProperty("webconfig","publicdefault");
			}
		}
	}

	/* (non-Javadoc)
	 * @see net.rim.ippp.bridge.ServiceGraph#getSharedServices()
	 */
	public Vector getSharedServices() {
		Vector services = new Vector();
	    services.addElement("Admin");
	    if (Features.hasFeature("db")) {
		    services.addElement("JDBC");
	        // ACL.Mask is read only when db is on, and it must parse as a long. For example, 4
	        // adds AUTHORIZATION, while 0, a negative value or an absent key (default 0) do not. A
	        // non-numeric value makes parseLong throw NumberFormatException out of this method.
	        if (Long.parseLong(properties.getProperty("ACL.Mask","0")) > 0) {
		        services.addElement("AUTHORIZATION");
	        } 
	    }     
	    services.addElement("LOG");
	    services.addElement("Monitor");
		if (Features.hasFeature("push") || Features.hasFeature("pap")) {
		    services.addElement("PUSH"); 				
		}
		services.addElement("SERVICE_BOOK");
		return services;
	}

	/* (non-Javadoc)
	 * @see net.rim.ippp.bridge.ServiceGraph#getGraph()
	 */
	public String getGraph() {
		StringBuffer sb = new StringBuffer();
		// Each line is two service names separated by one space and ended by CRLF. With only ippp
		// on, the result is SERVICE_BOOK GME, IPPP GME, GME SRP, each on its own line.
		sb.append("SERVICE_BOOK").append(' ').append("GME").append("\r\n");
		if (Features.hasFeature("smp")) {
		    sb.append("SMP").append(' ').append("GME").append("\r\n");
		}
		if (Features.hasFeature("yahoo")) {
		    sb.append("YHO").append(' ').append("GME").append("\r\n");
		}
		if (Features.hasFeature("ippp")) {
		    sb.append("IPPP").append(' ').append("GME").append("\r\n");
	    }
		if (Features.hasFeature("srph")) {
		    sb.append("SRPH GME\r\n");
	    }
		if (Features.hasFeature("cmime")) {
		    sb.append("CMIME GME\r\n");
	    }
		sb.append("GME").append(' ').append("SRP").append("\r\n");

        // ETP is appended after GME SRP, so it is the last line whenever the etp feature is on.
        if (Features.hasFeature("etp")) {
            sb.append("GME ETP").append("\r\n");
	    }

		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see net.rim.ippp.bridge.ServiceGraph#getLayers()
	 */
	public String getLayers() {
		StringBuffer sb = new StringBuffer();
	    // Each line is LAYER.LOAD-> plus a service name, a space and a class name, in the same
	    // order as getGraph. The yahoo feature adds two lines, YHO and BBIM.
	    sb.append("LAYER.LOAD->SERVICE_BOOK").append(' ').append("net.rim.protocol.servicebookpusher.SBPusherProtocol").append("\r\n"); //"Service Book Pusher"
		if (Features.hasFeature("smp")) {
			sb.append("LAYER.LOAD->SMP").append(' ').append("net.rim.protocol.smp.SmpProtocol").append("\r\n");
	    }
		if (Features.hasFeature("yahoo")) {
			sb.append("LAYER.LOAD->YHO").append(' ').append("net.rim.protocol.yahoo.YahooProtocol").append("\r\n");
			sb.append("LAYER.LOAD->BBIM").append(' ').append("net.rim.protocol.im.IMProtocol").append("\r\n");
	    }
		if (Features.hasFeature("ippp")) {
			sb.append("LAYER.LOAD->IPPP").append(' ').append("net.rim.protocol.iplayer.IPLayerProtocol").append("\r\n"); //"IPPP"
        }
		if (Features.hasFeature("srph")) {
			sb.append("LAYER.LOAD->SRPH").append(' ').append("net.rim.protocol.srph.SrphProtocol").append("\r\n");
        }
		if (Features.hasFeature("cmime")) {
			sb.append("LAYER.LOAD->CMIME").append(' ').append("net.rim.protocol.cmimelayer.CmimeProtocol").append("\r\n");
        }


	    sb.append("LAYER.LOAD->GME").append(' ').append("net.rim.protocol.gme.implementation.GmeProtocol").append("\r\n"); //"GME"
		sb.append("LAYER.LOAD->SRP").append(' ').append("net.rim.protocol.srp.SRPprotocol").append("\r\n"); //"SRP" 

        if (Features.hasFeature("etp")) {
            sb.append("LAYER.LOAD->ETP").append(' ').append("net.rim.protocol.etp.EtpLayer").append("\r\n");
	    }

		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see net.rim.ippp.bridge.ServiceGraph#getName()
	 */
	public String getName() {
		return "pmds";
	}

	/* (non-Javadoc)
	 * @see net.rim.ippp.bridge.ServiceGraph#getProperties()
	 */
	public Properties getProperties() {
		Properties parent = new Properties();
	    parent.put("SRP.KeyString","SRP.AuthenticationString");
	    parent.put("SRP.Ping.time","600000");
	    // This is the only default taken from the characteristics. It falls back to an empty
	    // string when the key is absent.
	    parent.put("SRP.MainServiceName",properties.getProperty("SRP.MainServiceName",""));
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
		parent.put("WebServer.PushServerSimulatorEnabled","false");
		return new DelegatingProperties(parent, properties);
	}
}
