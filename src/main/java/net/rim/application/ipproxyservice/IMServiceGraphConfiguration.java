/*
 * Service graph definition for the instant messaging configuration ("imbes"). initialize sets the
 * BBIM log type, turns off the embedded web container and sets the type to BBIM. It also derives
 * one extra feature from the improxy host subtype, then registers an IM service for each enabled
 * IM feature. getSharedServices names the shared services a broker should publish. getGraph and
 * getLayers describe the BBIM, GME and SRP protocol chain. getProperties supplies GME and SRP
 * defaults together with the caller's properties.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.protocol.im.service.ServiceRegistry;
import net.rim.service.ServiceDefinition;
import net.rim.utility.props.TrimmedProperties;

public class IMServiceGraphConfiguration extends ServiceDefinition implements IPProxyServiceConstants
{
  private Properties properties;

  public IMServiceGraphConfiguration(Properties properties)
  {
    super();

    // A null argument is replaced by an empty Properties, so getProperties always has a non-null
    // second source.
    if (properties != null) {
      this.properties = properties;
    } else {
      this.properties = new Properties();
    }
  }

  public void initialize()
  {
    System.setProperty(MDS_LOG_PROPERTY, BBIM_TYPE);
    // Force no tomcat
    System.setProperty(NOTOMCAT_PROPERTY, "1");
    MDSType.setType(MDSType.BBIM);

    Features.addFeatures("db");
    // -1 is the default when the property is absent and matches none of the subtype branches
    // below.
    int hostsubtype = RimPublicProperties.getInstance().getIntProperty("improxy.host.subtype", -1);

    // The derived feature is added before the registration checks below, so it is registered in
    // this same call. For example, "ms" with subtype 2 adds "cwa".
    if (Features.hasFeature("ms"))
    {
      if ((hostsubtype == 3) || (hostsubtype == 4))
      {
        Features.addFeatures("ucma");
      } else if (hostsubtype == 1)
      {
        Features.addFeatures("lcs");
      } else if (hostsubtype == 2)
      {
        Features.addFeatures("cwa");
      }
    }
    // Every enabled IM feature registers its service and switches the global mode to BES; a
    // feature that is not enabled leaves the mode untouched.
    if (Features.hasFeature("sametime"))
    {
      ServiceRegistry.registerService("sametime");
      MDSMode.setMode(MDSMode.BES);
    }
    if (Features.hasFeature("groupwise"))
    {
      ServiceRegistry.registerService("groupwise");
      MDSMode.setMode(MDSMode.BES);
    }
    if (Features.hasFeature("lcs"))
    {
      ServiceRegistry.registerService("lcs");
      MDSMode.setMode(MDSMode.BES);
    }
    // The "cwa" feature registers under the name "ms", the same name the "ms" block registers.
    if (Features.hasFeature("cwa"))
    {
      ServiceRegistry.registerService("ms");
      MDSMode.setMode(MDSMode.BES);
    }
    if (Features.hasFeature("ucma"))
    {
      ServiceRegistry.registerService("ucma");
      MDSMode.setMode(MDSMode.BES);
    }
    if (Features.hasFeature("ms"))
    {
      ServiceRegistry.registerService("ms");
      MDSMode.setMode(MDSMode.BES);
    }
    if (Features.hasFeature("jabber"))
    {
      ServiceRegistry.registerService("jabber");
      MDSMode.setMode(MDSMode.BES);
    }
    if (Features.hasFeature("msp"))
    {
      ServiceRegistry.registerService("msp");
      MDSMode.setMode(MDSMode.BES);
    }
  }

  public String getName()
  {
    return "imbes";
  }

  /**
   * JDBC and AUTHORIZATION are offered only when the "db" feature is on; Admin, LOG and Monitor
   * are always listed. The broker publishes a shared service only if its name appears here.
   */
  public Vector getSharedServices()
  {
    Vector services = new Vector();
    if (Features.hasFeature("db")) {
      services.addElement("JDBC");
      services.addElement("AUTHORIZATION");
    }
    services.addElement("Admin");
    services.addElement("LOG");
    services.addElement("Monitor");
    return services;
  }

  public Properties getProperties()
  {
    Properties properties = new Properties();
    // The SRP.KeyString and GME.UID values are the key names "SRP.AuthenticationString" and
    // "SRP.UID", not literal credentials.
    properties.put("SRP.KeyString", SRP_AUTHENTICATION_STRING_PROPERTY);
    properties.put("SRP.MainServiceName", "BBIM");
    properties.put("GME.UID", SRP_UID_PROPERTY);
    properties.put("GME.COMPRESSION", "FALSE");
    properties.put("GME.TIMEOUTFORHANDLEDMESSAGE", "1800000");
    properties.put("GME.DELAYBETWEENCHECKSFORTIMEOUT", "18000");
    properties.put("GME.NOTIFICATION.0", "HANDLED");
    properties.put("GME.NOTIFICATION.1", "DELIVERED");
    // Fresh defaults are built on every call and handed, together with the constructor's
    // properties, to TrimmedProperties.
    return new TrimmedProperties(properties, this.properties);
  }

  /**
   * Each CRLF-terminated line names two adjacent layers separated by a space; the BBIM-to-GME link
   * exists only when BBIM features are present, while GME-to-SRP is always there.
   */
  public String getGraph()
  {
    StringBuilder builder = new StringBuilder();
    if (Features.hasBBIMFeatures())
      builder.append("BBIM").append(' ').
              append("GME").append("\r\n");
    builder.append("GME").append(' ').append("SRP").append("\r\n");
    return builder.toString();
  }

  /**
   * Each line maps a layer name from getGraph to the class that implements it, so the two methods
   * must list the same names under the same BBIM feature condition.
   */
  public String getLayers()
  {
    StringBuilder builder = new StringBuilder();
    if (Features.hasBBIMFeatures())
      builder.append("LAYER.LOAD->").append("BBIM").append(' ').
          append("net.rim.protocol.im.IMProtocol").append("\r\n");
    builder.append("LAYER.LOAD->").append("GME").append(' ').
        append("net.rim.protocol.gme.implementation.GmeProtocol").append("\r\n");
    builder.append("LAYER.LOAD->").append("SRP").append(' ').
        append("net.rim.protocol.srp.SRPprotocol").append("\r\n");
    return builder.toString();
  }
}
