/*
 * Defines the "loadtest" service graph, a fixed IPPP, GME, MDP, GPAK, UDP chain with no branches
 * that depend on features. initialize puts the process-wide MDSMode into SIMULATOR and registers a
 * fixed feature list. getGraph and getLayers describe the chain and the class loaded for each
 * node. getProperties passes the defaults built below, together with the command-line properties,
 * to TrimmedProperties. Unlike the mobitex, monitor and relay graphs, initialize leaves MDSType as
 * it was.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.service.ServiceDefinition;
import net.rim.utility.props.TrimmedProperties;

public class LoadTestServiceGraphConfiguration extends ServiceDefinition
{
	/**
	 * Command-line properties given at construction; never null afterwards, because a null
	 * argument is replaced by an empty set.
	 */
	private Properties serviceProperties;

	public LoadTestServiceGraphConfiguration(Properties cmdLineProperties)
	{
		super();
		serviceProperties = (cmdLineProperties != null) ? cmdLineProperties : new Properties();
	}

	@Override
	public void initialize()
	{
		// A simulator graph like gprs: the admin service and the shutdown command (which writes the
		// load test report) depend on the mode.
		MDSMode.setMode(MDSMode.SIMULATOR);
		// The same names the mobitex graph adds, except that tls is left out.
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
	}

	@Override
	public Vector getSharedServices()
	{
		// Only two shared services: there is no Monitor, JDBC or PUSH entry here whatever features
		// are on.
		Vector sharedServices = new Vector();
		sharedServices.addElement("LOG");
		// The start reads its configuration through the Admin service on every graph.
		sharedServices.addElement("Admin");
		return sharedServices;
	}

	@Override
	public String getGraph()
	{
		// Each line names two adjacent layers separated by a space and ends in CRLF. Every name
		// used here has a matching LAYER.LOAD entry in getLayers, so a node added to one method
		// needs the other too.
		StringBuilder sb = new StringBuilder();

		sb.append("IPPP GME").append("\r\n");
		sb.append("GME MDP").append("\r\n");
	
		sb.append("MDP GPAK").append("\r\n");

		sb.append("GPAK UDP").append("\r\n");

		return sb.toString();
		
	}

	@Override
	public String getLayers()
	{
		// One line per node: LAYER.LOAD->NAME, a space, then the fully qualified class to load for
		// that node.
		StringBuilder sb = new StringBuilder();

		sb.append("LAYER.LOAD->IPPP").append(' ').append("net.rim.protocol.iplayer.IPLayerProtocol").append("\r\n");
		sb.append("LAYER.LOAD->GME").append(' ').append("net.rim.protocol.gme.implementation.GmeProtocol").append("\r\n");
		
		sb.append("LAYER.LOAD->MDP").append(' ').append("net.rim.protocol.mdplayer.MdpLayer").append("\r\n");
		
		sb.append("LAYER.LOAD->GPAK").append(' ').append("net.rim.protocol.gpaklayer.GpakLayer").append("\r\n");
		sb.append("LAYER.LOAD->UDP").append(' ').append("net.rim.protocol.udplayer.UdpLayer").append("\r\n");


		return sb.toString();
	}

	@Override
	public String getName()
	{
		return "loadtest";
	}

	@Override
	public Properties getProperties()
	{
		// Each layer of the chain gets its own loadtest flag set to "true", and LoadTest.enabled
		// is added; the other graphs set neither.
		Properties properties = new Properties();

		// Begin defaults at top down order of services here...
		properties.put("GME.UID","SV000000");
		properties.put("GME.COMPRESSION","FALSE");
		properties.put("GME.TIMEOUTFORHANDLEDMESSAGE","1800000"); //30 min
		properties.put("GME.DELAYBETWEENCHECKSFORTIMEOUT","18000"); //18s
		properties.put("GME.NOTIFICATION.0","HANDLED");
		properties.put("GME.NOTIFICATION.1","DELIVERED");
		properties.put("GME.loadtest","true");
		
		// IPPP.Datagram.Maxsize is set only by this graph.
		properties.put("IPPP.Datagram.Maxsize","1024");
		properties.put("IPPP.receiving.queue.timeout","3");
		properties.put("IPPP.queue.active.max","4000");
		properties.put("IPPP.loadtest","true");
				
		properties.put("MDP.packet.ack","false");
		properties.put("MDP.datagram.ack","true");
		properties.put("MDP.loadtest","true");
		// 1290 here against 512 in the mobitex graph; both are below the 1400 UDP receive MTU set
		// further down.
		properties.put("MDP.packet.size.max", "1290");
		properties.put("MDP.datagram.timeout","120000");
		
		// These four entries pair routing point 2 with GME; the values of the last two are
		// property key names rather than literal values.
		properties.put("MDP.associate.routing.point.value.2","GME");
		properties.put("MDP.associate.routing.point.symbole.GME","2");
		properties.put("MDP.map.source.routing.point.value.2","MDP.associate.routing.point.symbole.GME");
		properties.put("MDP.map.destination.routing.point.value.2","MDP.associate.routing.point.value.2");	
		
		properties.put("GPAK.loadtest","true");
		
		properties.put("UDP.receive.datagram.mtu.size","1400");
		properties.put("UDP.loadtest", "true");
			
		// 100 pool threads here against 10 in the mobitex graph.
		properties.put("ThreadPool.NumberOfThreads","100");

		properties.put("LoadTest.enabled","true");
		properties.put("WebServer.PushServerSimulatorEnabled", "true");
		
		return new TrimmedProperties(properties, serviceProperties);
	}
}
