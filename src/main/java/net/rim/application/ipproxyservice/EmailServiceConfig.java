/*
 * Describes a service stacked from five layers, CMIME, GME, MDP, GPAK and UDP, each on top of the
 * next. The stack is written as literal "upper lower" lines ending in CRLF, getLayerClasses lists
 * one LAYER.LOAD line per layer, and getProperties chains a per-call default table with the
 * constructor's properties.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;

import net.rim.service.ServiceConfig;

import support.common.util.ChainedProperties;

public class EmailServiceConfig extends ServiceConfig {

    private Properties properties;

    /**
     * Null is replaced by an empty Properties so ChainedProperties always gets a non-null second
     * source.
     */
    public EmailServiceConfig(final Properties properties) {

        if (properties != null) {
            this.properties = properties;
        } else {
            this.properties = new Properties();
        }
    }

    @Override
    public String getLayerStack() {
        final StringBuffer sb = new StringBuffer();

        // Each literal carries the upper name, one space, the lower name and CRLF in a single
        // string; the four lines link the five layers in order.
        sb.append("CMIME GME\r\n");
        sb.append("GME MDP\r\n");
        sb.append("MDP GPAK\r\n");
        sb.append("GPAK UDP\r\n");

        return sb.toString();
    }

    @Override
    public String getLayerClasses() {
        final StringBuffer sb = new StringBuffer();

        // Each layer in the stack gets exactly one LAYER.LOAD line, in the same top-to-bottom
        // order.
        sb.append("LAYER.LOAD->CMIME")
                .append(' ')
                .append("net.rim.protocol.cmimelayer.CmimeProtocol")
                .append("\r\n");

        sb.append("LAYER.LOAD->GME")
                .append(' ')
                .append("net.rim.protocol.gme.implementation.GmeProtocol")
                .append("\r\n");

        sb.append("LAYER.LOAD->MDP")
                .append(' ')
                .append("net.rim.protocol.mdplayer.MdpLayer")
                .append("\r\n");

        sb.append("LAYER.LOAD->GPAK")
                .append(' ')
                .append("net.rim.protocol.gpaklayer.GpakLayer")
                .append("\r\n");

        sb.append("LAYER.LOAD->UDP")
                .append(' ')
                .append("net.rim.protocol.udplayer.UdpLayer")
                .append("\r\n");

        return sb.toString();
    }

    @Override
    public Properties getProperties() {

        // A fresh table is built on each call. The MDP routing entries form a pair, value.2 to GME
        // and symbole.GME to 2, and the two map entries hold those key names rather than literal
        // values.
        final Properties defaultProperties = new Properties();

        defaultProperties.put("GME.UID", "SV000002");
        defaultProperties.put("GME.COMPRESSION", "FALSE");
        defaultProperties.put("GME.DELIVERED", "1");
        defaultProperties.put("GME.HANDLED", "0");
        defaultProperties.put("GME.DELIVEREDANDHANDLED", "0");
        defaultProperties.put("GME.DELIVEREDNOTHANDLED", "10");
        defaultProperties.put("GME.TIMEOUTFORHANDLEDMESSAGE", "10000");
        defaultProperties.put("GME.DELAYBETWEENCHECKSFORTIMEOUT", "1000");
        defaultProperties.put("GME.NOTIFICATION.0", "HANDLED");
        defaultProperties.put("GME.NOTIFICATION.1", "DELIVERED");

        defaultProperties.put("MDP.packet.ack", "false");
        defaultProperties.put("MDP.datagram.ack", "true");
        defaultProperties.put("MDP.packet.size.max", "1290");
        defaultProperties.put("MDP.datagram.timeout", "120000");
        defaultProperties.put("MDP.associate.routing.point.value.2", "GME");
        defaultProperties.put("MDP.associate.routing.point.symbole.GME", "2");
        defaultProperties.put("MDP.map.source.routing.point.value.2", "MDP.associate.routing.point.symbole.GME");
        defaultProperties.put("MDP.map.destination.routing.point.value.2", "MDP.associate.routing.point.value.2");

        // The only UDP default, matching the UDP layer at the bottom of this stack.
        defaultProperties.put("UDP.receive.datagram.mtu.size", "1400");

        defaultProperties.put("ThreadPool.NumberOfThreads", "10");
        defaultProperties.put("Database.shouldConnect", "false");

        defaultProperties.put("WebServer.PushServerSimulatorEnabled", "true");

        return new ChainedProperties(defaultProperties, this.properties);
    }

    @Override
    public String getServiceFamily() {
        return "email";
    }
}
