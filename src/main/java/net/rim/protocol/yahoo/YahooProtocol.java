/*
 * Configures and runs the Yahoo IM proxy layer. start() clears the stopping flag and calls
 * loadConfig(). That method registers statistics variables and copies properties, mostly keyed by
 * the service id, into static YahooSharedData fields, where the rest of the layer reads them. It
 * then builds a fresh thread group and main thread, which start() launches. stop() sets the
 * stopping flag and interrupts the group without waiting. Each lifecycle change writes one debug
 * log entry through the shared logAttribute.
 */
package net.rim.protocol.yahoo;

import java.util.Vector;

import lombok.SneakyThrows;

import net.rim.ippp.proxy.core.service.ProxyService;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.protocol.yahoo.logging.YahooLogConstants;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.protocol.yahoo.thread.YahooProtocolMainThread;
import net.rim.utility.jobpool.JobPool;
import net.rim.ippp.app.common.util.threads.LoggingThreadGroup;
import net.rim.ippp.app.common.util.threads.ThreadGroupUtils;
import net.rim.service.ServiceLevel;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

public class YahooProtocol extends ProxyService {
  /**
   * The thread group for the Yahoo proxy.
   */
  public ThreadGroup threadGroup;

  /**
   * The main thread in this proxy.
   */
  public Thread mainThread;

  /**
   * Built up with append, logged, then reset for each state entry.
   */
  private PaneLogAttribute logAttribute = new PaneLogAttribute();

  @Override
  public Vector getInputNames() {
    return null;
  }

  /**
   * Returns a new Vector on every call, holding the single name "DatagramStatus".
   */
  @Override
  public Vector getOutputNames() {
    Vector configKeys = new Vector();
    configKeys.addElement("DatagramStatus");
    return configKeys;
  }

  /**
   * Returns the raw string when it parses as a long, otherwise the default. "abc" yields the
   * default, but "3000000000" passes here and later makes Integer.valueOf throw, which triggers
   * the fallback handler at the end of loadConfig().
   */
  private String numericProperty(String key, String defaultValue) {
    String value = getProperties().getProperty(key, defaultValue);
    try {
      Long.parseLong(value);
      return value;
    } catch(NumberFormatException e) {
      return defaultValue;
    }
  }

