/*
 * Defines the "pmds" relay graph, whose layers depend on the registered features. initialize sets
 * MDSMode to RELAY, picks the MDSType from the IM features and starts the matching IM services.
 * getGraph and getLayers then test the same feature names, so a node appears only when its feature
 * is on, while GME and SRP are always present. getSharedServices and getProperties also read the
 * command-line properties held in serviceProperties.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.protocol.bbm.service.BbmService;
import net.rim.protocol.im.service.ServiceRegistry;
import net.rim.service.ServiceDefinition;
import net.rim.utility.props.TrimmedProperties;

public class RelayServiceGraphConfiguration extends ServiceDefinition implements IPProxyServiceConstants
{
	/**
	 * Protected, so subclasses can read the command-line properties; never null after
	 * construction.
	 */
	protected Properties serviceProperties;

	public RelayServiceGraphConfiguration(Properties cmdLineProperties)
	{
		super();
		serviceProperties = (cmdLineProperties != null) ? cmdLineProperties : new Properties();
	}

	@Override
	public void initialize()
	{
		// We set the MDS mode now
		MDSMode.setMode(MDSMode.RELAY);
		// MDSCS is only a starting value: each IM feature below overwrites it and the last match
		// wins. For example, google alone gives BBIM, while google with bbm gives BBM, because the
		// bbm check runs last.
		MDSType.setType(MDSType.MDSCS);
		// MDS Logging
		System.setProperty("MDSLog", "MDS-CS");
		
		if (serviceProperties != null 
			&& serviceProperties instanceof RimPublicProperties)
		{
			// Only a missing webconfig is filled: publicall with the db feature, publicdefault
			// without it. Input that is not RimPublicProperties is left untouched.
			if (serviceProperties.getProperty("webconfig") == null)
			{
				if (Features.hasFeature("db"))
				{
					serviceProperties.setProperty("webconfig", "publicall");
				}
				else
				{
					serviceProperties.setProperty("webconfig", "publicdefault");
				}
			}
		}

		// Each IM feature passes its own name to ServiceRegistry.registerService and switches the
		// type to BBIM.
		if (Features.hasFeature("google"))
		{
			ServiceRegistry.registerService("google");
			MDSType.setType(MDSType.BBIM);
		}
		if (Features.hasFeature("msp"))
		{
			ServiceRegistry.registerService("msp");
			MDSType.setType(MDSType.BBIM);
		}
		
		//	BBIM:yahoo, only together with the bbim feature
		if (Features.hasFeature("yahoo") && Features.hasFeature("bbim"))
		{
			ServiceRegistry.registerService("yahoo");
			MDSType.setType(MDSType.BBIM);
		}
		//	BBIM:aim
		if (Features.hasFeature("aim"))
		{
			ServiceRegistry.registerService("aim");
			MDSType.setType(MDSType.BBIM);
		}
		//	BBIM:icq
		if (Features.hasFeature("icq"))
		{
			ServiceRegistry.registerService("icq");
			MDSType.setType(MDSType.BBIM);
		}
		//	BBIM:myspace
		if (Features.hasFeature("myspace"))
		{
			ServiceRegistry.registerService("myspace");
			MDSType.setType(MDSType.BBIM);
		}
		//	BBIM:skype
		if (Features.hasFeature("skype"))
		{
			ServiceRegistry.registerService("skype");
			MDSType.setType(MDSType.BBIM);
		}
		//only initialize BBM service if bbm feature is enabled
		if (Features.hasFeature("bbm"))
		{
			// bbm does not go through ServiceRegistry; it starts BbmService instead and sets the
			// type to BBM.
			BbmService.initialize();
			MDSType.setType(MDSType.BBM);
		}
	}

	@Override
	public Vector getSharedServices()
	{
		Vector sharedServices = new Vector();
		
		sharedServices.addElement("Admin");
		if (Features.hasFeature("db"))
		{
			sharedServices.addElement("JDBC");
			// Same ACL.Mask rule as the mobitex graph: only a positive number adds AUTHORIZATION,
			// and non-numeric text throws NumberFormatException.
			if (Long.parseLong(serviceProperties.getProperty("ACL.Mask", "0")) > 0)
			{
				sharedServices.addElement("AUTHORIZATION");
			}
		}
		sharedServices.addElement("LOG");
		sharedServices.addElement("Monitor");
		
		// PUSH needs either the push or the pap feature.
		if (Features.hasFeature("push")
			|| Features.hasFeature("pap"))
		{
			sharedServices.addElement("PUSH");
		}
		
		if (Features.hasFeature("datapush"))
		{
			sharedServices.addElement("DATAPUSH");
		}
		sharedServices.addElement("SERVICE_BOOK");

		// StateRequest needs RimPublicProperties input with SRP.control true; when the key is
		// absent, the false default leaves it out.
		if(serviceProperties instanceof RimPublicProperties)
		{
			if (((RimPublicProperties)serviceProperties).getBooleanProperty("SRP.control",false))
			{
				sharedServices.addElement("StateRequest");
			}
		}

		if (Features.hasFeature("notif"))
		{
			sharedServices.add("Notification");
		}

		return sharedServices;
	}

	@Override
	public String getGraph()
	{
		StringBuilder sb = new StringBuilder();
		
		// Most edges list their protocol first and GME second, while GME SRP and GME ETP list GME
		// first; GME SRP is the only edge added without a feature test.
		if (Features.hasFeature("keynego"))
			sb.append("KEYNEGO").append(' ').append("GME").append("\r\n"); 
		if (Features.hasFeature("servicebook"))
			sb.append("SERVICE_BOOK").append(' ').append("GME").append("\r\n");
		if (Features.hasFeature("ippp"))
			sb.append("IPPP").append(' ').append("GME").append("\r\n");
		if (Features.hasFeature("srph"))
			sb.append("SRPH").append(' ').append("GME").append("\r\n");
		// One CMIME node serves both cmime and cmimep2p; getLayers picks its class per feature.
		if (Features.hasFeature("cmime") || Features.hasFeature("cmimep2p"))
			sb.append("CMIME").append(' ').append("GME").append("\r\n");
		sb.append("GME").append(' ').append("SRP").append("\r\n");

		if (Features.hasFeature("etp"))
		{
			sb.append("GME").append(' ').append("ETP").append("\r\n");
		}
		// The BBIM node, and its layer in getLayers, appear only when Features.hasBBIMFeatures
		// returns true, a test separate from the per-service checks in initialize.
		if (Features.hasBBIMFeatures())
		{
			sb.append("BBIM").append(' ').append("GME").append("\r\n");
		}
		if (Features.hasFeature("bbm"))
		{
			sb.append("RIM_IM").append(' ').append("GME").append("\r\n");
		}

		return sb.toString();
		
	}

	@Override
	public String getLayers()
	{
		StringBuilder sb = new StringBuilder();

		// Each test here matches the one for the same node in getGraph, so no node is named
		// without a class to load. CMIME gets CmimeProtocol with cmime and Cmimep2pProtocol with
		// cmimep2p.
		if (Features.hasFeature("keynego"))
			sb.append("LAYER.LOAD->KEYNEGO").append(' ').append("net.rim.protocol.keynego.KeyNegoProtocol").append("\r\n");
		if (Features.hasFeature("servicebook"))
			sb.append("LAYER.LOAD->SERVICE_BOOK").append(' ').append("net.rim.protocol.servicebookpusher.SBPusherProtocol").append("\r\n");
		if (Features.hasFeature("ippp"))
			sb.append("LAYER.LOAD->IPPP").append(' ').append("net.rim.protocol.iplayer.IPLayerProtocol").append("\r\n");
		if (Features.hasFeature("srph"))
			sb.append("LAYER.LOAD->SRPH").append(' ').append("net.rim.protocol.srph.SRPHprotocol").append("\r\n");
		if (Features.hasFeature("cmime"))
			sb.append("LAYER.LOAD->CMIME").append(' ').append("net.rim.protocol.cmimelayer.CmimeProtocol").append("\r\n");
		if (Features.hasFeature("cmimep2p"))
			sb.append("LAYER.LOAD->CMIME").append(' ').append("net.rim.protocol.cmimep2player.Cmimep2pProtocol").append("\r\n");
		if (Features.hasFeature("bbm"))
			sb.append("LAYER.LOAD->RIM_IM").append(' ').append("net.rim.protocol.bbm.BBMProtocol").append("\r\n");

		// GME and SRP are loaded unconditionally, matching the GME SRP edge that getGraph always
		// emits.
		sb.append("LAYER.LOAD->GME").append(' ').append("net.rim.protocol.gme.implementation.GmeProtocol").append("\r\n");
		sb.append("LAYER.LOAD->SRP").append(' ').append("net.rim.protocol.srp.SRPprotocol").append("\r\n");
		if (Features.hasFeature("etp"))
		{
			sb.append("LAYER.LOAD->ETP").append(' ').append("net.rim.protocol.etp.EtpLayer").append("\r\n");
		}
		if (Features.hasBBIMFeatures())
		{
			sb.append("LAYER.LOAD->BBIM").append(' ').append("net.rim.protocol.im.IMProtocol").append("\r\n");
		}
		
		return sb.toString();
	}

	@Override
	public String getName()
	{
		return "pmds";
	}

	@Override
	public Properties getProperties()
	{
		Properties properties = new Properties();

		// Begin defaults at top down order of services here...
		properties.put("SRP.KeyString","SRP.AuthenticationString");
		// Take whatever has been set for this property in the given properties
		properties.put("SRP.MainServiceName",serviceProperties.getProperty("SRP.MainServiceName", ""));
		// GME.UID and GME.GUID hold the SRP key names, not literal identifiers.
		properties.put("GME.UID","SRP.UID");
		properties.put("GME.GUID","SRP.GUID");
		properties.put("GME.COMPRESSION","FALSE");
		properties.put("GME.TIMEOUTFORHANDLEDMESSAGE","1800000"); //30 min
		properties.put("GME.DELAYBETWEENCHECKSFORTIMEOUT","18000"); //18s
		properties.put("GME.NOTIFICATION.0","HANDLED");
		properties.put("GME.NOTIFICATION.1","DELIVERED");
		
		// Set to false here, while the mobitex and loadtest graphs set it to true.
		properties.put("WebServer.PushServerSimulatorEnabled", "false");

		return new TrimmedProperties(properties, serviceProperties);
	}
}
