/*
 * Builds the setup of a service graph from feature flags held by Features. getGraph returns the
 * links between layers, getLayers names the class to load for each layer, and getSharedServices
 * lists the shared services to start. Optional protocol layers and services appear only when their
 * feature is on. getProperties supplies default layer settings and combines them with the
 * properties given to the constructor, which getSharedServices also reads. initialize sets a
 * system property and turns on a fixed set of features, none of which are among the flags tested
 * here.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;
import java.util.Vector;

import net.rim.service.ServiceGraphConfiguration;

import net.rim.utility.props.TrimmedProperties;

public class GprsServiceConfiguration extends ServiceGraphConfiguration
{
  /**
   * Never null after construction, since a null argument is replaced by an empty Properties.
   */
  private Properties configProperties_;

  public GprsServiceConfiguration(Properties properties)
  {
    try
    {
      if (properties != null) {
        this.configProperties_ = properties;
      } else
        this.configProperties_ = new Properties();
    }
    catch (NullPointerException ex)
    {
      throw ex;
    }
  }

  /**
   * Each line holds two layer names separated by a space and ends with CRLF. The fixed chain IPPP,
   * GME, MDP, GPAK, UDP is always present, and optional layers attach to GME. With only "smp" on,
   * the result is "SMP GME", "IPPP GME", "GME MDP", "MDP GPAK", "GPAK UDP".
   */
  public String getGraph()
  {
    try {
      StringBuffer buffer = new StringBuffer();

      if (Features.hasFeature("smp")) {
        buffer.append("SMP").append(' ').append("GME").append("\r\n");
      }
      if (Features.hasFeature("yahoo")) {
        buffer.append("YHO").append(' ').append("GME").append("\r\n");
      }
      if (Features.hasFeature("servicebook")) {
        buffer.append("SERVICE_BOOK").append(' ').append("GME").append("\r\n");
      }
      if (Features.hasFeature("srph")) {
        buffer.append("SRPH GME\r\n");
      }

      if (Features.hasFeature("cmime")) {
        buffer.append("CMIME GME\r\n");
      }
      // Any one of the three features adds the BBIM line, and it is added only once even when all
      // three are on.
      if ((Features.hasFeature("sametime")) || (Features.hasFeature("groupwise")) || (Features.hasFeature("lcs")))
      {
        buffer.append("BBIM").append(' ').append("GME").append("\r\n");
      }
      buffer.append("IPPP GME\r\n");
      buffer.append("GME MDP\r\n");
      // ETP hangs below GME, which is the reverse of the other optional layers, all of which sit
      // above it.
      if (Features.hasFeature("etp")) {
        buffer.append("GME ETP\r\n");
      }
      buffer.append("MDP GPAK\r\n");
      buffer.append("GPAK UDP\r\n");
      return buffer.toString();
    }
    catch (IndexOutOfBoundsException ex)
    {
      throw ex;
    }
  }

  /**
   * Each line has the form "LAYER.LOAD->NAME class", where NAME matches a layer name used in
   * getGraph.
   */
  public String getLayers()
  {
    try {
      StringBuffer buffer = new StringBuffer();

      if (Features.hasFeature("smp")) {
        buffer.append("LAYER.LOAD->SMP").append(' ').append("net.rim.protocol.smp.SmpProtocol").append("\r\n");
      }

      // Yahoo also loads BBIM. When yahoo and any of sametime, groupwise or lcs are on, the BBIM
      // load line is written twice.
      if (Features.hasFeature("yahoo")) {
        buffer.append("LAYER.LOAD->YHO").append(' ').append("net.rim.protocol.yahoo.YahooProtocol").append("\r\n");

        buffer.append("LAYER.LOAD->BBIM").append(' ').append("net.rim.protocol.im.IMProtocol").append("\r\n");
      }

      if (Features.hasFeature("servicebook")) {
        buffer.append("LAYER.LOAD->SERVICE_BOOK").append(' ').append("net.rim.protocol.servicebookpusher.SBPusherProtocol").append("\r\n");
      }

      if (Features.hasFeature("srph")) {
        buffer.append("LAYER.LOAD->SRPH").append(' ').append("net.rim.protocol.srph.SRPHprotocol").append("\r\n");
      }

      if (Features.hasFeature("cmime")) {
        buffer.append("LAYER.LOAD->CMIME").append(' ').append("net.rim.protocol.cmimelayer.CmimeProtocol").append("\r\n");
      }

      if ((Features.hasFeature("sametime")) || (Features.hasFeature("groupwise")) || (Features.hasFeature("lcs")))
      {
        buffer.append("LAYER.LOAD->BBIM").append(' ').append("net.rim.protocol.im.IMProtocol").append("\r\n");
      }

      buffer.append("LAYER.LOAD->IPPP").append(' ').append("net.rim.protocol.iplayer.IPLayerProtocol").append("\r\n");

      buffer.append("LAYER.LOAD->GME").append(' ').append("net.rim.protocol.gme.implementation.GmeProtocol").append("\r\n");

      if (Features.hasFeature("etp")) {
        buffer.append("LAYER.LOAD->ETP").append(' ').append("net.rim.protocol.etp.EtpLayer").append("\r\n");
      }

      buffer.append("LAYER.LOAD->MDP").append(' ').append("net.rim.protocol.mdplayer.MdpLayer").append("\r\n");

      buffer.append("LAYER.LOAD->GPAK").append(' ').append("net.rim.protocol.gpaklayer.GpakLayer").append("\r\n");

      buffer.append("LAYER.LOAD->UDP").append(' ').append("net.rim.protocol.udplayer.UdpLayer").append("\r\n");

      return buffer.toString();
    }
    catch (IndexOutOfBoundsException ex)
    {
      throw ex;
    }
  }

  /**
   * Entries keep insertion order. Admin, LOG, Monitor and PUSH are always present, so the vector
   * holds between four and seven names.
   */
  public Vector getSharedServices()
  {
    try {
      Vector sharedServices = new Vector();

      Properties properties = this.configProperties_;

      // Long.parseLong throws NumberFormatException for a value that is not a number. A missing
      // key counts as 0.
      long l = Long.parseLong(properties.getProperty("ACL.Mask", "0"));

      if (Features.hasFeature("db")) {
        sharedServices.addElement("JDBC");
      }

      // Only a positive mask adds AUTHORIZATION. For example, "3" adds it, while "0" or "-1" do
      // not.
      if (l > 0L) {
        sharedServices.addElement("AUTHORIZATION");
      }

      sharedServices.addElement("Admin");

      sharedServices.addElement("LOG");

      sharedServices.addElement("Monitor");

      sharedServices.addElement("PUSH");

      if (Features.hasFeature("servicebook")) {
        sharedServices.addElement("SERVICE_BOOK");
      }

      return sharedServices;
    }
    catch (IndexOutOfBoundsException ex)
    {
      throw ex;
    }
  }

  /**
   * Sets SimulatorMode to "1" for the whole JVM and turns on twelve features.
   */
  public void initialize()
  {
    try {
      System.setProperty("SimulatorMode", "1");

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

      Features.addFeatures("bsm");
    }
    catch (NullPointerException ex)
    {
      throw ex;
    }
  }

  public String getName()
  {
    return "gprs";
  }

  /**
   * The defaults are built fresh on each call. They are passed, together with the constructor's
   * properties, to TrimmedProperties, which decides how the two sets combine.
   */
  public Properties getProperties()
  {
    try {
      Properties properties = new Properties();

      properties.put("GME.UID", "S 00005");

      properties.put("GME.COMPRESSION", "FALSE");

      properties.put("GME.DELIVERED", "1");

      properties.put("GME.HANDLED", "0");

      properties.put("GME.DELIVEREDANDHANDLED", "0");

      properties.put("GME.DELIVEREDNOTHANDLED", "10");

      properties.put("GME.TIMEOUTFORHANDLEDMESSAGE", "10000");

      properties.put("GME.DELAYBETWEENCHECKSFORTIMEOUT", "1000");

      properties.put("GME.NOTIFICATION.0", "HANDLED");

      properties.put("GME.NOTIFICATION.1", "DELIVERED");

      properties.put("MDP.packet.ack", "false");

      properties.put("MDP.datagram.ack", "true");

      // This packet maximum of 1290 is below the UDP receive MTU of 1400 set below.
      properties.put("MDP.packet.size.max", "1290");

      properties.put("MDP.datagram.timeout", "120000");

      properties.put("MDP.associate.routing.point.value.2", "GME");

      // These two entries pair GME and 2 in both directions. The two map entries that follow store
      // the names of these keys, not their values.
      properties.put("MDP.associate.routing.point.symbole.GME", "2");

      properties.put("MDP.map.source.routing.point.value.2", "MDP.associate.routing.point.symbole.GME");

      properties.put("MDP.map.destination.routing.point.value.2", "MDP.associate.routing.point.value.2");

      properties.put("UDP.receive.datagram.mtu.size", "1400");

      properties.put("ThreadPool.NumberOfThreads", "10");

      properties.put("WebServer.PushServerSimulatorEnabled", "true");

      return new TrimmedProperties(properties, this.configProperties_);
    }
    catch (IndexOutOfBoundsException ex)
    {
      throw ex;
    }
  }

  /**
   * The body is empty, so the given properties are not used.
   */
  public void setProperties(RimPublicProperties properties)
  {
  }
}
