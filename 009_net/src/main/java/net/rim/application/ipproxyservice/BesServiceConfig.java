/*
 * Describes a service built from three protocol layers, IPPP over GME over SRP. getLayerStack
 * gives the stacking as one "upper lower" pair per CRLF-terminated line, getLayerClasses gives a
 * "LAYER.LOAD->name class" line for each of those layer names, and getProperties chains a fixed
 * table of defaults with the properties handed to the constructor.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;

import net.rim.service.ServiceConfig;

import support.common.util.ChainedProperties;

public class BesServiceConfig extends ServiceConfig {

    private Properties properties;

    public BesServiceConfig() {
    }

    /**
     * A null argument is replaced by an empty Properties, so an object built through this
     * constructor always has a non-null second source for ChainedProperties.
     */
    public BesServiceConfig(final Properties properties) {

        if (properties != null) {
            this.properties = properties;
        } else {
            this.properties = new Properties();
        }
    }

    @Override
    public String getLayerStack() {
        // Produces IPPP GME and then GME SRP, each ending in CRLF: every line pairs a layer with
        // the one below it, and GME appears on both lines to join them.
        final StringBuffer sb = new StringBuffer();

        sb.append("IPPP").append(' ').append("GME").append("\r\n");
        sb.append("GME").append(' ').append("SRP").append("\r\n");

        return sb.toString();
    }

    @Override
    public String getLayerClasses() {
        final StringBuffer sb = new StringBuffer();

        sb.append("LAYER.LOAD->IPPP")
                .append(' ')
                .append("net.rim.protocol.iplayer.IPLayerProtocol")
                .append("\r\n");

        sb.append("LAYER.LOAD->GME")
                .append(' ')
                .append("net.rim.protocol.gme.implementation.GmeProtocol")
                .append("\r\n");

        sb.append("LAYER.LOAD->SRP")
                .append(' ')
                .append("net.rim.protocol.srp.SRPprotocol")
                .append("\r\n");

        return sb.toString();
    }

    @Override
    public Properties getProperties() {

        // A new defaults table is built on every call, so it is never shared between calls.
        // Several values, such as those of SRP.KeyString and GME.UID, hold the names of other keys
        // rather than literal settings.
        final Properties defaultProperties = new Properties();

        defaultProperties.put("SRP.KeyString", "SRP.AuthenticationString");
        defaultProperties.put("SRP.Ping.time", "600000");
        defaultProperties.put("SRP.MainServiceName", "");
        defaultProperties.put("GME.UID", "SRP.UID");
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
        defaultProperties.put("ThreadPool.NumberOfThreads", "100");

        defaultProperties.put("Database.shouldConnect", "true");
        defaultProperties.put("WebServer.PushServerSimulatorEnabled", "false");

        return new ChainedProperties(defaultProperties, this.properties);
    }

    @Override
    public String getServiceFamily() {
        return "bes";
    }
}
