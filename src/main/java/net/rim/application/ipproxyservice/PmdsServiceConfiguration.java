/*
 * Describes the pmds service to the service graph framework: shared service names, the arcs
 * between protocol layers, the layer classes to load, a default property set and start-up system
 * settings. Most output depends on Features flags read at call time, so each call reflects
 * whichever features are enabled then, including the servicebook feature that initialize adds.
 * configProperties supplies ACL.Mask, SRP.MainServiceName and webconfig, and getProperties
 * combines it with the defaults; initialize may write a webconfig default into it.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.service.ServiceGraphConfiguration;

import net.rim.utility.props.TrimmedProperties;

/**
 * Graph and service configuration of the pmds service.
 */
public class PmdsServiceConfiguration extends ServiceGraphConfiguration {
	/**
	 * Properties of the service
	 */
	protected Properties configProperties;

	/**
	 * Constructor for the PmdsServiceConfiguration object
	 *
	 *@param properties  properties of the service, or null for none
	 */
	public PmdsServiceConfiguration(Properties properties) {
		// A null argument is replaced by an empty Properties so every later getProperty call on
		// configProperties has an object to read.
		if (properties != null) {
			configProperties = properties;
		} else {
			configProperties = new Properties();
		}
	}

	/**
	 * Gets the sharedServices attribute of the PmdsServiceConfiguration object
	 *
	 *@return   The sharedServices value
	 */
	public Vector getSharedServices() {
		try {
			Vector toReturn = new Vector();
			toReturn.addElement("Admin");
			if (Features.hasFeature("db")) {
				toReturn.addElement("JDBC");
				// Only when db is enabled, ACL.Mask is parsed as a long, defaulting to "0" when
				// absent; a value such as 4 adds AUTHORIZATION after JDBC, while 0 or a negative
				// value adds nothing.
				if (Long.parseLong(configProperties.getProperty("ACL.Mask", "0")) > 0) {
					toReturn.addElement("AUTHORIZATION");
				}
			}
			toReturn.addElement("LOG");
			toReturn.addElement("Monitor");
			// PUSH is added once if either push or pap is enabled.
			if (Features.hasFeature("push") || Features.hasFeature("pap")) {
				toReturn.addElement("PUSH");
			}
			toReturn.addElement("SERVICE_BOOK");
			return toReturn;
		} catch (NullPointerException e) {
			throw e;
		} catch (IndexOutOfBoundsException e) {
			throw e;
		}
	}


	/**
	 * Gets the graph attribute of the PmdsServiceConfiguration object
	 *
	 *@return   The graph value
	 */
	public String getGraph() {
		try {
			StringBuffer graph = new StringBuffer();
			// Each arc is one line of source node, a space and target node, ended by CRLF; with no
			// optional features the result is "SERVICE_BOOK GME" followed by "GME SRP".
			graph.append("SERVICE_BOOK").append(' ').append("GME").append("\r\n");
			if (Features.hasFeature("smp")) {
				graph.append("SMP").append(' ').append("GME").append("\r\n");
			}
			if (Features.hasFeature("yahoo")) {
				graph.append("YHO").append(' ').append("GME").append("\r\n");
			}
			if (Features.hasFeature("ippp")) {
				graph.append("IPPP").append(' ').append("GME").append("\r\n");
			}
            if (Features.hasFeature("srph")) {
                graph.append("SRPH").append(' ').append("GME").append("\r\n");
            }
            if (Features.hasFeature("cmime")) {
                graph.append("CMIME").append(' ').append("GME").append("\r\n");
            }
			// Every enabled source layer feeds GME, and GME always connects to SRP; ETP, when
			// enabled, is a second target of GME, appended after the SRP arc.
			graph.append("GME").append(' ').append("SRP").append("\r\n");
			if (Features.hasFeature("etp")) {
				graph.append("GME").append(' ').append("ETP").append("\r\n");
			}
			return graph.toString();
		} catch (NullPointerException e) {
			throw e;
		} catch (IndexOutOfBoundsException e) {
			throw e;
		}
	}


