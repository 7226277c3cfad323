package net.rim.application.ipproxyservice;

import java.util.Properties;

import net.rim.service.ProxyConfiguration;

import torbeto.mirrim.protocol.MergedProperties;

/**
 * This GprsProxyConfig.java handles parameter for Gprs proxy.
 *
 */

public class GprsProxyConfig extends ProxyConfiguration
{
    /**
     * Never null after construction, so getDefaultProperties always has something to merge with.
     */
    private Properties config;

    /**
     * The given Properties is stored by reference, not copied, so later changes by the caller show
     * through here. A null argument becomes an empty Properties.
     */
    public GprsProxyConfig(Properties mainConfig)
    {
        if(mainConfig != null)
        {
            this.config = mainConfig;
        }else
        {
            this.config = new Properties();
        }
    }
    /**
     * Sequence between all available tranport.
     * Syntax : <transport source> <transport destination>
     */
    @Override
    public String getLayerAssociations()
    {
        // Each line is "<source> <destination>" ended by CRLF, giving the chain IPPP -> GME -> MDP
        // -> GPAK -> UDP. Every name used here matches a LAYER.LOAD entry in getLayerDefinitions.
        StringBuffer szLayerAssociation = new StringBuffer();
        //Source : IP packet Protocol
        //Destination : Gme
        szLayerAssociation.append("IPPP GME\r\n");
        //Source : Gme
        //Destination : Mdp
        szLayerAssociation.append("GME MDP\r\n");
        //Source : Mdp
        //Destination : Gpak
        szLayerAssociation.append("MDP GPAK\r\n");
        //Source : Gpak
        //Destination : Udp
        szLayerAssociation.append("GPAK UDP\r\n");

        return szLayerAssociation.toString();
    }

    /**
     * Defined each transport.

     * Syntax: LAYER.LOAD-> <RoutingPoint> <Implements>
     */
    @Override
    public String getLayerDefinitions()
    {
        // Each line is "LAYER.LOAD-><NAME> <class name>" ended by CRLF. The class names are plain
        // strings, so the compiler does not check them and a misspelt name only shows up at run
        // time.
        StringBuffer szLayerDefinition = new StringBuffer();
        //Transport IPPP Corresponding to IP bearer.Implementation of protocol provided by GPRS proxy.
        szLayerDefinition.append("LAYER.LOAD->IPPP").append(' ').append("net.rim.protocol.iplayer.IPLayerProtocol").append("\r\n");
        //Transport GME(GPRS Management Entity).
        szLayerDefinition.append("LAYER.LOAD->GME").append(' ').append("net.rim.protocol.gme.implementation.GmeProtocol").append("\r\n");
        //MDP-Mobile Data Protocol.
        szLayerDefinition.append("LAYER.LOAD->MDP").append(' ').append("net.rim.protocol.mdplayer.MdpLayer").append("\r\n");
        //GPAK-GSM Packet.Inclus une bufferisation de paquet.
        szLayerDefinition.append("LAYER.LOAD->GPAK").append(' ').append("net.rim.protocol.gpaklayer.GpakLayer").append("\r\n");
        //UDP conforms to udp protocol (RFC 768)
        szLayerDefinition.append("LAYER.LOAD->UDP").append(' ').append("net.rim.protocol.udplayer.UdpLayer").append("\r\n");

        return szLayerDefinition.toString();
    }

    /**
     * Name of bearer which proxied.
     * (gprs, email and so on...)
     */
    @Override
    public String getBearerName()
    {
        // EmailProxyConfig returns "email" from the same method; this is the only place the two
        // bearers are told apart by name.
        return "gprs";
    }

    /**
     * Default value for configurable element of all summerize transport
     */
    @Override
    public Properties getDefaultProperties()
    {
        // A new Properties is built on every call, so a caller changing the returned defaults does
        // not affect later calls. All values are strings, as Properties expects.
        Properties mdpConfig = new Properties();
        //* GME transport parameters - start */

        // UID (Unique Identifier), unique per host - used by GME protocol
        mdpConfig.put("GME.UID", "SV000000");
        // Compression enabled or not
        mdpConfig.put("GME.COMPRESSION", "FALSE");
        // Notification Status position of the BBGp into the MES payload
        mdpConfig.put("GME.DELIVERED", "1");
        // Notification Status position of the BBGp into the MES payload
        mdpConfig.put("GME.HANDLED", "0");
        // Notification Status position of the BBGp into the MES payload
        mdpConfig.put("GME.DELIVEREDANDHANDLED", "0");
        // Notification Status position of the BBGp into the MES payload
        mdpConfig.put("GME.DELIVEREDNOTHANDLED", "10");
        // Timeout time in millisecond for handled message
        mdpConfig.put("GME.TIMEOUTFORHANDLEDMESSAGE", "10000");
        // Delay between two checks for the timeout of the handled messages
        mdpConfig.put("GME.DELAYBETWEENCHECKSFORTIMEOUT", "1000");
        // Notification Status position of the BBGp into the MES payload
        mdpConfig.put("GME.NOTIFICATION.0", "HANDLED");
        // Notification Status position of the BBGp into the MES payload
        mdpConfig.put("GME.NOTIFICATION.1", "DELIVERED");
        //* GME transport parameters - end */
        //* IP Layer parameters - start */

        // Expiration of a receiving queue - in minutes
        mdpConfig.put("IPPP.receiving.queue.timeout", "3");
        // Maximum of an active queue
        mdpConfig.put("IPPP.queue.active.max", "4000");
        //* IP Layer parameters - end */
        //* MDP transport parameters - start */

        // Deactivate the handing of the packets over MDP
        mdpConfig.put("MDP.packet.ack", "false");
        // Activate the handing of the master sequence number over MDP
        mdpConfig.put("MDP.datagram.ack", "true");
        // Size of an acceptable packet by MDP
        mdpConfig.put("MDP.packet.size.max", "1290");
        // Time in milliseconds to gather data by the same source
        mdpConfig.put("MDP.datagram.timeout","120000");
        // Mapping GME routing point value
        mdpConfig.put("MDP.associate.routing.point.value.2", "GME");
        // Mapping GME routing point symbol
        mdpConfig.put("MDP.associate.routing.point.symbole.GME", "2");
        // Mapping MDP routing point symbol
        mdpConfig.put("MDP.map.source.routing.point.value.2", "MDP.associate.routing.point.symbole.GME");
        // Mapping MDP routing point value
        mdpConfig.put("MDP.map.destination.routing.point.value.2", "MDP.associate.routing.point.value.2");
        //* MDP transport parameters - end */

        //* UDP transport parameters - start */

        // Maximal UDP datagram buffer size
        mdpConfig.put("UDP.receive.datagram.mtu.size", "1400");
        //* UDP transport parameters - end */

        //* GPRS proxy parameters - start */

        // Max number of threads in thread Pool
        mdpConfig.put("ThreadPool.NumberOfThreads", "10");
        // Used database(used for storing list of information from USM)
        mdpConfig.put("Database.shouldConnect", "false");
        // Web server push server status page
        mdpConfig.put("WebServer.PushServerSimulatorEnabled", "true");
        //* GPRS proxy parameters - end */

        return new MergedProperties(mdpConfig,config);
    }
}
