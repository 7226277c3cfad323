/*
 * Describes a service graph named "gprs". initialize sets simulator mode in the JVM and registers
 * a fixed list of feature names with Features, and the other methods then test Features to decide
 * what they report. getProperties supplies default settings together with the properties given to
 * the constructor, and getSharedServices lists shared service names. getLayers and getGraph build
 * matching CRLF-separated text: one LAYER.LOAD line per layer name and its class, and one line per
 * pair of names. With no optional features the graph is the chain IPPP, GME, MDP, GPAK, UDP.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.service.ServiceGraphConfiguration;

import shared.support.gateway.MergedProperties;

public class GprsServiceGraphConfiguration extends ServiceGraphConfiguration
{
  /**
   * Never null after construction, because the constructor substitutes an empty table, so the
   * getProperty calls below need no null check.
   */
  private Properties properties;
  public GprsServiceGraphConfiguration( Properties p )
  {
    if (p != null)
      this.properties = p;
    else
      this.properties = new Properties();
  }

  public String getName()
  {
    return "gprs";
  }

  public void initialize()
  {
    // System.setProperty changes a JVM-wide value, so whichever configuration's initialize runs
    // last decides it; the proxy and monitorrpc configurations set it to "0".
    System.setProperty("SimulatorMode", "1");

    // The getters test db, servicebook, smp, wv, yahoo, srph and cmime, and none of these is
    // registered here, so those branches depend on features registered outside this method.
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
    Features.addFeatures("tls");
  }

  public void configure( RimPublicProperties p )
  {
  }

  public Properties getProperties()
  {
    // A fresh table is built on every call and passed to MergedProperties with the constructor's
    // properties; this method makes no change to the caller's table.
    Properties defaultProperties = new Properties();
    defaultProperties.put("GME.UID", "S 00000");
    defaultProperties.put("GME.COMPRESSION", "FALSE");
    defaultProperties.put("GME.DELIVERED", "1");
    defaultProperties.put("GME.HANDLED", "0");
    defaultProperties.put("GME.DELIVEREDANDHANDLED", "0");
    defaultProperties.put("GME.DELIVEREDNOTHANDLED", "10");
    defaultProperties.put("GME.TIMEOUTFORHANDLEDMESSAGE", "10000");
    defaultProperties.put("GME.DELAYBETWEENCHECKSFORTIMEOUT", "1000");
    defaultProperties.put("GME.NOTIFICATION.0", "HANDLED");
    defaultProperties.put("GME.NOTIFICATION.1", "DELIVERED");
    defaultProperties.put("MDP.packet.ack", "false");
    defaultProperties.put("MDP.datagram.ack", "true");
    defaultProperties.put("MDP.packet.size.max", "1290");
    defaultProperties.put("MDP.datagram.timeout", "120000");
    // These two entries pair value 2 with the symbol GME in both directions, and the two map
    // entries below hold key names from this pair rather than literal values.
    defaultProperties.put("MDP.associate.routing.point.value.2", "GME");
    defaultProperties.put("MDP.associate.routing.point.symbole.GME", "2");
    defaultProperties.put("MDP.map.source.routing.point.value.2", "MDP.associate.routing.point.symbole.GME");
    defaultProperties.put("MDP.map.destination.routing.point.value.2", "MDP.associate.routing.point.value.2");
    defaultProperties.put("UDP.receive.datagram.mtu.size", "1400");
    defaultProperties.put("ThreadPool.NumberOfThreads", "10");
    defaultProperties.put("WebServer.PushServerSimulatorEnabled", "true");
    return new MergedProperties(defaultProperties, this.properties);
  }

  public Vector getSharedServices()
  {
    Vector sharedServices = new Vector();
    // A missing ACL.Mask reads as 0, and a zero or negative mask adds no AUTHORIZATION service; a
    // non-numeric value makes Long.parseLong throw NumberFormatException.
    long mask = Long.parseLong(this.properties.getProperty("ACL.Mask", "0"));

    if (Features.hasFeature("db"))
    {
      sharedServices.addElement("JDBC");
    }

    if (mask > 0L)
    {
      sharedServices.addElement("AUTHORIZATION");
    }

    sharedServices.addElement("Admin");

    sharedServices.addElement("LOG");
    sharedServices.addElement("Monitor");
    sharedServices.addElement("PUSH");
    if (Features.hasFeature("servicebook"))
    {
      sharedServices.addElement("SERVICE_BOOK");
    }

    return sharedServices;
  }

  public String getLayers()
  {
    StringBuffer layers = new StringBuffer();

    // The smp and wv tests are exclusive: with both present only SMP is loaded and WV is skipped,
    // while wv alone loads SMP as well because getGraph links WV to SMP.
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
      layers.append("LAYER.LOAD->IM").append(' ').append("net.rim.protocol.im.IMProtocol").append("\r\n");
    }

    if (Features.hasFeature("servicebook"))
    {
      layers.append("LAYER.LOAD->SERVICE_BOOK").append(' ').append("net.rim.protocol.servicebookpusher.SBPusherProtocol").append("\r\n");
    }

    if (Features.hasFeature("srph"))
      layers.append("LAYER.LOAD->SRPH").append(' ').append("net.rim.protocol.srph.SRPHprotocol").append("\r\n");

    if (Features.hasFeature("cmime"))
      layers.append("LAYER.LOAD->CMIME").append(' ').append("net.rim.protocol.cmimelayer.CmimeProtocol").append("\r\n");

    // These five layers load whatever features are present, in the same order as the fixed chain
    // at the end of getGraph.
    layers.append("LAYER.LOAD->IPPP").append(' ').append("net.rim.protocol.iplayer.IPLayerProtocol").append("\r\n");

    layers.append("LAYER.LOAD->GME").append(' ').append("net.rim.protocol.gme.implementation.GmeProtocol").append("\r\n");

    layers.append("LAYER.LOAD->MDP").append(' ').append("net.rim.protocol.mdplayer.MdpLayer").append("\r\n");

    layers.append("LAYER.LOAD->GPAK").append(' ').append("net.rim.protocol.gpaklayer.GpakLayer").append("\r\n");

    layers.append("LAYER.LOAD->UDP").append(' ').append("net.rim.protocol.udplayer.UdpLayer").append("\r\n");

    return layers.toString();
  }

  public String getGraph()
  {
    StringBuffer graph = new StringBuffer();
    // Each test mirrors one in getLayers, so every name written here has a LAYER.LOAD line from
    // that method, and a change to one method's conditions needs the same change in the other.
    // Each line holds two names separated by a space, for example "WV SMP" when wv is present
    // without smp.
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

    if (Features.hasFeature("servicebook"))
    {
      graph.append("SERVICE_BOOK").append(' ').append("GME").append("\r\n");
    }

    if (Features.hasFeature("srph"))
      graph.append("SRPH GME\r\n");

    if (Features.hasFeature("cmime"))
      graph.append("CMIME GME\r\n");

    // The optional layers above all attach to GME, except WV, which attaches to SMP.
    graph.append("IPPP GME\r\n");

    graph.append("GME MDP\r\n");

    graph.append("MDP GPAK\r\n");

    graph.append("GPAK UDP\r\n");

    return graph.toString();
  }
}
