/*
 * Supplies the relay-mode service graph setup. initialize() marks the process as a relay through
 * system properties, adds the servicebook feature and enables instant-messaging services.
 * getGraph() lists links between named layers, and getLayers() maps those same names to protocol
 * classes to load, so a feature guarded in one needs the same guard in the other.
 * getSharedServices() and getProperties() read the constructor's settings, which initialize() may
 * extend with a webconfig default.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.ippp.core.impl.util.props.LayeredProperties;
import net.rim.ippp.im.session.ImServiceRegistry;
import net.rim.ippp.translation.ServiceGraphRegistry;

public class RelayServiceGraphConfiguration extends ServiceGraphRegistry implements
		IPProxyServiceConstants {

	/**
	 * The constructor never leaves this null, because a null argument is replaced by an empty
	 * Properties; the readers below use it without a null check.
	 */
	public Properties settings;

	public RelayServiceGraphConfiguration(Properties a_props) {
		if (a_props != null) {
			settings = a_props;
		} else {
			settings = new Properties();
		}
	}

	@Override
	public void initialize() {
		
		// Shutdown.shutdown() declines to stop only when MDSMode is "BES", so with "RELAY" set
		// here that check does not block shutdown.
		System.setProperty("MDSMode", "RELAY");
		System.setProperty("MDSType","MDS-CS");
		System.setProperty("MDSLog", "MDS-CS");
		
		// Added unconditionally, unlike the features tested below.
		Features.addFeatures("servicebook");

		/*
		 * Default the web configuration level from the db feature.
		 */
		if (settings != null && settings instanceof RimPublicProperties
				&& settings.getProperty("webconfig") == null) {
			// Only reached when settings is a RimPublicProperties with no webconfig yet, so an
			// explicit value is kept; with db the level becomes publicall, otherwise
			// publicdefault.
			if (Features.hasFeature("db")) {
				settings.setProperty("webconfig", "publicall");
			} else {
				settings.setProperty("webconfig", "publicdefault");
			}
		}

		/*
		 * Add any instant messagers here if configured.
		 */
		if (Features.hasFeature("sametime")) {
			ImServiceRegistry.enableService("sametime");
		}
		if (Features.hasFeature("groupwise")) {
			ImServiceRegistry.enableService("groupwise");
		}
		if (Features.hasFeature("lcs")) {
			ImServiceRegistry.enableService("lcs");
		}
		if (Features.hasFeature("cwa")) {
			ImServiceRegistry.enableService("cwa");
		}
		if (Features.hasFeature("jabber")) {
			ImServiceRegistry.enableService("jabber");
		}
		if (Features.hasFeature("google")) {
			ImServiceRegistry.enableService("google");
		}
		if(Features.hasFeature("msp")) {
			ImServiceRegistry.enableService("msp");
		}
	}

	@Override
	public Vector<String> getSharedServices() {
		// Insertion order is kept: Admin, LOG, Monitor and SERVICE_BOOK are always present, and
		// the optional entries fall between them.
		Vector<String> services = new Vector<String>();
		services.addElement("Admin");
		if (Features.hasFeature("db")) {
			services.addElement("JDBC");
			// Only checked when db is enabled; the default "0" leaves authorization off, a value
			// such as 3 adds AUTHORIZATION, and a non-numeric value makes Long.parseLong throw
			// NumberFormatException out of this method.
			if (Long.parseLong(settings.getProperty("ACL.Mask", "0")) > 0) {
				services.addElement("AUTHORIZATION");
			}
		}
		services.addElement("LOG");
		services.addElement("Monitor");
		if (Features.hasFeature("push")
				|| Features.hasFeature("pap")) {
			services.addElement("PUSH");
		}
		services.addElement("SERVICE_BOOK");
		// A RimPublicProperties is read through getBooleanProperty, other settings are parsed
		// directly.
		if (settings instanceof RimPublicProperties
				? ((RimPublicProperties) settings).getBooleanProperty("SRP.control", false)
				: Boolean.parseBoolean(settings.getProperty("SRP.control", "false"))) {
			services.addElement("StateRequest");
		}

		return services;
	}

	@Override
	public String getGraph() {
		// Each line is "FROM TO" ended by CRLF; with no features and no BBIM features the result
		// is "SERVICE_BOOK GME\r\nGME SRP\r\n", since those two links are unconditional.
		StringBuffer graph = new StringBuffer();

		if (Features.hasFeature("keynego")) {
			graph.append("KEYNEGO").append(' ').append("GME")
					.append("\r\n");
		}

		graph.append("SERVICE_BOOK").append(' ').append("GME")
				.append("\r\n");

		if (Features.hasFeature("smp")) {
			graph.append("SMP").append(' ').append("GME").append(
					"\r\n");
		}
		if (Features.hasFeature("yahoo")) {
			graph.append("YHO").append(' ').append("GME")
					.append("\r\n");
		}
		if (Features.hasFeature("ippp")) {
			graph.append("IPPP").append(' ').append("GME")
					.append("\r\n");
		}
		if (Features.hasFeature("srph")) {
			graph.append("SRPH GME\r\n");
		}
		if (Features.hasFeature("cmime")) {
			graph.append("CMIME GME\r\n");
		}
		// The lines above feed into GME; this one and the ETP line below lead out of GME.
		graph.append("GME").append(' ').append("SRP").append(
				"\r\n");
		
		if (Features.hasFeature("etp")) {
			graph.append("GME ETP").append("\r\n");
		}
		if(Features.hasBBIMFeatures()){
			graph.append("BBIM").append(' ').append("GME").append("\r\n");
		}
		return graph.toString();
	}

	@Override
	public String getLayers() {
		// Each line is "LAYER.LOAD->NAME" then a class name, using the names from getGraph();
		// SERVICE_BOOK, GME and SRP are always loaded.
		StringBuffer channels = new StringBuffer();

		if (Features.hasFeature("keynego")) {
			channels.append("LAYER.LOAD->KEYNEGO").append(' ')
					.append("net.rim.protocol.keynego.KeyNegoProtocol").append("\r\n");
		}

		channels.append("LAYER.LOAD->SERVICE_BOOK").append(' ')
				.append("net.rim.protocol.servicebookpusher.SBPusherProtocol").append("\r\n");
		
		if (Features.hasFeature("smp")) {
			channels.append("LAYER.LOAD->SMP").append(' ').append(
					"net.rim.protocol.smp.SmpProtocol").append("\r\n");
		}
		if (Features.hasFeature("yahoo")) {
			channels.append("LAYER.LOAD->YHO").append(' ')
					.append("net.rim.protocol.yahoo.YahooProtocol").append("\r\n");
			channels.append("LAYER.LOAD->BBIM").append(' ')
			.append("net.rim.protocol.im.IMProtocol").append("\r\n");
		}

		if (Features.hasFeature("ippp")) {
			channels.append("LAYER.LOAD->IPPP").append(' ')
					.append("net.rim.protocol.iplayer.IPLayerProtocol").append("\r\n");
		}
		if (Features.hasFeature("srph")) {
			channels.append("LAYER.LOAD->SRPH").append(' ')
			.append("net.rim.protocol.srph.SrphProtocol").append("\r\n");
		}		
		if (Features.hasFeature("cmime")) {
			channels.append("LAYER.LOAD->CMIME").append(' ')
			.append("net.rim.protocol.cmimelayer.CmimeProtocol").append("\r\n");
		}
		channels.append("LAYER.LOAD->GME").append(' ').append(
				"net.rim.protocol.gme.implementation.GmeProtocol").append("\r\n");
		channels.append("LAYER.LOAD->SRP").append(' ').append(
				"net.rim.protocol.srp.SRPprotocol").append("\r\n");
		
		if (Features.hasFeature("etp")) {
			channels.append("LAYER.LOAD->ETP").append(' ')
					.append("net.rim.protocol.etp.EtpLayer").append("\r\n");
		}

		if(Features.hasBBIMFeatures()){
			channels.append("LAYER.LOAD->BBIM").append(' ')
			.append("net.rim.protocol.im.IMProtocol").append("\r\n");
		}
		return channels.toString();
	}

	@Override
	public String getName() {
		return "pmds";
	}

	@Override
	public Properties getProperties() {
		// This local shadows the field, so configured values are read through this.settings; only
		// SRP.MainServiceName is copied, defaulting to an empty string.
		Properties settings = new Properties();
		settings.put("SRP.KeyString", "SRP.AuthenticationString");
		settings.put("SRP.MainServiceName", this.settings.getProperty(
				"SRP.MainServiceName", ""));
		settings.put("GME.UID", "SRP.UID");
		settings.put("GME.GUID", "SRP.GUID");
		settings.put("GME.COMPRESSION", "FALSE");
		settings.put("GME.DELIVERED", "1");
		settings.put("GME.HANDLED", "0");
		settings.put("GME.DELIVEREDANDHANDLED", "0");
		settings.put("GME.DELIVEREDNOTHANDLED", "10");
		settings.put("GME.TIMEOUTFORHANDLEDMESSAGE", "1800");
		settings.put("GME.DELAYBETWEENCHECKSFORTIMEOUT", "1000");
		settings.put("GME.NOTIFICATION.0", "HANDLED");
		settings.put("GME.NOTIFICATION.1", "DELIVERED");
		settings.put("WebServer.PushServerSimulatorEnabled", "false");

		// The fixed table built here is passed first and the configured settings second.
		return new LayeredProperties(settings, this.settings);
	}
}
