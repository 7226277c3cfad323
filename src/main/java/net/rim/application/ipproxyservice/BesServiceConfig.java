/*
 * Supplies the "bes" profile of a service: a routing table that chains IPPP to GME to SRP, a load
 * table naming the class for each of those three layers, and a set of default settings.
 * getConfigProperties builds a fresh default set on every call and hands it, together with the
 * properties given at construction, to LayeredProperties.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;

import net.rim.service.ServiceConfig;

import common.support.util.LayeredProperties;

public class BesServiceConfig extends ServiceConfig
{
  private Properties properties;

  public BesServiceConfig() {
    super();
  }

  /**
   * A null argument is replaced with an empty Properties, so an object built this way never passes
   * null as the second argument to LayeredProperties.
   */
  public BesServiceConfig(Properties properties) {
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
    
    // Each line holds two layer names separated by one space and ends in CRLF; every name used
    // here also has a LAYER.LOAD line in getLayerLoadTable.
    sb.append("IPPP").append(' ').append("GME").append("\r\n");

    sb.append("GME").append(' ').append("SRP").append("\r\n");

    return sb.toString();
  }

  /* (non-Javadoc)
   * @see net.rim.service.ServiceConfig#getLayerLoadTable()
   */
  @Override
  public String getLayerLoadTable()
  {
    StringBuffer sb = new StringBuffer();

    // Each line is the key LAYER.LOAD-> plus a layer name, then a space, then a fully qualified
    // class name, ended by CRLF.
    sb.append("LAYER.LOAD->IPPP").append(' ').append("net.rim.protocol.iplayer.IPLayerProtocol")
      .append("\r\n");

    sb.append("LAYER.LOAD->GME").append(' ').append("net.rim.protocol.gme.implementation.GmeProtocol")
      .append("\r\n");

    sb.append("LAYER.LOAD->SRP").append(' ').append("net.rim.protocol.srp.SRPprotocol")
      .append("\r\n");

    return sb.toString();
  }

  /* (non-Javadoc)
   * @see net.rim.service.ServiceConfig#getProfileName()
   */
  @Override
  public String getProfileName()
  {
    return "bes";
  }

  /* (non-Javadoc)
   * @see net.rim.service.ServiceConfig#getConfigProperties()
   */
  @Override
  public Properties getConfigProperties()
  {
    // Values are put as Strings, so Properties.getProperty returns them; a non-String value put
    // the same way would read back as null.
    Properties props = new Properties();

    // SRP
    props.put("SRP.KeyString", "SRP.AuthenticationString");
    props.put("SRP.Ping.time", "600000"); // 10 minute ping, in milliseconds
    props.put("SRP.MainServiceName", "");

    // GME
    props.put("GME.UID", "SRP.UID");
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

    props.put("ThreadPool.NumberOfThreads", "100");

    // Database
    props.put("Database.shouldConnect", "true");

    // WebServer
    props.put("WebServer.PushServerSimulatorEnabled", "false");

    return new LayeredProperties(props, properties);
  }
}
