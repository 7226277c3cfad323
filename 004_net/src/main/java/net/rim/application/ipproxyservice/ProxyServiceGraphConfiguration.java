/*
 * Describes a service graph named "proxy". initialize sets SimulatorMode to 0 and RelaySRP to 1 as
 * JVM-wide system properties and registers the proxy feature, and the getters build their output
 * from whichever features are present. A single test, servicebook or smp or ippp, decides three
 * things together: the SRP and GME defaults in getProperties, the GME and SRP layers in getLayers,
 * and the GME SRP line in getGraph. With none of those three features, GME and SRP are neither
 * loaded nor linked.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.service.ServiceGraphConfiguration;

import shared.support.gateway.MergedProperties;

public class ProxyServiceGraphConfiguration extends ServiceGraphConfiguration
{
  private Properties properties;
  public ProxyServiceGraphConfiguration( Properties p )
  {
    if (p != null)
      this.properties = p;
    else
      this.properties = new Properties();
  }

  public String getName()
  {
    return "proxy";
  }

  public void initialize()
  {
    System.setProperty("SimulatorMode", "0");
    System.setProperty("RelaySRP", "1");

    Features.addFeatures("proxy");

    // The entry is added only when the table is a RimPublicProperties with no webconfig yet, so an
    // explicit value is kept and a plain Properties table is left untouched.
    if ((this.properties != null) && ((this.properties instanceof RimPublicProperties)) && (this.properties.getProperty("webconfig") == null))
    {
      this.properties.setProperty("webconfig", "proxy");
    }
  }

  public Properties getProperties()
  {
    Properties defaultProperties = new Properties();
    // This is the same three-feature test used in getLayers and getGraph, and all three must stay
    // in step.
    if ((Features.hasFeature("servicebook")) || (Features.hasFeature("smp")) || (Features.hasFeature("ippp")))
    {
      defaultProperties.put("SRP.KeyString", "SRP.AuthenticationString");
      defaultProperties.put("SRP.Ping.time", "600000");
      defaultProperties.put("SRP.MainServiceName", "");
      defaultProperties.put("GME.UID", "SRP.UID");
      defaultProperties.put("GME.GUID", "SRP.GUID");
      defaultProperties.put("GME.COMPRESSION", "FALSE");
      defaultProperties.put("GME.DELIVERED", "1");
      defaultProperties.put("GME.HANDLED", "0");
      defaultProperties.put("GME.DELIVEREDANDHANDLED", "0");
      defaultProperties.put("GME.DELIVEREDNOTHANDLED", "10");
      defaultProperties.put("GME.TIMEOUTFORHANDLEDMESSAGE", "10000");
      defaultProperties.put("GME.DELAYBETWEENCHECKSFORTIMEOUT", "1000");
      defaultProperties.put("GME.NOTIFICATION.0", "HANDLED");
      defaultProperties.put("GME.NOTIFICATION.1", "DELIVERED");
    }
    // These two entries are set whatever features are present; the pool size here is 100, against
    // 10 in the gprs configuration.
    defaultProperties.put("ThreadPool.NumberOfThreads", "100");
    defaultProperties.put("WebServer.PushServerSimulatorEnabled", "false");
    return new MergedProperties(defaultProperties, this.properties);
  }

  public Vector getSharedServices()
  {
    Vector sharedServices = new Vector();

    sharedServices.addElement("Admin");

    if (Features.hasFeature("db"))
    {
      sharedServices.addElement("JDBC");
      // ACL.Mask is read only when db is present, so without db no AUTHORIZATION service is listed
      // whatever the mask; a non-numeric mask throws NumberFormatException here.
      if (Long.parseLong(this.properties.getProperty("ACL.Mask", "0")) > 0L)
      {
        sharedServices.addElement("AUTHORIZATION");
      }
    }

    sharedServices.addElement("LOG");
    sharedServices.addElement("Monitor");
    // PUSH is added once even when both push and pap are present.
    if ((Features.hasFeature("push")) || (Features.hasFeature("pap")))
    {
      sharedServices.addElement("PUSH");
    }

    if (Features.hasFeature("servicebook"))
    {
      sharedServices.addElement("SERVICE_BOOK");
    }

    return sharedServices;
  }

  public String getLayers()
  {
    StringBuffer layers = new StringBuffer();
    if (Features.hasFeature("servicebook"))
    {
      layers.append("LAYER.LOAD->SERVICE_BOOK").append(' ').append("net.rim.protocol.servicebookpusher.SBPusherProtocol").append("\r\n");
    }

    // With both smp and wv present only SMP loads; wv alone loads SMP as well, since getGraph
    // links WV to SMP.
    if (Features.hasFeature("smp"))
    {
      layers.append("LAYER.LOAD->SMP").append(' ').append("net.rim.protocol.smp.SmpProtocol").append("\r\n");
    }
    else if (Features.hasFeature("wv"))
    {
      layers.append("LAYER.LOAD->SMP").append(' ').append("net.rim.protocol.smp.SmpProtocol").append("\r\n");
      layers.append("LAYER.LOAD->WV").append(' ').append("net.rim.protocol.wv.WvProtocol").append("\r\n");
    }

    if (Features.hasFeature("yahoo"))
    {
      layers.append("LAYER.LOAD->YHO").append(' ').append("net.rim.protocol.yahoo.YahooProtocol").append("\r\n");
    }

    if (Features.hasFeature("ippp"))
    {
      layers.append("LAYER.LOAD->IPPP").append(' ').append("net.rim.protocol.iplayer.IPLayerProtocol").append("\r\n");
    }

    if ((Features.hasFeature("servicebook")) || (Features.hasFeature("smp")) || (Features.hasFeature("ippp")))
    {
      // GME and SRP always load together, under the same condition that adds the GME SRP line in
      // getGraph.
      layers.append("LAYER.LOAD->GME").append(' ').append("net.rim.protocol.gme.implementation.GmeProtocol").append("\r\n");
      layers.append("LAYER.LOAD->SRP").append(' ').append("net.rim.protocol.srp.SRPprotocol").append("\r\n");
    }

    return layers.toString();
  }

  public String getGraph()
  {
    StringBuffer graph = new StringBuffer();
    if (Features.hasFeature("servicebook"))
    {
      graph.append("SERVICE_BOOK").append(' ').append("GME").append("\r\n");
    }

    if (Features.hasFeature("smp"))
    {
      graph.append("SMP").append(' ').append("GME").append("\r\n");
    }
    else if (Features.hasFeature("wv"))
    {
      graph.append("SMP").append(' ').append("GME").append("\r\n");
      graph.append("WV").append(' ').append("SMP").append("\r\n");
    }

    if (Features.hasFeature("yahoo"))
    {
      graph.append("YHO").append(' ').append("GME").append("\r\n");
    }

    if (Features.hasFeature("ippp"))
    {
      graph.append("IPPP").append(' ').append("GME").append("\r\n");
    }

    // GME SRP is the only line that starts at GME; the SERVICE_BOOK, SMP, YHO and IPPP lines above
    // all end at GME.
    if ((Features.hasFeature("servicebook")) || (Features.hasFeature("smp")) || (Features.hasFeature("ippp")))
    {
      graph.append("GME").append(' ').append("SRP").append("\r\n");
    }

    return graph.toString();
  }
}
