/*
 * Supplies the "loadtest" profile: a five-layer route IPPP, GME, MDP, GPAK, UDP, the class to load
 * for each, and defaults that turn on a loadtest flag for every one of those layers. Like the
 * other profiles, it builds a new default set on each getConfigProperties call and passes it with
 * the constructor's properties to LayeredProperties.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;

import net.rim.service.ServiceConfig;

import common.support.util.LayeredProperties;

public class LoadTestServiceConfig extends ServiceConfig
{
  private Properties properties;

  /**
   * A null argument becomes an empty Properties rather than being stored as null.
   */
  public LoadTestServiceConfig(Properties properties) {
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
    // Four pairs link the five layers; a layer named here without a LAYER.LOAD line in
    // getLayerLoadTable would have no class listed, so both methods must change together.
    sb.append("IPPP GME\r\n");
    sb.append("GME MDP\r\n");
    sb.append("MDP GPAK\r\n");
    sb.append("GPAK UDP\r\n");
    return sb.toString();
  }

  /* (non-Javadoc)
   * @see net.rim.service.ServiceConfig#getLayerLoadTable()
   */
  @Override
  public String getLayerLoadTable()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("LAYER.LOAD->IPPP").append(' ')
      .append("net.rim.protocol.iplayer.IPLayerProtocol").append("\r\n");
    sb.append("LAYER.LOAD->GME").append(' ')
      .append("net.rim.protocol.gme.implementation.GmeProtocol").append("\r\n");
    sb.append("LAYER.LOAD->MDP").append(' ')
      .append("net.rim.protocol.mdplayer.MdpLayer").append("\r\n");
    sb.append("LAYER.LOAD->GPAK").append(' ')
      .append("net.rim.protocol.gpaklayer.GpakLayer").append("\r\n");
    sb.append("LAYER.LOAD->UDP").append(' ')
      .append("net.rim.protocol.udplayer.UdpLayer").append("\r\n");
    return sb.toString();
  }

  /* (non-Javadoc)
   * @see net.rim.service.ServiceConfig#getProfileName()
   */
  @Override
  public String getProfileName()
  {
    return "loadtest";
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
    // The loadtest flag is set for GME, IPPP, MDP, GPAK and UDP, one for each layer in the routing
    // table.
    props.put("GME.loadtest", "true");

    // IPPP
    props.put("IPPP.Datagram.Maxsize", "1024");
    props.put("IPPP.receiving.queue.timeout", "3");
    props.put("IPPP.queue.active.max", "4000");
    props.put("IPPP.loadtest", "true");

    // MDP
    props.put("MDP.packet.ack", "false");
    props.put("MDP.datagram.ack", "true");
    props.put("MDP.loadtest", "true");
    // 1290 stays below the 1400 set for UDP.receive.datagram.mtu.size further down, whereas the
    // mobitex profile uses 512.
    props.put("MDP.packet.size.max", "1290");
    props.put("MDP.datagram.timeout", "120000");
    props.put("MDP.associate.routing.point.value.2", "GME");
    // The value 2 matches the suffix of MDP.associate.routing.point.value.2, and the two map keys
    // below take these key names as their values.
    props.put("MDP.associate.routing.point.symbole.GME", "2");
    props.put("MDP.map.source.routing.point.value.2",
              "MDP.associate.routing.point.symbole.GME");
    props.put("MDP.map.destination.routing.point.value.2",
              "MDP.associate.routing.point.value.2");
    
    // GPAK
    props.put("GPAK.loadtest", "true");

    // UDP
    props.put("UDP.receive.datagram.mtu.size", "1400");
    props.put("UDP.loadtest", "true");

    // Same thread count of 100 as the bes profile; after it the database connection is off and the
    // push server simulator on, the reverse of bes.
    props.put("ThreadPool.NumberOfThreads", "100");

    // Database
    props.put("Database.shouldConnect", "false");

    
    // LoadTest
    props.put("LoadTest.enabled", "true");

    // WebServer
    props.put("WebServer.PushServerSimulatorEnabled", "true");

    return new LayeredProperties(props, properties);
  }
}