  public void loadConfig() throws Throwable {
    StatisticsLogger.addVariable("ImDeviceConnections");
    StatisticsLogger.addVariable("ImDeviceConnectionContentSize");
    StatisticsLogger.addVariable("ImDeviceConnectionPacketCount");
    StatisticsLogger.addVariable("ImConnectionTimeout");
    StatisticsLogger.addVariable("ImConnectionDropped");

    // Every later log entry from this layer carries this service id as its name.
    YahooLogConstants.Layer = getServiceId();
    logAttribute.append(YahooLogConstants.Attribute_NAME, YahooLogConstants.Layer);
    logAttribute.append(YahooLogConstants.Attribute_STATE, YahooLogConstants.Value_Initialization);
    YahooLogger.log(LogService.LEVEL_DEBUG, logAttribute);
    logAttribute.reset();

    YahooSharedData.setYahooProtocol(this);
    YahooSharedData.setProperties(getProperties());
    try {
      // Unlike the other flags, logging defaults to on, and any value other than "true", ignoring
      // case, turns it off.
      String temp = getProperties().getProperty(getServiceId() + ".logging", "true");
      boolean sessionActive = Boolean.valueOf(temp).booleanValue();
      YahooSharedData.setLoggingOn(sessionActive);
      YahooLogger.setLogging(sessionActive);

      temp = getProperties().getProperty(getServiceId() + ".logging.packet", "false");
      YahooSharedData.setPacketLogging(Boolean.valueOf(temp).booleanValue());

      temp = getProperties().getProperty(getServiceId() + ".host", "partner.msg.yahoo.com");
      YahooSharedData.partnerHost = temp;
      temp = numericProperty(getServiceId() + ".port", "5050");
      YahooSharedData.partnerPort = Integer.valueOf(temp);

      temp = getProperties().getProperty(getServiceId() + ".http.host", "insider.msg.yahoo.com");
      YahooSharedData.YAHOO_HTTP_HOST = temp;
      temp = numericProperty(getServiceId() + ".http.port", "80");
      YahooSharedData.YAHOO_HTTP_PORT = Integer.valueOf(temp).intValue();

      temp = numericProperty(getServiceId() + ".version", "9");
      YahooSharedData.YAHOO_PROTOCOL_VERSION = Integer.valueOf(temp).intValue();
      YahooSharedData.YAHOO_CONNECTION_TYPE = getProperties().getProperty(getServiceId() + ".connection.type", "tcpchannel");

      temp = numericProperty(getServiceId() + ".connection.timeout", "35");
      // The timeout properties are given in minutes and scaled by minuteMillis; the default 35
      // gives 35 × minuteMillis.
      YahooSharedData.CONNECTION_TIMEOUT = YahooSharedData.minuteMillis * Long.parseLong(temp);

      temp = numericProperty(getServiceId() + ".http.connection.timeout", "5");
      YahooSharedData.httpTimeoutMillis = YahooSharedData.minuteMillis * Long.parseLong(temp);

      // This key has a fixed "YHO." prefix rather than the service id.
      temp = numericProperty("YHO.queue.flowcontrol.timeout", "1440");
      YahooSharedData.DEFAULT_FLOWCONTROL_TIMEOUT = YahooSharedData.minuteMillis * Long.parseLong(temp);

      temp = numericProperty(getServiceId() + ".Datagram.Maxsize", String.valueOf(YahooSharedData.packetSizeKb));
      // The property is in kilobytes: "8" gives 8192.
      YahooSharedData.PACKET_SIZE = 1024 * Integer.parseInt(temp);

      int qSize = JobPool.getDefault().getPoolSize();
      // A "tcpchannel" connection takes its active-request limit from the queuesize property,
      // default 50000; any other type uses the default job pool's size.
      if(YahooSharedData.YAHOO_CONNECTION_TYPE.equals("tcpchannel")) {
        temp = numericProperty(getServiceId() + ".queuesize", String.valueOf(50000));
        YahooSharedData.ACTIVE_REQUESTS = Integer.parseInt(temp);
      } else {
        YahooSharedData.ACTIVE_REQUESTS = qSize;
      }
      YahooSharedData.setLoadTesting(Boolean.valueOf(getProperties().getProperty(getServiceId() + ".load", "false")).booleanValue());
      YahooSharedData.pingEnable = Boolean.valueOf(getProperties().getProperty(getServiceId() + ".ping", "false"));
      temp = numericProperty(getServiceId() + ".ping.interval", "10");
      YahooSharedData.pingInterval = (YahooSharedData.minuteMillis * Integer.valueOf(temp).intValue());

      // These two reads have their own handlers, so a bad value here sets only the value in the
      // handler and the remaining settings still load.
      try {
          temp = getProperties().getProperty(getServiceId() + ".loop.http.attempts", "100");
          YahooSharedData.loopHTTPAttempts = Integer.valueOf(temp).intValue();
      } catch (NumberFormatException e) {
          YahooSharedData.loopHTTPAttempts = 100;
      }
      try {
          temp = getProperties().getProperty(getServiceId() + ".loop.http.timeout", "200");
          YahooSharedData.loopHTTPTimeout = Integer.valueOf(temp).intValue();
      } catch (NumberFormatException e) {
          YahooSharedData.loopHTTPTimeout = 100;
      }
      YahooSharedData.loadHost = getProperties().getProperty(getServiceId() + ".load.host", "load.server.example");
      YahooSharedData.loadPort = Integer.valueOf(numericProperty(getServiceId() + ".load.port", "5050"));

      // comma-separated list of opcodes, decimal or 0x-prefixed hexadecimal
      temp = getProperties().getProperty(getServiceId() + ".pass", "0x01,0x02,0x03,0x04,0x06,0x0f,0x11,0x12,0x13,0x14,0x18,0x19,0x1a,0x1b,0x1c,0x1d,0x46,0x4b,0x4d,0x54,0x55,0x57,0x83,0x84,0x85,0x86,0x89,0x2003,0x2004");
      // Entries are trimmed and empty ones skipped; a "0x" prefix means hex, so "0x1a" gives 26,
      // and anything else is decimal. An entry like "0X1A" throws, which sends control to the
      // outer handler and leaves the later opcodes unallowed.
      final String[] opcodes = temp.split(",");
      for(int i = 0; i < opcodes.length; i++) {
        temp = opcodes[i].trim();
        if(temp.length() > 0) {
          final int opcode;
          if(temp.startsWith("0x")) {
            opcode = Integer.parseInt(temp.substring(2), 16);
          } else {
            opcode = Integer.parseInt(temp);
          }
          if(opcode != -1) {
            YahooSharedData.allowOpcode(opcode);
          }
        }
      }
    } catch(NumberFormatException e) {
      // Any NumberFormatException in the block stops the reads at that point; settings already
      // assigned stay, and these three are reset to their defaults. Other throwables are ignored,
      // and the threads below are still created.
      YahooSharedData.ACTIVE_REQUESTS = 50000;
      YahooSharedData.PACKET_SIZE = 10 * 1024;
      YahooSharedData.CONNECTION_TIMEOUT = 35L * YahooSharedData.minuteMillis;
    } catch(Throwable e) {
    }

    // A new group and main thread are made on every loadConfig() call; the thread is not started
    // here.
    threadGroup = new LoggingThreadGroup("YahooMainThreadGroup");
    mainThread = new YahooProtocolMainThread(threadGroup, "protocolMainThread");
  }

