/*
 * Configures the process for the SIP connector and describes its service graph as text.
 * initialize() sets process-wide state: the mode, the type, a system property naming the log, and
 * the "db" feature. getSharedServices() reads that feature back, so initialize() has to run before
 * the shared services are asked for, or JDBC is left out. getProperties() layers the caller's
 * properties over fixed defaults for the SRP and GME layers. getGraph() and getLayers() return
 * CRLF-separated lines that link each layer to the one below it and name the class that loads it.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.service.ServiceDefinition;
import net.rim.utility.props.TrimmedProperties;

/**
 * Service graph of the SIP connector ("-rbbsip"): the BBSIP layer over GME over SRP. The admin
 * service of this type is the SIP admin service.
 */
public class BBSIPServiceGraphConfiguration extends ServiceDefinition implements IPProxyServiceConstants
{
  private Properties properties;

  /**
   * A null argument is replaced with an empty set, so getProperties always has a fallback.
   */
  public BBSIPServiceGraphConfiguration(Properties properties)
  {
    super();
    this.properties = (properties != null) ? properties : new Properties();
  }

  public void initialize()
  {
    MDSMode.setMode(MDSMode.BES);
    MDSType.setType(MDSType.BBSIP);
    System.setProperty(MDS_LOG_PROPERTY, BBSIP_TYPE);

    // The feature set is static and process-wide, so "db" stays on for every later check in the
    // process, not only for this object.
    Features.addFeatures("db");
  }

  public String getName()
  {
    return "bbsip";
  }

  public Vector getSharedServices()
  {
    Vector services = new Vector();
    if (Features.hasFeature("db")) {
      services.addElement("JDBC");
    }
    services.addElement("Admin");
    services.addElement("LOG");
    services.addElement("Monitor");
    return services;
  }

  /**
   * Key names stand as values where the setting is read from another property: GME.UID names
   * SRP.UID, so both use the same UID.
   */
  public Properties getProperties()
  {
    Properties defaults = new Properties();
    defaults.put("SRP.KeyString", SRP_AUTHENTICATION_STRING_PROPERTY);
    defaults.put("SRP.MainServiceName", "BBSIP");
    defaults.put("GME.UID", SRP_UID_PROPERTY);
    defaults.put("GME.COMPRESSION", "FALSE");
    // These defaults apply only where the caller's properties do not give the key, since
    // TrimmedProperties is built with the defaults first and the caller's set second.
    defaults.put("GME.TIMEOUTFORHANDLEDMESSAGE", "1800000");
    defaults.put("GME.DELAYBETWEENCHECKSFORTIMEOUT", "18000");
    defaults.put("GME.NOTIFICATION.0", "HANDLED");
    defaults.put("GME.NOTIFICATION.1", "DELIVERED");
    return new TrimmedProperties(defaults, this.properties);
  }

  /**
   * "BBSIP GME\r\nGME SRP\r\n"
   */
  public String getGraph()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("BBSIP").append(' ').append("GME").append("\r\n");
    builder.append("GME").append(' ').append("SRP").append("\r\n");
    return builder.toString();
  }

  public String getLayers()
  {
    StringBuilder builder = new StringBuilder();
    // Each line reads "LAYER.LOAD-><layer name> <class name>" and ends in CRLF; the three layer
    // names are the same ones getGraph links, in the same top-down order.
    builder.append("LAYER.LOAD->").append("BBSIP").append(' ').append("net.rim.protocol.bbsip.BBSIPProtocol").append("\r\n");
    builder.append("LAYER.LOAD->").append("GME").append(' ').append("net.rim.protocol.gme.implementation.GmeProtocol").append("\r\n");
    builder.append("LAYER.LOAD->").append("SRP").append(' ').append("net.rim.protocol.srp.SRPprotocol").append("\r\n");
    return builder.toString();
  }
}
