package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.service.ServiceDefinition;
import net.rim.utility.props.TrimmedProperties;

/**
 * This class defines the services graph configuration for the BES
 */
public class BesServiceGraphConfiguration extends ServiceDefinition {

  protected Properties properties;

  /**
   * A null props is replaced by an empty Properties, so properties is never null after
   * construction.
   */
  public BesServiceGraphConfiguration(Properties props) {
    if (props != null) {
      properties = props;
    } else {
      properties = new Properties();
    }
  }

  /**
 * Perform any initialization operations.
 * Called before services are created.
 */
  public void initialize() {
    // These are process-wide system properties and feature flags, so calling this affects every
    // other reader in the JVM.
    MDSMode.setMode(MDSMode.BES);
    MDSType.setType(MDSType.MDSCS);
    System.setProperty(IPProxyServiceConstants.MDS_LOG_PROPERTY, IPProxyServiceConstants.MDS_CS_TYPE);

    Features.addFeatures("crl");
    Features.addFeatures("db");
    Features.addFeatures("defaulthandler");
    Features.addFeatures("http");
    Features.addFeatures("httpc");
    Features.addFeatures("httpcgen");
    Features.addFeatures("https");
    Features.addFeatures("ippp");
    Features.addFeatures("ldap");
    Features.addFeatures("ocsp");
    Features.addFeatures("pap");
    Features.addFeatures("tls");

    // Only a RimPublicProperties instance gets the default webconfig of bes; an existing value is
    // kept.
    if (properties != null && properties instanceof RimPublicProperties) {
      String webConfig = properties.getProperty("webconfig");
      if (webConfig == null) {
        properties.setProperty("webconfig", "bes");
      }
    }
  }

  /**
   * Returns a list of the names of the shared services needed
   * by this configuration.
   * @return vector of shared service names
   */
  public Vector getSharedServices() {
    Vector v = new Vector();

    // JDBC and AUTHORIZATION depend on the db feature, which initialize adds.
    if (Features.hasFeature("db")) {
      v.addElement("JDBC");
      v.addElement("AUTHORIZATION");
    }

    v.addElement("Admin");
    v.addElement("LOG");
    v.addElement("Monitor");
    v.addElement("PUSH");
    if (Features.hasFeature("dftp")) {
      v.addElement("File");
    }

    return v;
  }

  /**
   * Returns a string describing the connections between
   * the protocol services.
   * 
   * The syntax is: <protocol1 name> <protocol2 name>
   * for each protocol that needs an upward connection to another
   * use this syntax for multiple upward connections:
   * <protocol1 name> <protocol2 name> <protocol3 name>
   * @return a String used by a Service Graph
   */
  public String getGraph() {
    StringBuffer sb = new StringBuffer();

    // Each line names a protocol and the one it connects up to: IPPP over GME, then GME over SRP.
    // Lines end in CRLF.
    sb.append("IPPP" + ' ' + "GME" + "\r\n");
    sb.append("GME" + ' ' + "SRP" + "\r\n");

    return sb.toString();
  }

  /**
   * Returns a string defining the protocol services for this
   * configuration.  
   * 
   * The syntax is: LAYER.LOAD-><protocol_name> <protocol_impl>
   * @return a String used by a Service Graph
   */
  public String getLayers() {
    StringBuffer sb = new StringBuffer();

    // Loads the three protocols that getGraph connects, mapping each name to its implementation
    // class.
    sb.append("LAYER.LOAD->IPPP" + ' ' +
      "net.rim.protocol.iplayer.IPLayerProtocol" + "\r\n");
    sb.append("LAYER.LOAD->GME" + ' ' +
      "net.rim.protocol.gme.implementation.GmeProtocol" + "\r\n");
    sb.append("LAYER.LOAD->SRP" + ' ' +
      "net.rim.protocol.srp.SRPprotocol" + "\r\n");

    return sb.toString();
  }

  /**
   * Defines the name for this configuration
   * @return a String representing this configuration
   */
  public String getName() {
    return "bes";
  }

  /**
   * Define the service properties
   * @return the defined properties
   */
  public Properties getProperties() {
    Properties defProp = new Properties();

    defProp.put("SRP.KeyString", "SRP.AuthenticationString");

    defProp.put("SRP.Ping.time", "600000");

    defProp.put("SRP.MainServiceName", "IPPP");

    // change this if you don't want to use SRP.UID for the GME as its UID
    defProp.put("GME.UID", "SRP.UID");

    defProp.put("GME.COMPRESSION", "FALSE");

    defProp.put("GME.DELIVERED", "1");
    defProp.put("GME.HANDLED", "0");
    defProp.put("GME.DELIVEREDANDHANDLED", "0");
    defProp.put("GME.DELIVEREDNOTHANDLED", "10");

    defProp.put("GME.TIMEOUTFORHANDLEDMESSAGE", "10000");
    defProp.put("GME.DELAYBETWEENCHECKSFORTIMEOUT", "1000");

    defProp.put("GME.NOTIFICATION.0", "HANDLED");
    defProp.put("GME.NOTIFICATION.1", "DELIVERED");

    defProp.put("WebServer.PushServerSimulatorEnabled",
      "false");

    // The defaults and the supplied properties are combined in a new TrimmedProperties on every
    // call.
    return new TrimmedProperties(defProp, properties);
  }
}