	/**
	 * Gets the layers attribute of the PmdsServiceConfiguration object
	 *
	 *@return   The layers value
	 */
	public String getLayers() {
		try {
			StringBuffer layers = new StringBuffer();
			// Each entry reads LAYER.LOAD-> followed by the node name, a space and the layer
			// class, ended by CRLF.
			layers.append("LAYER.LOAD->")
			    .append("SERVICE_BOOK")
			    .append(' ').append("net.rim.protocol.servicebookpusher.SBPusherProtocol")
			    .append("\r\n");
			if (Features.hasFeature("smp")) {
				layers.append("LAYER.LOAD->")
				    .append("SMP")
				    .append(' ').append("net.rim.protocol.smp.SmpProtocol")
				    .append("\r\n");
			}
			// The yahoo feature loads two layers, YHO and then BBIM.
			if (Features.hasFeature("yahoo")) {
				layers.append("LAYER.LOAD->")
				    .append("YHO")
				    .append(' ').append("net.rim.protocol.yahoo.YahooProtocol")
				    .append("\r\n");
				layers.append("LAYER.LOAD->")
				    .append("BBIM")
				    .append(' ').append("net.rim.protocol.im.IMProtocol")
				    .append("\r\n");
			}
			if (Features.hasFeature("ippp")) {
				layers.append("LAYER.LOAD->")
				    .append("IPPP")
				    .append(' ')
				    .append("net.rim.protocol.iplayer.IPLayerProtocol")
				    .append("\r\n");
			}
            if (Features.hasFeature("srph")) {
                layers.append("LAYER.LOAD->")
                        .append("SRPH")
                        .append(' ')
                        .append("net.rim.protocol.srph.SrphProtocol")
                        .append("\r\n");
            }
            if (Features.hasFeature("cmime")) {
                layers.append("LAYER.LOAD->")
                        .append("CMIME")
                        .append(' ')
                        .append("net.rim.protocol.cmimelayer.CmimeProtocol")
                        .append("\r\n");
            }
			layers.append("LAYER.LOAD->")
			    .append("GME")
			    .append(' ').append("net.rim.protocol.gme.implementation.GmeProtocol")
			    .append("\r\n");
			layers.append("LAYER.LOAD->")
			    .append("SRP")
			    .append(' ').append("net.rim.protocol.srp.SRPprotocol")
			    .append("\r\n");
			if (Features.hasFeature("etp")) {
				layers.append("LAYER.LOAD->")
				    .append("ETP")
				    .append(' ').append("net.rim.protocol.etp.EtpLayer")
				    .append("\r\n");
			}
			return layers.toString();
		} catch (NullPointerException e) {
			throw e;
		} catch (IndexOutOfBoundsException e) {
			throw e;
		}
	}


	/**
	 * Gets the name attribute of the PmdsServiceConfiguration object
	 *
	 *@return   The name value
	 */
	public String getName() {
		try {
			return "pmds";
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (NullPointerException e) {
			throw e;
		}
	}


	/**
	 * Gets the properties attribute of the PmdsServiceConfiguration object
	 *
	 *@return   The properties value
	 */
	public Properties getProperties() {
		try {
			Properties props = new Properties();
			props.put("SRP.KeyString", "SRP.AuthenticationString");
			props.put("SRP.Ping.time", "600000");
			// The main service name is copied from configProperties rather than fixed, with the
			// empty string as fallback.
			props.put("SRP.MainServiceName", configProperties.getProperty("SRP.MainServiceName", ""));

			props.put("GME.UID", "SRP.UID");
			props.put("GME.GUID", "SRP.GUID");
			props.put("GME.COMPRESSION", "FALSE");

			props.put("GME.DELIVERED", "1");
			props.put("GME.HANDLED", "0");
			props.put("GME.DELIVEREDANDHANDLED", "0");
			props.put("GME.DELIVEREDNOTHANDLED", "10");

			props.put("GME.TIMEOUTFORHANDLEDMESSAGE", "10000");
			props.put("GME.DELAYBETWEENCHECKSFORTIMEOUT", "1000");

			props.put("GME.NOTIFICATION.0", "HANDLED");
			props.put("GME.NOTIFICATION.1", "DELIVERED");

			props.put("WebServer.PushServerSimulatorEnabled", "false");
			// The fixed defaults and configProperties are passed together to TrimmedProperties,
			// which is what callers receive.
			return new TrimmedProperties(props, configProperties);
		} catch (NullPointerException e) {
			throw e;
		} catch (IndexOutOfBoundsException e) {
			throw e;
		}
	}


	/**
	 * Sets the system properties and features of the service.
	 */
	public void initialize() {
		try {
			// System properties are JVM-wide, so these settings reach every component in the
			// process, not just this service.
			System.setProperty("SimulatorMode", "0");
			System.setProperty("RelaySRP", "1");
			// Enabling servicebook changes what later servicebook feature checks report; the
			// SERVICE_BOOK layer itself is added by getGraph and getLayers whatever the features.
			Features.addFeatures("servicebook");

			if (configProperties != null) {
				// A webconfig default is written only into a RimPublicProperties that has none:
				// publicall when db is enabled, otherwise publicdefault; an explicit webconfig is
				// left as is.
				if (configProperties instanceof RimPublicProperties) {
					if (configProperties.getProperty("webconfig") == null) {
						if (Features.hasFeature("db")) {
							configProperties.setProperty("webconfig", "publicall");
						} else {
							configProperties.setProperty("webconfig", "publicdefault");
						}
					}
				}
			}
		} catch (NullPointerException e) {
			throw e;
		} catch (IndexOutOfBoundsException e) {
			throw e;
		}
	}
}
