package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.service.ServiceGraphConfiguration;

import net.rim.utility.props.TrimmedProperties;

/**
 * Graph and Service Configuration of the imbes service
 *
 */
public class ImbesServiceConfiguration extends ServiceGraphConfiguration {

    /**
     * Properties of the service
     */
    private Properties configProperties;

    /**
     * Constructor for the ImbesServiceConfiguration object
     *
     * @param properties  properties of the service
     */
    public ImbesServiceConfiguration(Properties properties) {
        // Null becomes an empty Properties, so the chained properties never wrap a null set.
        if (properties != null) {
            configProperties = properties;
        } else {
            configProperties = new Properties();
        }
    }

    /** Sets the system properties of the service. */
    public void initialize() {
        try {
            // Both settings are JVM-wide and apply to every service in the process.
            System.setProperty("SimulatorMode", "0");
            System.setProperty("notomcat", "no");
        } catch (NullPointerException e) {
            throw e;
        } catch (IndexOutOfBoundsException e) {
            throw e;
        }
    }

    /**
     * The list of services that want their API to be shared across layers
     *
     * @return   The sharedServices value
     */
    public Vector getSharedServices() {
        try {
            Vector toReturn = new Vector();
            toReturn.addElement("Admin");
            toReturn.addElement("LOG");
            toReturn.addElement("Monitor");
            return toReturn;
        } catch (NullPointerException e) {
            throw e;
        } catch (IndexOutOfBoundsException e) {
            throw e;
        }
    }

    /**
     * Graph of the layers. Each line holds an arc from one node to another,
     * the two node names separated by a space.
     *
     * @return   The graph value
     */
    public String getGraph() {
        try {
            StringBuffer graph = new StringBuffer();
            // Each enabled protocol adds an arc into GME, and GME to SRP is always added, so the
            // graph is never empty. With only smp on the result is "SMP GME\r\nGME SRP\r\n".
            if (Features.hasFeature("smp")) {
                graph.append("SMP").append(' ').append("GME").append("\r\n");
            }
            if (Features.hasFeature("yahoo")) {
                graph.append("YHO").append(' ').append("GME").append("\r\n");
            }
            // Any one of these three features adds the single BBIM arc, and it is added once even
            // if all three are on.
            if (Features.hasFeature("sametime")
                    || Features.hasFeature("groupwise")
                    || Features.hasFeature("lcs")) {
                graph.append("BBIM").append(' ').append("GME").append("\r\n");
            }
            graph.append("GME").append(' ').append("SRP").append("\r\n");
            return graph.toString();
        } catch (NullPointerException e) {
            throw e;
        } catch (IndexOutOfBoundsException e) {
            throw e;
        }
    }

    /**
     * Layers to load. Each line holds LAYER.LOAD-> followed by the node name
     * of the layer, a space and the class name of the layer.
     *
     * @return   The layers value
     */
    public String getLayers() {
        try {
            StringBuffer layers = new StringBuffer();
            if (Features.hasFeature("smp")) {
                layers.append("LAYER.LOAD->")
                        .append("SMP")
                        .append(' ').append("net.rim.protocol.smp.SmpProtocol")
                        .append("\r\n");
            }
            // Besides YHO, the yahoo feature also loads the BBIM layer.
            if (Features.hasFeature("yahoo")) {
                layers.append("LAYER.LOAD->")
                        .append("YHO")
                        .append(' ').append("net.rim.protocol.yahoo.YahooProtocol")
                        .append("\r\n");
                layers.append("LAYER.LOAD->")
                        .append("BBIM")
                        .append(' ').append("net.rim.protocol.im.IMProtocol")
                        .append("\r\n");
            }
            if (Features.hasFeature("sametime")
                   || Features.hasFeature("groupwise")
                   || Features.hasFeature("lcs")) {
                layers.append("LAYER.LOAD->")
                        .append("BBIM")
                        .append(' ').append("net.rim.protocol.im.IMProtocol")
                        .append("\r\n");
            }
            // GME and SRP are always loaded, and always after the optional protocol layers.
            layers.append("LAYER.LOAD->")
                    .append("GME")
                    .append(' ').append("net.rim.protocol.gme.implementation.GmeProtocol")
                    .append("\r\n");
            layers.append("LAYER.LOAD->")
                    .append("SRP")
                    .append(' ').append("net.rim.protocol.srp.SRPprotocol")
                    .append("\r\n");
            return layers.toString();
        } catch (NullPointerException e) {
            throw e;
        } catch (IndexOutOfBoundsException e) {
            throw e;
        }
    }

    /**
     * The name of the service for this Abstract Service configuration.
     *
     * @return   The name value
     */
    public String getName() {
        try {
            return "imbes";
        } catch (NullPointerException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }

    /**
     * Properties needed for this service.
     *
     * @return   The properties value
     */
    public Properties getProperties() {
        try {
            Properties props = new Properties();
            props.put("SRP.KeyString", "SRP.AuthenticationString");
            props.put("SRP.Ping.time", "600000");
            // The main service name is fixed to BBIM here, while pmds reads it from configuration.
            props.put("SRP.MainServiceName", "BBIM");

            props.put("GME.UID", "SRP.UID");
            props.put("GME.COMPRESSION", "FALSE");

            props.put("GME.DELIVERED", "1");
            props.put("GME.HANDLED", "0");
            props.put("GME.DELIVEREDANDHANDLED", "0");
            props.put("GME.DELIVEREDNOTHANDLED", "10");

            props.put("GME.TIMEOUTFORHANDLEDMESSAGE", "10000");
            props.put("GME.DELAYBETWEENCHECKSFORTIMEOUT", "1000");

            props.put("GME.NOTIFICATION.0", "HANDLED");
            props.put("GME.NOTIFICATION.1", "DELIVERED");
            // These fixed entries are chained with the configured properties given to the
            // constructor.
            return new TrimmedProperties(props, configProperties);
        } catch (NullPointerException e) {
            throw e;
        } catch (IndexOutOfBoundsException e) {
            throw e;
      }
    }

}
