/*
 * Defines the GPRS service graph for a simulator-mode MDS-CS process. initialize sets the process
 * mode and type, enables a fixed set of features and registers IM services. The other overrides
 * build the shared-service list, the edges between layer tags, the layer classes, the name and the
 * layer properties. getGraph and getLayers test the same features and the same Email.mode
 * property, so each tag used in an edge has a load line. Calling initialize before them matters:
 * it turns on srph and cmime, and for google or msp it turns on keynego, which adds the KEYNEGO
 * edge and layer.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.protocol.im.service.ServiceRegistry;
import net.rim.service.ServiceDefinition;
import net.rim.utility.props.TrimmedProperties;

/** Service graph definition for GPRS service. */
public class GprsServiceGraphConfiguration extends ServiceDefinition implements IPProxyServiceConstants
{
    /**
     * Never null after construction. getSharedServices reads ACL.Mask from it, and getProperties
     * passes it to TrimmedProperties.
     */
    private Properties baseProperties;

    public GprsServiceGraphConfiguration(Properties props) {
        if (props != null)
            baseProperties = props;
        else
            baseProperties = new Properties();
    }

    /**
     * Performs system wide initialization of settings as well as plugin enablement.
     */
    @Override
    public void initialize() {
        // Sets mode, type and log name for the whole process.
        MDSMode.setMode(MDSMode.SIMULATOR);
        MDSType.setType(MDSType.MDSCS);
        System.setProperty(MDS_LOG_PROPERTY, MDS_CS_TYPE);
        // These features are added unconditionally; the srph and cmime checks in getGraph and
        // getLayers depend on these additions.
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
        Features.addFeatures("srph");
        Features.addFeatures("cmime");
        Features.addFeatures("tls");
        Features.addFeatures("bsm");

        Features.addFeatures("bbconnect.http");
        Features.addFeatures("bbconnect.httpc");
        Features.addFeatures("bbconnect.https");
        Features.addFeatures("bbconnect.defaulthandler");
        Features.addFeatures("bbconnect.bsm");

        // IM services register only for features that were already enabled before initialize ran;
        // none of the features added above triggers a registration here.
        if (Features.hasFeature("sametime"))
            ServiceRegistry.registerService("sametime");

        if (Features.hasFeature("groupwise"))
            ServiceRegistry.registerService("groupwise");

        if (Features.hasFeature("lcs"))
            ServiceRegistry.registerService("lcs");

        if (Features.hasFeature("cwa"))
            ServiceRegistry.registerService("cwa");

        if (Features.hasFeature("jabber")) {
            ServiceRegistry.registerService("jabber");
        }
        if (Features.hasFeature("google")) {
            // Google and msp both add keynego, which getGraph and getLayers turn into the KEYNEGO
            // edge and layer.
            Features.addFeatures("keynego");
            ServiceRegistry.registerService("google");
        }
        if (Features.hasFeature("msp")) {
            Features.addFeatures("keynego");
            ServiceRegistry.registerService("msp");
        }
        // Yahoo registers only together with bbim.
        if (Features.hasFeature("bbim") && Features.hasFeature("yahoo")) {
            ServiceRegistry.registerService("yahoo");
        }
    }

    @Override
    public Vector<String> getSharedServices() {
        Vector<String> order = new Vector<String>();

        // ACL.Mask is parsed as a decimal long with a default of 0. A value such as 48 adds
        // AUTHORIZATION, while 0 or a negative number leaves it out. A non-numeric value throws
        // NumberFormatException.
        long aclMask = Long.parseLong(baseProperties.getProperty("ACL.Mask", "0"));

        if (Features.hasFeature("db")) {
            order.addElement("JDBC");
        }
        if (aclMask > 0) {
            order.addElement("AUTHORIZATION");
        }
        // Admin, LOG, Monitor and PUSH are always listed, in this order, after the optional JDBC
        // and AUTHORIZATION. SERVICE_BOOK and File follow only when their features are enabled.
        order.addElement("Admin");
        order.addElement("LOG");
        order.addElement("Monitor");
        order.addElement("PUSH");
        if ( Features.hasFeature("servicebook") ) {
            order.addElement("SERVICE_BOOK");
        }
        if (Features.hasFeature("dftp")) {
            order.addElement("File");
        }
        return order;
    }

