package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.service.ServiceGraphConfiguration;

import net.rim.utility.props.TrimmedProperties;

/**
 * This class defines the properties for a service graph configuration
 * for the PMDS service.
 */
public class PmdsServiceGraphConfiguration extends ServiceGraphConfiguration {

  protected Properties properties;

  /**
   * A null props is replaced by an empty Properties, so properties is never null after
   * construction.
   */
  public PmdsServiceGraphConfiguration(Properties props) {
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
    // Sets process-wide system properties. RelaySRP and the servicebook feature are set here but
    // not by the BES configuration.
    System.setProperty("SimulatorMode", "0");

    System.setProperty("RelaySRP", "1");

    Features.addFeatures("servicebook");

    if (properties != null && properties instanceof RimPublicProperties) {
      String webConfig = properties.getProperty("webconfig");
      if (webConfig == null) {
        // The default webconfig depends on whether db is already a feature; this method does not
        // add it.
        if (Features.hasFeature("db")) {
          properties.setProperty("webconfig", "publicall");
        } else {
          properties.setProperty("webconfig", "publicdefault");
        }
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

    v.addElement("Admin");

    if (Features.hasFeature("db")) {
      v.addElement("JDBC");

      // AUTHORIZATION is added only when ACL.Mask parses to a positive long. A missing mask counts
      // as 0, and a non-numeric one throws NumberFormatException.
      if (Long.parseLong(properties.getProperty("ACL.Mask", "0")) > 0) {
        v.addElement("AUTHORIZATION");
      }
    }

    v.addElement("LOG");
    v.addElement("Monitor");

    if (Features.hasFeature("push")
      || Features.hasFeature("pap")) {
      v.addElement("PUSH");
    }

    v.addElement("SERVICE_BOOK");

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

    // SERVICE_BOOK over GME and GME over SRP are always present; the other edges follow feature
    // flags. smp takes precedence over wv, and wv also adds an SMP edge.
    sb.append("SERVICE_BOOK" + ' ' + "GME" + "\r\n");

    if (Features.hasFeature("smp")) {
      sb.append("SMP" + ' ' + "GME" + "\r\n");
    } else if (Features.hasFeature("wv")) {
      sb.append("SMP" + ' ' + "GME" + "\r\n");
      sb.append("WV" + ' ' + "SMP" + "\r\n");
    }

    if (Features.hasFeature("yahoo")) {
      sb.append("YHO" + ' ' + "GME" + "\r\n");
    }

    if (Features.hasFeature("ippp")) {
      sb.append("IPPP" + ' ' + "GME" + "\r\n");
    }

    if (Features.hasFeature("srph")) {
      // Written as one literal, but it produces the same line format as the others.
      sb.append("SRPH GME" + "\r\n");
    }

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

    // Each conditional layer mirrors a condition in getGraph, so keep the two methods in step. IM
    // is loaded with yahoo but has no graph edge.
    sb.append("LAYER.LOAD->SERVICE_BOOK" + ' ' +
      "net.rim.protocol.servicebookpusher.SBPusherProtocol" + "\r\n");

    if (Features.hasFeature("smp")) {
      sb.append("LAYER.LOAD->SMP" + ' ' +
        "net.rim.protocol.smp.SmpProtocol" + "\r\n");
    } else if (Features.hasFeature("wv")) {
      sb.append("LAYER.LOAD->SMP" + ' ' +
        "net.rim.protocol.smp.SmpProtocol" + "\r\n");
      sb.append("LAYER.LOAD->WV" + ' ' +
        "net.rim.protocol.wv.WvProtocol" + "\r\n");
    }

    if (Features.hasFeature("yahoo")) {
      sb.append("LAYER.LOAD->YHO" + ' ' +
        "net.rim.protocol.yahoo.YahooProtocol" + "\r\n");
      sb.append("LAYER.LOAD->IM" + ' ' +
        "net.rim.protocol.im.IMProtocol" + "\r\n");
    }

    if (Features.hasFeature("ippp")) {
      sb.append("LAYER.LOAD->IPPP" + ' ' +
        "net.rim.protocol.iplayer.IPLayerProtocol" + "\r\n");
    }

    if (Features.hasFeature("srph")) {
      sb.append("LAYER.LOAD->SRPH" + ' ' +
        "net.rim.protocol.srph.SrphProtocol" + "\r\n");
    }

    sb.append("LAYER.LOAD->GME" + ' ' +
      "net.rim.protocol.gme.implementation.GmeProtocol" + "\r\n");
    sb.append("LAYER.LOAD->SRP" + ' ' +
      "net.rim.protocol.srp.SRPprotocol" + "\r\n");

    return sb.toString();
  }

  public String getName() {
    return "pmds";
  }

  /**
   * Defines the properties for this configuration.
   * @return A LayeredProperties object
   */
  public Properties getProperties() {
    Properties defProp = new Properties();

    defProp.put("SRP.KeyString", "SRP.AuthenticationString");

    defProp.put("SRP.Ping.time", "600000");

    // Unlike the BES configuration, the main service name is taken from the supplied properties
    // rather than fixed as IPPP.
    defProp.put("SRP.MainServiceName",
      properties.getProperty("SRP.MainServiceName", ""));

    // change this if you don't want to use SRP.UID for the GME as its UID
    defProp.put("GME.UID", "SRP.UID");

    // change this if you don't want to use SRP.GUID for the GME as its GUID
    defProp.put("GME.GUID", "SRP.GUID");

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

    return new TrimmedProperties(defProp, properties);
  }
}
