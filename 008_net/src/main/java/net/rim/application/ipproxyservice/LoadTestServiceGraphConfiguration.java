/*
 * Describes a load-test protocol stack as a service graph. initialize registers feature names.
 * getGraph and getLayers return CRLF-separated text: the graph chains IPPP, GME, MDP, GPAK and
 * UDP, and the layers text names a class to load for each of them. getProperties builds fixed
 * per-layer settings on every call and wraps them together with the run-time properties kept from
 * the constructor. Only LOG is offered for sharing, so a broker that takes its service names from
 * this graph can publish at most that one service.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.ippp.bridge.ServiceGraph;
import net.rim.ippp.app.common.util.props.DelegatingProperties;

public class LoadTestServiceGraphConfiguration
    extends ServiceGraph
{
    /**
     * run time properties.
     */
    private Properties properties;


    /**
     * Creates a new load test configuration over the given run time properties.
     *
     */
    public LoadTestServiceGraphConfiguration(Properties properties)
    {
        // A null argument is replaced by an empty Properties, so getProperties always passes a
        // non-null second source to DelegatingProperties.
        if (properties != null) {
            this.properties = properties;
        } else {
            this.properties = new Properties();
        }
    }


    /**
     * Registers the features used by this configuration.
     */
    @Override
    public void initialize()
    {
        // Dynamically register features.
        Features.addFeatures("crl");
        // Unlike the Mobitex graph, tls is not registered here, and neither graph adds db, so any
        // Features.hasFeature("db") check depends on registration done elsewhere.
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

    /**
     * RuntimeServices to be shared with other service graphs (if any).
     */
    @Override
    public Vector getSharedServices()
    {
        // A new Vector is built on each call, holding the single name LOG; callers may change it
        // without affecting later calls.
        Vector sharedServiceNamesVector = new Vector();
        sharedServiceNamesVector.addElement("LOG");
        return sharedServiceNamesVector;
    }

    /**
     * Load test service configuration.
     */
    @Override
    public String getGraph()
    {
        // Build the graph.
        StringBuffer graphStringBuffer = new StringBuffer();

        // Each line reads "<upper> <lower>", separated by one space and ended by CRLF, so the four
        // lines link the five names into one chain from IPPP down to UDP.
        graphStringBuffer.append("IPPP").append(' ').append("GME").append("\r\n");
        graphStringBuffer.append("GME").append(' ').append("MDP").append("\r\n");
        graphStringBuffer.append("MDP").append(' ').append("GPAK").append("\r\n");
        graphStringBuffer.append("GPAK").append(' ').append("UDP").append("\r\n");
        return graphStringBuffer.toString();
    }

    /**
     * Load test layers configuration.
     */
    @Override
    public String getLayers()
    {
        // Build the layer component.
        StringBuffer layersStringBuffer = new StringBuffer();

        // Transport layer
        layersStringBuffer.append("LAYER.LOAD->IPPP").append(' ').append(
                "net.rim.protocol.iplayer.IPLayerProtocol").append("\r\n");

        // Gme layer.
        layersStringBuffer.append("LAYER.LOAD->GME").append(' ').append(
                "net.rim.protocol.gme.implementation.GmeProtocol").append("\r\n");

        // Mdp layer.
        layersStringBuffer.append("LAYER.LOAD->MDP").append(' ').append("net.rim.protocol.mdplayer.MdpLayer").
                append("\r\n");

        // Gpak layer.
        layersStringBuffer.append("LAYER.LOAD->GPAK").append(' ').append(
                "net.rim.protocol.gpaklayer.GpakLayer").append("\r\n");

        // Udp layer.
        layersStringBuffer.append("LAYER.LOAD->UDP").append(' ').append("net.rim.protocol.udplayer.UdpLayer").
                append("\r\n");

        // Each line has the form "LAYER.LOAD-><name> <class>" and uses the same five names as
        // getGraph, one line per layer.
        return layersStringBuffer.toString();
    }

    /**
     * Gets the product name.
     * @return  the product name
     */
    @Override
    public String getName()
    {
        // A fixed name, independent of the run-time properties.
        return "loadtest";
    }

    /** {@inheritDoc} */
    @Override
    public Properties getProperties()
    {
        // A fresh Properties is filled on every call, so each caller gets its own set of these
        // defaults.
        Properties ipppProperties = new Properties();

        // GME properties
        // now node level properties
        ipppProperties.put("GME.UID", "SV000000");
        ipppProperties.put("GME.COMPRESSION", "FALSE");
        ipppProperties.put("GME.DELIVERED", "1");
        ipppProperties.put("GME.HANDLED", "0");
        ipppProperties.put("GME.DELIVEREDANDHANDLED", "0");
        ipppProperties.put("GME.DELIVEREDNOTHANDLED", "10");
        ipppProperties.put("GME.TIMEOUTFORHANDLEDMESSAGE", "10000");
        ipppProperties.put("GME.DELAYBETWEENCHECKSFORTIMEOUT", "1000");

        // Notifications
        ipppProperties.put("GME.NOTIFICATION.0", "HANDLED");
        ipppProperties.put("GME.NOTIFICATION.1", "DELIVERED");

        // Every layer in this graph (GME, IPPP, MDP, GPAK and UDP) gets a "<LAYER>.loadtest" flag
        // set to "true"; the Mobitex graph sets none of these.
        ipppProperties.put("GME.loadtest", "true");

        ipppProperties.put("IPPP.Datagram.Maxsize", "1024");
        ipppProperties.put("IPPP.receiving.queue.timeout", "3");
        ipppProperties.put("IPPP.queue.active.max", "4000");
        
        ipppProperties.put("IPPP.loadtest", "true");

        // MDP properties
        ipppProperties.put("MDP.packet.ack", "false");
        ipppProperties.put("MDP.datagram.ack", "true");
        ipppProperties.put("MDP.loadtest", "true");

        ipppProperties.put("MDP.packet.size.max", "1290");
        ipppProperties.put("MDP.datagram.timeout", "120000");
        ipppProperties.put("MDP.associate.routing.point.value.2", "GME");
        ipppProperties.put("MDP.associate.routing.point.symbole.GME", "2");
        // The values of these two map entries are the key names of the two entries just above, not
        // the routing values themselves.
        ipppProperties.put("MDP.map.source.routing.point.value.2",
                           "MDP.associate.routing.point.symbole.GME");
        ipppProperties.put("MDP.map.destination.routing.point.value.2",
                           "MDP.associate.routing.point.value.2");

        // Gpak properties.
        ipppProperties.put("GPAK.loadtest", "true");
        
        // Udp properties.
        ipppProperties.put("UDP.receive.datagram.mtu.size", "1400");
        ipppProperties.put("UDP.loadtest", "true");
        
        // One hundred threads, against ten in the Mobitex graph; LoadTest.enabled is set only in
        // this graph.
        ipppProperties.put("ThreadPool.NumberOfThreads", "100");
        ipppProperties.put("LoadTest.enabled", "true");
        
        ipppProperties.put("WebServer.PushServerSimulatorEnabled", "true");

        // The fixed defaults and the run-time properties are combined; DelegatingProperties
        // decides which source wins on a shared key.
        return new DelegatingProperties(ipppProperties, properties);
    }
}
