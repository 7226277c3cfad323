/*
 * Describes the instant-messaging service graph to the registry it extends. initialize sets
 * process-wide system properties, adds the db feature and loads a plugin for each enabled IM
 * feature. The other overrides report the shared services, graph edges, layer classes, name and
 * layer properties, all derived from the same Features flags. Because initialize adds db,
 * getSharedServices called after it includes JDBC and AUTHORIZATION. getGraph and getLayers test
 * the same features, so every tag named in an edge has a load line, and GME and SRP are present in
 * all cases.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.ippp.impl.core.util.properties.LayeredProperties;
import net.rim.ippp.translation.ServiceGraphRegistry;
import net.rim.ippp.impl.core.plugin.connector.loader.PluginLoader;

public class IMServiceGraphConfiguration extends ServiceGraphRegistry implements
        IPProxyServiceConstants
{
    /**
     * Never null after construction; getProperties combines its defaults with this object through
     * LayeredProperties.
     */
    private Properties baseProperties;

    public IMServiceGraphConfiguration(Properties p) {
        // A null argument becomes an empty Properties, so getProperties never hands null to
        // LayeredProperties.
        if (p != null)
            baseProperties = p;
        else
            baseProperties = new Properties();
    }

    // Set global system properties.
    @Override
    public void initialize() {
        // The log and type properties both take the BBIM value, and notomcat is set by its literal
        // name, which matches notomcatProperty.
        System.setProperty(mdsLogProperty, bbimValue);
        System.setProperty("notomcat", "1");
        System.setProperty(mdsTypeProperty, bbimValue);

        // Adding db here makes later db checks, in getSharedServices and in the broker's JDBC
        // branch, succeed once initialize has run.
        Features.addFeatures("db");

        // Set up the additional plugins according to their presence in the features list.
        if (Features.hasFeature("sametime")) {
            // Plugins load in this fixed order and each match overwrites MDSMode, so the last
            // matching feature decides: with sametime and google both enabled, the mode ends as
            // RELAY.
            PluginLoader.load("sametime");
            System.setProperty(mdsModeProperty, besValue);
        }

        if (Features.hasFeature("groupwise")) {
            PluginLoader.load("groupwise");
            System.setProperty(mdsModeProperty, besValue);
        }

        if (Features.hasFeature("lcs")) {
            PluginLoader.load("lcs");
            System.setProperty(mdsModeProperty, besValue);
        }

        if (Features.hasFeature("cwa")) {
            PluginLoader.load("cwa");
            System.setProperty(mdsModeProperty, besValue);
        }

        if (Features.hasFeature("jabber")) {
            PluginLoader.load("jabber");
            System.setProperty(mdsModeProperty, besValue);
        }

        if (Features.hasFeature("google")) {
            PluginLoader.load("google");
            System.setProperty(mdsModeProperty, relayValue);
        }

        if (Features.hasFeature("msp")) {
            PluginLoader.load("msp");
            System.setProperty(mdsModeProperty, relayValue);
        }

        // Yahoo needs bbim as well; yahoo alone loads no plugin here, although getGraph and
        // getLayers still add the YHO edge and layer for it.
        if (Features.hasFeature("yahoo") && Features.hasFeature("bbim")) {
            PluginLoader.load("yahoo");
            System.setProperty(mdsModeProperty, relayValue);
        }
    }

    @Override
    public Vector<String> getSharedServices() {
        Vector<String> order = new Vector<String>();

        // JDBC and AUTHORIZATION are added only together. No Monitor entry is ever added, so a
        // broker reading this list does not publish Monitor.
        if (Features.hasFeature("db")) {
            order.addElement("JDBC");
            order.addElement("AUTHORIZATION");
        }
        order.addElement("Admin");
        order.addElement("LOG");
        return order;
    }

    @Override
    public String getGraph() {
        // Each line is one edge: the source tag, a space, the destination tag and CRLF. For
        // example, smp alone, without yahoo or BBIM features, gives SMP GME then GME SRP.
        StringBuffer config = new StringBuffer();

        if (Features.hasFeature("smp")) {
            // SMP->GME
            config.append("SMP" + ' ' + "GME" + "\r\n");
        }

        if (Features.hasFeature("yahoo")) {
            // YAHOO->GME
            config.append("YHO" + ' ' + "GME" + "\r\n");
        }

        if (Features.hasBBIMFeatures()) {
            // BBIM->GME
            config.append("BBIM" + ' ' + "GME" + "\r\n");
        }

        // GME->SRP
        config.append("GME" + ' ' + "SRP" + "\r\n");

        return config.toString();
    }

    @Override
    public String getLayers() {
        // Each line is LAYER.LOAD->TAG, a space and the implementing class, one for each tag that
        // getGraph can name.
        StringBuffer layer = new StringBuffer();

        // SMP
        if (Features.hasFeature("smp")) {
            layer.append("LAYER.LOAD->SMP" + ' ' + "net.rim.protocol.smp.SmpProtocol").append(
                    "\r\n");
        }

        // YAHOO
        if (Features.hasFeature("yahoo")) {
            layer.append("LAYER.LOAD->YHO" + ' ' + "net.rim.protocol.yahoo.YahooProtocol").append(
                    "\r\n");
            // The yahoo branch also emits the BBIM load line, so IMProtocol is loaded even when
            // hasBBIMFeatures is false.
            layer.append("LAYER.LOAD->BBIM" + ' ' + "net.rim.protocol.im.IMProtocol").append(
                    "\r\n");
        }

        // BBIM
        if (Features.hasBBIMFeatures()) {
            layer.append("LAYER.LOAD->BBIM" + ' ' + "net.rim.protocol.im.IMProtocol").append(
                    "\r\n");
        }

        // Other foundation layers
        layer.append("LAYER.LOAD->GME" + ' ' + "net.rim.protocol.gme.implementation.GmeProtocol").append("\r\n");
        layer.append("LAYER.LOAD->SRP" + ' ' + "net.rim.protocol.srp.SRPprotocol").append("\r\n");

        return layer.toString();
    }

    @Override
    public String getName() {
        return "imbes";
    }

    @Override
    public Properties getProperties() {
        // Defaults for the SRP and GME layers. The SRP.KeyString and GME.UID values are themselves
        // property key names, SRP.AuthenticationString and SRP.UID.
        Properties props = new Properties();

        // SRP layer properties
        props.put("SRP.KeyString", "SRP.AuthenticationString");
        props.put("SRP.MainServiceName", "BBIM");

        // GME layer properties
        props.put("GME.UID", "SRP.UID");
        props.put("GME.COMPRESSION", "FALSE");
        props.put("GME.DELIVERED", "1");
        props.put("GME.HANDLED", "0");
        props.put("GME.DELIVEREDANDHANDLED", "0");
        props.put("GME.DELIVEREDNOTHANDLED", "10");
        props.put("GME.TIMEOUTFORHANDLEDMESSAGE", "1800");
        props.put("GME.DELAYBETWEENCHECKSFORTIMEOUT", "1000");
        props.put("GME.NOTIFICATION.0", "HANDLED");
        props.put("GME.NOTIFICATION.1", "DELIVERED");
        // A fresh LayeredProperties is built on every call, combining these defaults with the
        // constructor's properties.
        return new LayeredProperties(props, baseProperties);
    }

}
