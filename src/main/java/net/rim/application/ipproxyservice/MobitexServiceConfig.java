/*
 * Supplies the "mobitex" profile: a route IPPP, GME, MDP, MPAK, FS, the class to load for each
 * layer, and defaults for GME, IPPP, MDP, the thread pool, the database and the web server. Each
 * getConfigProperties call builds a new default set and passes it with the properties given at
 * construction to LayeredProperties.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;

import net.rim.service.ServiceConfig;

import common.support.util.LayeredProperties;

public class MobitexServiceConfig extends ServiceConfig
{
  private Properties properties;

  /**
   * Stores the given properties, or an empty Properties when null, so the second argument to
   * LayeredProperties is never null.
   */
  public MobitexServiceConfig(Properties properties) {
    if (properties != null)
      this.properties = properties;
    else
      this.properties = new Properties();
  }

  /* (non-Javadoc)
   * @see net.rim.service.ServiceConfig#getRoutingTable()
   */
  @Override
  public String getRoutingTable()
  {
    StringBuffer sb = new StringBuffer();
    
    // One line per hop, each a pair of layer names separated by a space and ended with CRLF; FS is
    // the last name and never appears as a source.
    sb.append("IPPP").append(' ').append("GME").append("\r\n");

    sb.append("GME").append(' ').append("MDP").append("\r\n");

    sb.append("MDP").append(' ').append("MPAK")
      .append("\r\n");

    sb.append("MPAK").append(' ').append("FS")
      .append("\r\n");

    return sb.toString();
  }

  /* (non-Javadoc)
   * @see net.rim.service.ServiceConfig#getLayerLoadTable()
   */
  @Override
  public String getLayerLoadTable()
  {
    StringBuffer sb = new StringBuffer();

    // Every layer named in getRoutingTable has exactly one LAYER.LOAD line here, five in all.
    sb.append("LAYER.LOAD->IPPP").append(' ').append("net.rim.protocol.iplayer.IPLayerProtocol")
      .append("\r\n");

    sb.append("LAYER.LOAD->GME").append(' ').append("net.rim.protocol.gme.implementation.GmeProtocol")
      .append("\r\n");

    sb.append("LAYER.LOAD->MDP").append(' ').append("net.rim.protocol.mdplayer.MdpLayer")
      .append("\r\n");

    sb.append("LAYER.LOAD->MPAK").append(' ').append("net.rim.protocol.mpaklayer.MpakLayer")
      .append("\r\n");

    sb.append("LAYER.LOAD->FS").append(' ').append("net.rim.protocol.fslayer.FsLayer")
      .append("\r\n");

    return sb.toString();
  }

  /* (non-Javadoc)
   * @see net.rim.service.ServiceConfig#getProfileName()
   */
  @Override
  public String getProfileName()
  {
    return "mobitex";
  }

  /* (non-Javadoc)
   * @see net.rim.service.ServiceConfig#getConfigProperties()
   */
  @Override
  public Properties getConfigProperties()
  {
    Properties props = new Properties();

    // GME
    props.put("GME.UID", "SV000000");
    props.put("GME.COMPRESSION", "FALSE");
    props.put("GME.DELIVERED", "1");
    props.put("GME.HANDLED", "0");
    props.put("GME.DELIVEREDANDHANDLED", "0");
    props.put("GME.DELIVEREDNOTHANDLED", "10");
    props.put("GME.TIMEOUTFORHANDLEDMESSAGE", "10000");
    props.put("GME.DELAYBETWEENCHECKSFORTIMEOUT", "1000");
    props.put("GME.NOTIFICATION.0", "HANDLED");
    props.put("GME.NOTIFICATION.1", "DELIVERED");

    // IPPP
    props.put("IPPP.receiving.queue.timeout", "3");
    props.put("IPPP.queue.active.max", "4000");

    // MDP
    props.put("MDP.packet.ack", "false");
    props.put("MDP.datagram.ack", "true");
    // 512 is smaller than the 1290 that the loadtest profile sets for the same key.
    props.put("MDP.packet.size.max", "512");
    props.put("MDP.datagram.timeout", "120000");
    props.put("MDP.associate.routing.point.value.2", "GME");
    props.put("MDP.associate.routing.point.symbole.GME", "2");
    // The two map entries below take other property key names as their values: the symbole key
    // just above and MDP.associate.routing.point.value.2.
    props.put("MDP.map.source.routing.point.value.2",
        "MDP.associate.routing.point.symbole.GME");
    props.put("MDP.map.destination.routing.point.value.2",
        "MDP.associate.routing.point.value.2");

    // Ten threads, against 100 in the bes and loadtest profiles.
    props.put("ThreadPool.NumberOfThreads", "10");

    // Database
    props.put("Database.shouldConnect", "false");

    // WebServer
    props.put("WebServer.PushServerSimulatorEnabled", "true");

    return new LayeredProperties(props, properties);
  }
}