    @Override
    public String getGraph() {
        // Each edge is a source tag and a destination tag separated by a space, one per
        // CRLF-terminated line. Upstream layers toward GME come first, and the fixed GME, MDP,
        // GPAK, UDP chain comes last.
        StringBuffer config = new StringBuffer();

        // KEYNEGO->GME
        if (Features.hasFeature("keynego")) {
            config.append("KEYNEGO" + ' ' + "GME" + "\r\n");
        }
        
        // SMP->GME
        if (Features.hasFeature("smp")) {
            config.append("SMP" + ' ' + "GME" + "\r\n");
        }
        
        // YHO->GME
        if (Features.hasFeature("yahoo")) {
            config.append("YHO" + ' ' + "GME" + "\r\n");
        }

        // SB->GME
        if (Features.hasFeature( "servicebook" ) ) {
            config.append( "SERVICE_BOOK" + ' ' + "GME" + "\r\n" );
        }

        // SRPH->GME
        if (Features.hasFeature("srph")) {
            config.append("SRPH" + ' ' + "GME" + "\r\n");
        }

        // Email.mode defaults to none, so CMIME is wired in only when the property holds some
        // other value; getLayers applies the same test.
        String emailMode = RimPublicProperties.getInstance().getProperty("Email.mode",
            "none");

        // CMIME->GME
        if (Features.hasFeature("cmime") && !emailMode.equals("none")) {
            config.append("CMIME" + ' ' + "GME" + "\r\n");
        }
        // BBIM->GME
        if (Features.hasBBIMFeatures()) {
            config.append("BBIM" + ' ' + "GME" + "\r\n");
        }

        // IPPPLayer -> GME
        config.append("IPPP" + ' ' + "GME" + "\r\n");

        // GME->MDP
        config.append("GME" + ' ' + "MDP" + "\r\n");

        // GME->ETP
        if (Features.hasFeature("etp"))
        	config.append("GME" + ' ' + "ETP" + "\r\n");
        
        // MDP->GPAK
        config.append("MDP" + ' ' + "GPAK" + "\r\n");

        // GPAK->UDP
        config.append("GPAK" + ' ' + "UDP" + "\r\n");

        // For example, after initialize with Email.mode unset, no BBIM features and none of
        // keynego, smp, yahoo, servicebook or etp, the result is the edges SRPH GME, IPPP GME, GME
        // MDP, MDP GPAK and GPAK UDP.
        return config.toString();
    }