  @Override
  public void pause() {
    logAttribute.append(YahooLogConstants.Attribute_NAME, YahooLogConstants.Layer);
    logAttribute.append(YahooLogConstants.Attribute_STATE, YahooLogConstants.Value_Paused);
    YahooLogger.log(LogService.LEVEL_DEBUG, logAttribute);
    logAttribute.reset();
  }

  @Override
  public void resume() {
    logAttribute.append(YahooLogConstants.Attribute_NAME, YahooLogConstants.Layer);
    logAttribute.append(YahooLogConstants.Attribute_STATE, YahooLogConstants.Value_Resumed);
    YahooLogger.log(LogService.LEVEL_DEBUG, logAttribute);
    logAttribute.reset();
  }

  @Override
  @SneakyThrows
  public void start() {
    YahooSharedData.setLayerStopping(false);

    loadConfig();
    logAttribute.append(YahooLogConstants.Attribute_NAME, YahooLogConstants.Layer);
    logAttribute.append(YahooLogConstants.Attribute_STATE, YahooLogConstants.Value_Started);
    YahooLogger.log(LogService.LEVEL_DEBUG, logAttribute);
    logAttribute.reset();

    mainThread.start();
  }

  @Override
  public void stop() {
    // The flag is set before the interrupt, so threads woken by it can see that the layer is
    // stopping.
    YahooSharedData.setLayerStopping(true);

    logAttribute.append(YahooLogConstants.Attribute_NAME, YahooLogConstants.Layer);
    logAttribute.append(YahooLogConstants.Attribute_STATE, YahooLogConstants.Value_Stopped);
    YahooLogger.log(LogService.LEVEL_DEBUG, logAttribute);
    logAttribute.reset();

    // Only interrupts the group's threads; stop() returns without waiting for them to end.
    ThreadGroupUtils.interruptAll(threadGroup);
  }

  @Override
  public int getPriority() {
    return ServiceLevel.LEVEL5.getValue();
  }
}
