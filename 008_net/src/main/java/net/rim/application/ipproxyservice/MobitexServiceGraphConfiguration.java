/*
 * Describes a Mobitex protocol stack as a service graph. It has the same shape as the load-test
 * graph, but uses an MPAK layer in place of GPAK, a smaller MDP packet size, ten threads and no
 * loadtest flags. initialize also writes the MDSMode, MDSType and MDSLog system properties, whose
 * keys match mdsMode, mdsType and mdsLog in IPProxyServiceConstants, and registers tls in addition
 * to the common features. The shared service list depends on the db feature and on the ACL.Mask
 * run-time property, and a broker that reads it in full mode can publish JDBC, AUTHORIZATION and
 * PUSH as well as the core services.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.ippp.bridge.ServiceGraph;
import net.rim.ippp.app.common.util.props.DelegatingProperties;

public class MobitexServiceGraphConfiguration
    extends ServiceGraph
    implements IPProxyServiceConstants
{
    /**
     * run time properties.
     */
    private Properties properties;


    /**
     * Creates a new Mobitex configuration over the given run time properties.
     *
     */
    public MobitexServiceGraphConfiguration(Properties properties)
    {
        // Null is replaced by an empty Properties, so both getSharedServices and getProperties can
        // read from this field without a null check.
        if (properties != null) {
            this.properties = properties;
        } else {
            this.properties = new Properties();
        }
    }


    /**
     * Sets the simulator mode system properties and registers the features.
     */
    @Override
    public void initialize()
    {
        // MDSMode is set to SIMULATOR, the value LoadTestResults.run checks; its worker records
        // samples only if this call happens before that class is loaded, since the check runs once
        // when the thread starts.
        System.setProperty("MDSMode", "SIMULATOR");
        System.setProperty("MDSType", "MDS");
        System.setProperty("MDSLog", "MDS");

        // Dynamically register features.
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
        Features.addFeatures("tls");
    }

    /**
     * RuntimeServices to be shared with other service graphs (if any).
     */
    @Override
    public Vector getSharedServices()
    {
        Vector sharedServiceNamesVector = new Vector();
        if (Features.hasFeature("db")) {
            sharedServiceNamesVector.addElement("JDBC");
            // JDBC is listed only when the db feature is present, and AUTHORIZATION needs both db
            // and an ACL.Mask value above zero. For example, ACL.Mask "16" adds both, while a
            // missing key defaults to "0" and adds only JDBC. A non-numeric value makes parseLong
            // throw NumberFormatException out of this method.
            if (Long.parseLong(properties.getProperty("ACL.Mask", "0")) > 0) {
                sharedServiceNamesVector.addElement("AUTHORIZATION");
            }
        }
        // These four names are listed on every call, whatever the features or properties are. PUSH
        // is the name the broker checks before publishing its push service factory.
        sharedServiceNamesVector.addElement("Admin");
        sharedServiceNamesVector.addElement("LOG");
        sharedServiceNamesVector.addElement("Monitor");
        sharedServiceNamesVector.addElement("PUSH");
        return sharedServiceNamesVector;
    }

    /**
     * Mobitex service configuration.
     */
    @Override
    public String getGraph()
    {
        // Build the graph.
        StringBuffer graphStringBuffer = new StringBuffer();

        graphStringBuffer.append("IPPP").append(' ').append("GME").append("\r\n");
        graphStringBuffer.append("GME").append(' ').append("MDP").append("\r\n");
        // MPAK sits between MDP and UDP where the load-test graph has GPAK.
        graphStringBuffer.append("MDP").append(' ').append("MPAK").append("\r\n");
        graphStringBuffer.append("MPAK").append(' ').append("UDP").append("\r\n");
                    
       
        return graphStringBuffer.toString();
    }

    /**
     * MobitexLayers configuration.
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
        
        // Mpak layer.
        layersStringBuffer.append("LAYER.LOAD->MPAK").append(' ').append(
                "net.rim.protocol.mpaklayer.MpakLayer").append("\r\n");

        // Udp layer.
        layersStringBuffer.append("LAYER.LOAD->UDP").append(' ').append("net.rim.protocol.udplayer.UdpLayer").
                append("\r\n");
    

        // There is one "LAYER.LOAD-><name> <class>" line for each of the five names used in
        // getGraph, each ended by CRLF.
        return layersStringBuffer.toString();
    }

    /**
     * Gets the product name.
     * @return  the product name
     */
    @Override
    public String getName()
    {
        // A fixed name that does not depend on the run-time properties.
        return "mobitex";
    }

    /** {@inheritDoc} */
    @Override
    public Properties getProperties()
    {
        // A new Properties is filled on every call, so callers never share or change the defaults
        // held here.
        Properties ipppProperties = new Properties();

        // GME properties
        // now node level properties
        ipppProperties.put("GME.UID", "S 00005");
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

        ipppProperties.put("IPPP.receiving.queue.timeout", "3");
        ipppProperties.put("IPPP.queue.active.max", "4000");

        // MDP properties
        ipppProperties.put("MDP.packet.ack", "false");
        ipppProperties.put("MDP.datagram.ack", "true");

        // The limit here is 512, where the load-test graph uses 1290.
        ipppProperties.put("MDP.packet.size.max", "512");
        ipppProperties.put("MDP.datagram.timeout", "120000");
        ipppProperties.put("MDP.associate.routing.point.value.2", "GME");
        ipppProperties.put("MDP.associate.routing.point.symbole.GME", "2");
        // The values of these map entries are the key names of the two associate entries above,
        // not the values themselves.
        ipppProperties.put("MDP.map.source.routing.point.value.2",
                           "MDP.associate.routing.point.symbole.GME");
        ipppProperties.put("MDP.map.destination.routing.point.value.2",
                           "MDP.associate.routing.point.value.2");

        // Udp properties.
        ipppProperties.put("UDP.receive.datagram.mtu.size", "1400");

        // Ten threads, against one hundred in the load-test graph.
        ipppProperties.put("ThreadPool.NumberOfThreads", "10");
        
        ipppProperties.put("WebServer.PushServerSimulatorEnabled", "true");

        // The fixed defaults are combined with the run-time properties from the constructor;
        // DelegatingProperties resolves keys present in both.
        return new DelegatingProperties(ipppProperties, this.properties);
    }

    /**
     * Set the default MDS properties that differ per service graph
     * @param publicProperties The properties that need to be set
     */
    public void setDefaultProperties(RimPublicProperties publicProperties){
        // nothing to do by default
    }
    
}