    /**
     * Generates layer load statements according to the enabled plugins.
     */
    @Override
    public String getLayers() {
        // Each line is LAYER.LOAD->TAG, a space and the implementing class.
        StringBuffer layer = new StringBuffer();

        // KEYNEGO
        if (Features.hasFeature("keynego")) {
            layer.append("LAYER.LOAD->KEYNEGO" + ' ' + "net.rim.protocol.keynego.KeyNegoProtocol");
            layer.append("\r\n");
        }
        
        // SMP
        if (Features.hasFeature("smp")) {
            layer.append("LAYER.LOAD->SMP" + ' ' + "net.rim.protocol.smp.SmpProtocol");
            layer.append("\r\n");
        }
        
        // YAHOO
        if (Features.hasFeature("yahoo")) {
            layer.append("LAYER.LOAD->YHO" + ' ' + "net.rim.protocol.yahoo.YahooProtocol");
            layer.append("\r\n");
            // The yahoo branch also loads IMProtocol as BBIM, even when hasBBIMFeatures is false.
            layer.append("LAYER.LOAD->BBIM" + ' ' + "net.rim.protocol.im.IMProtocol");
            layer.append("\r\n");
        }

        // SB
        if (Features.hasFeature( "servicebook" ) ) {
            layer.append( "LAYER.LOAD->SERVICE_BOOK" + ' ' + "net.rim.protocol.servicebookpusher.SBPusherProtocol" );
            layer.append("\r\n");
        }

        // SRPH
        if (Features.hasFeature("srph")) {
            layer.append("LAYER.LOAD->SRPH" + ' ' + "net.rim.protocol.srph.SRPHprotocol");
            layer.append("\r\n");
        }

        String emailMode = RimPublicProperties.getInstance().getProperty("Email.mode",
            "none");

        // CMIME
        if (Features.hasFeature("cmime") && !emailMode.equals("none")) {
            layer.append("LAYER.LOAD->CMIME" + ' ' + "net.rim.protocol.cmimelayer.CmimeProtocol");
            layer.append("\r\n");
        }
        // BBIM
        if (Features.hasBBIMFeatures()) {
            layer.append("LAYER.LOAD->BBIM" + ' ' + "net.rim.protocol.im.IMProtocol");
            layer.append("\r\n");
        }
        
        // Other foundation layers
        layer.append("LAYER.LOAD->IPPP" + ' ' + "net.rim.protocol.iplayer.IPLayerProtocol");
        layer.append("\r\n");
        layer.append("LAYER.LOAD->GME" + ' ' + "net.rim.protocol.gme.implementation.GmeProtocol");
        layer.append("\r\n");
        // ETP is loaded between GME and MDP only when etp is enabled, matching the optional GME
        // ETP edge in getGraph.
        if (Features.hasFeature("etp")) {
        	layer.append("LAYER.LOAD->ETP" + ' ' + "net.rim.protocol.etp.EtpLayer");
        	layer.append("\r\n");
        }
        layer.append("LAYER.LOAD->MDP" + ' ' + "net.rim.protocol.mdplayer.MdpLayer");
        layer.append("\r\n");
        layer.append("LAYER.LOAD->GPAK" + ' ' + "net.rim.protocol.gpaklayer.GpakLayer");
        layer.append("\r\n");
        layer.append("LAYER.LOAD->UDP" + ' ' + "net.rim.protocol.udplayer.UdpLayer");
        layer.append("\r\n");
        
        return layer.toString();
    }

    @Override
    public String getName() {
        return "gprs";
    }

    @Override
    public Properties getProperties() {
        // Defaults for the GPRS graph. TrimmedProperties combines them with the constructor
        // properties.
        Properties props = new Properties();

        // General properties
        props.put("GME.UID", "S 00005");
        // The GME settings match the IM graph's, except GME.UID, which here is a literal value
        // rather than a key name.
        props.put("GME.COMPRESSION", "FALSE");
        props.put("GME.DELIVERED", "1");
        props.put("GME.HANDLED", "0");
        props.put("GME.DELIVEREDANDHANDLED", "0");
        props.put("GME.DELIVEREDNOTHANDLED", "10");
        props.put("GME.TIMEOUTFORHANDLEDMESSAGE", "1800");
        props.put("GME.DELAYBETWEENCHECKSFORTIMEOUT", "1000");
        props.put("GME.NOTIFICATION.0", "HANDLED");
        props.put("GME.NOTIFICATION.1", "DELIVERED");

        props.put("MDP.packet.ack", "false");
        props.put("MDP.datagram.ack", "true");
        props.put("MDP.packet.size.max", "1290");
        props.put("MDP.datagram.timeout", "120000");
        // The two map entries take as values the names of the two associate keys, which pair
        // routing point 2 with GME.
        props.put("MDP.associate.routing.point.value.2", "GME");
        props.put("MDP.associate.routing.point.symbole.GME", "2");
        props.put("MDP.map.source.routing.point.value.2", "MDP.associate.routing.point.symbole.GME");
        props.put("MDP.map.destination.routing.point.value.2", "MDP.associate.routing.point.value.2");

        // The UDP receive MTU of 1400 is above the MDP maximum packet size of 1290.
        props.put("UDP.receive.datagram.mtu.size", "1400");

        props.put("ThreadPool.NumberOfThreads", "10");
        props.put("WebServer.PushServerSimulatorEnabled", "true");
        return new TrimmedProperties(props, baseProperties);
    }

    public void setDefaultProperties(RimPublicProperties props) {
    }

}
