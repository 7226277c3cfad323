/*
 * Defines the "mobitex" simulator graph, a fixed IPPP, GME, MDP, MPAK, UDP chain. initialize sets
 * the shared MDSMode to SIMULATOR and MDSType to MDSCS, marks logging as MDS-CS through a system
 * property, and registers a fixed feature list. getSharedServices reads the feature set back; JDBC
 * there depends on a db feature that this initialize does not add. getProperties passes the
 * defaults below, with the command-line properties, to TrimmedProperties.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.service.ServiceDefinition;
import net.rim.utility.props.TrimmedProperties;

public class MobitexServiceGraphConfiguration extends ServiceDefinition implements IPProxyServiceConstants
{
	private Properties serviceProperties;

	public MobitexServiceGraphConfiguration(Properties cmdLineProperties)
	{
		super();
		// Never null afterwards, so getSharedServices can read ACL.Mask without a null check.
		serviceProperties = (cmdLineProperties != null) ? cmdLineProperties : new Properties();
	}

	@Override
	public void initialize()
	{
		MDSMode.setMode(MDSMode.SIMULATOR);
		MDSType.setType(MDSType.MDSCS);
		// MDS Logging
		System.setProperty("MDSLog", "MDS-CS");
		
		Features.addFeatures("crl");
        Features.addFeatures("defaulthandler");
        Features.addFeatures("http");
        Features.addFeatures("httpc");
        Features.addFeatures("httpcgen");
        Features.addFeatures("https");
        Features.addFeatures("ippp");
        Features.addFeatures("ldap");
        Features.addFeatures("ocsp");
        Features.addFeatures("pap");
        Features.addFeatures("push");
        // tls is the one feature this list adds beyond the loadtest graph's list.
        Features.addFeatures("tls");
	}

	@Override
	public Vector getSharedServices()
	{
		Vector sharedServices = new Vector();

		// JDBC, and AUTHORIZATION with it, come in only with the db feature.
		if (Features.hasFeature("db"))
		{
			sharedServices.addElement("JDBC");
			// ACL.Mask defaults to "0", so only a positive value adds AUTHORIZATION. For example,
			// "4" adds it, while "0" or "-1" do not, and non-numeric text makes Long.parseLong
			// throw NumberFormatException.
			if (Long.parseLong(serviceProperties.getProperty("ACL.Mask", "0")) > 0)
			{
				sharedServices.addElement("AUTHORIZATION");
			}
		}

		sharedServices.addElement("Admin");
		sharedServices.addElement("LOG");
		sharedServices.addElement("Monitor");
		sharedServices.addElement("PUSH");

		return sharedServices;
	}

	@Override
	public String getGraph()
	{
		StringBuilder sb = new StringBuilder();

		// Same edge format as the loadtest graph, with MPAK where that graph has GPAK.
		sb.append("IPPP").append(' ').append("GME").append("\r\n");
		sb.append("GME").append(' ').append("MDP").append("\r\n");
		sb.append("MDP").append(' ').append("MPAK").append("\r\n");
		sb.append("MPAK").append(' ').append("UDP").append("\r\n");
		
		return sb.toString();
		
	}

	@Override
	public String getLayers()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("LAYER.LOAD->IPPP").append(' ').append("net.rim.protocol.iplayer.IPLayerProtocol").append("\r\n");
		
		sb.append("LAYER.LOAD->GME").append(' ').append("net.rim.protocol.gme.implementation.GmeProtocol").append("\r\n");
		
		sb.append("LAYER.LOAD->MDP").append(' ').append("net.rim.protocol.mdplayer.MdpLayer").append("\r\n");
		
		sb.append("LAYER.LOAD->MPAK").append(' ').append("net.rim.protocol.mpaklayer.MpakLayer").append("\r\n");
		
		sb.append("LAYER.LOAD->UDP").append(' ').append("net.rim.protocol.udplayer.UdpLayer").append("\r\n");
		
		return sb.toString();
	}

	@Override
	public String getName()
	{
		return "mobitex";
	}

	@Override
	public Properties getProperties()
	{
		Properties properties = new Properties();
		
		// Begin defaults at top down order of services here...
		properties.put("GME.UID","S 00005");
		properties.put("GME.COMPRESSION", "FALSE");
		properties.put("GME.TIMEOUTFORHANDLEDMESSAGE","1800000"); //30 min		
		properties.put("GME.DELAYBETWEENCHECKSFORTIMEOUT","18000"); //18s
		properties.put("GME.NOTIFICATION.0","HANDLED");
		properties.put("GME.NOTIFICATION.1","DELIVERED");

		properties.put("IPPP.receiving.queue.timeout","3");
		properties.put("IPPP.queue.active.max","4000");
		
		properties.put("MDP.packet.ack","false");
		properties.put("MDP.datagram.ack","true");
		// 512 here against 1290 in the loadtest graph, still under the 1400 UDP MTU below.
		properties.put("MDP.packet.size.max","512");
		properties.put("MDP.datagram.timeout","120000");
		// Routing point 2 is paired with GME as in the loadtest graph; the values of the last two
		// entries are property key names.
		properties.put("MDP.associate.routing.point.value.2","GME");
		properties.put("MDP.associate.routing.point.symbole.GME","2");
		properties.put("MDP.map.source.routing.point.value.2","MDP.associate.routing.point.symbole.GME");
		properties.put("MDP.map.destination.routing.point.value.2","MDP.associate.routing.point.value.2");	
		properties.put("UDP.receive.datagram.mtu.size","1400");
	
		// Ten pool threads, a tenth of the loadtest graph's 100.
		properties.put("ThreadPool.NumberOfThreads","10");
		
		properties.put("WebServer.PushServerSimulatorEnabled", "true");
		
		return new TrimmedProperties(properties, serviceProperties);
	}

	public void setDefaultProperties(RimPublicProperties properties)
	{
	}
}
