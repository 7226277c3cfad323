/*
 * Describes a service whose protocol stack has five layers, IPPP, GME, MDP, MPAK and FS, each on
 * top of the next. getLayerStack returns the links as CRLF-terminated "upper lower" lines,
 * getLayerClasses names a class for each layer in "LAYER.LOAD->name class" lines, and
 * getProperties chains a fixed default table with the properties passed to the constructor.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;

import net.rim.service.ServiceConfig;

import support.common.util.ChainedProperties;

public class MobitexServiceConfig extends ServiceConfig {

    private Properties properties;

    /**
     * A null argument becomes an empty Properties, so the second source given to ChainedProperties
     * is never null.
     */
    public MobitexServiceConfig(final Properties properties) {

        if (properties != null) {
            this.properties = properties;
        } else {
            this.properties = new Properties();
        }
    }

    @Override
    public String getLayerStack() {
        // Four lines link the five layers: IPPP GME, GME MDP, MDP MPAK and MPAK FS, so each inner
        // layer appears once as lower and once as upper.
        final StringBuffer sb = new StringBuffer();

        sb.append("IPPP").append(' ').append("GME").append("\r\n");
        sb.append("GME").append(' ').append("MDP").append("\r\n");
        sb.append("MDP").append(' ').append("MPAK").append("\r\n");
        sb.append("MPAK").append(' ').append("FS").append("\r\n");

        return sb.toString();
    }

    @Override
    public String getLayerClasses() {
        // Every layer named in getLayerStack gets one LAYER.LOAD line here, so a layer added to
        // the stack needs a matching line added here.
        final StringBuffer sb = new StringBuffer();

        sb.append("LAYER.LOAD->IPPP")
                .append(' ')
                .append("net.rim.protocol.iplayer.IPLayerProtocol")
                .append("\r\n");

        sb.append("LAYER.LOAD->GME")
                .append(' ')
                .append("net.rim.protocol.gme.implementation.GmeProtocol")
                .append("\r\n");

        sb.append("LAYER.LOAD->MDP")
                .append(' ')
                .append("net.rim.protocol.mdplayer.MdpLayer")
                .append("\r\n");

        sb.append("LAYER.LOAD->MPAK")
                .append(' ')
                .append("net.rim.protocol.mpaklayer.MpakLayer")
                .append("\r\n");

        sb.append("LAYER.LOAD->FS")
                .append(' ')
                .append("net.rim.protocol.fslayer.FsLayer")
                .append("\r\n");

        return sb.toString();
    }

    @Override
    public Properties getProperties() {

        // Built anew on every call, so no defaults table is shared between calls.
        final Properties defaultProperties = new Properties();

        defaultProperties.put("GME.UID", "SV000000");
        defaultProperties.put("GME.COMPRESSION", "FALSE");
        defaultProperties.put("GME.DELIVERED", "1");
        defaultProperties.put("GME.HANDLED", "0");
        defaultProperties.put("GME.DELIVEREDANDHANDLED", "0");
        defaultProperties.put("GME.DELIVEREDNOTHANDLED", "10");
        defaultProperties.put("GME.TIMEOUTFORHANDLEDMESSAGE", "10000");
        defaultProperties.put("GME.DELAYBETWEENCHECKSFORTIMEOUT", "1000");
        defaultProperties.put("GME.NOTIFICATION.0", "HANDLED");
        defaultProperties.put("GME.NOTIFICATION.1", "DELIVERED");
        defaultProperties.put("IPPP.receiving.queue.timeout", "3");
        defaultProperties.put("IPPP.queue.active.max", "4000");
        defaultProperties.put("MDP.packet.ack", "false");
        defaultProperties.put("MDP.datagram.ack", "true");
        defaultProperties.put("MDP.packet.size.max", "512");
        defaultProperties.put("MDP.datagram.timeout", "120000");
        // These two entries map each other, value.2 to GME and symbole.GME to 2, and the two map
        // entries below hold those key names as their values rather than literal settings.
        defaultProperties.put("MDP.associate.routing.point.value.2", "GME");
        defaultProperties.put("MDP.associate.routing.point.symbole.GME", "2");
        defaultProperties.put("MDP.map.source.routing.point.value.2", "MDP.associate.routing.point.symbole.GME");
        defaultProperties.put("MDP.map.destination.routing.point.value.2", "MDP.associate.routing.point.value.2");
        defaultProperties.put("ThreadPool.NumberOfThreads", "10");
        defaultProperties.put("Database.shouldConnect", "false");

        defaultProperties.put("WebServer.PushServerSimulatorEnabled", "true");

        return new ChainedProperties(defaultProperties, this.properties);
    }

    @Override
    public String getServiceFamily() {
        return "mobitex";
    }
}
