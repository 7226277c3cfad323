package net.rim.protocol.yahoo;

import java.util.Vector;

import net.rim.ippp.proxy.core.service.ProxyService;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.ippp.impl.core.service.yahoo.logging.LogKeys;
import net.rim.ippp.logging4.ProxyLog;
import net.rim.ippp.threads.ProtocolService;
import net.rim.ippp.app.common.util.threads.JobPool;
import net.rim.ippp.app.common.util.threads.LoggingThreadGroup;
import net.rim.ippp.app.common.util.threads.ThreadGroupUtils;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class YahooProtocol extends ProxyService {
  /**
   * The thread group for the Yahoo proxy.
   */
  public ThreadGroup threadGroup;

  /**
   * The main thread in this proxy.
   */
  public Thread mainThread;

  private PaneLogAttribute logAttribute = new PaneLogAttribute();

  @Override
  public Vector getMonitorItems() {
    return null;
  }

  @Override
  public Vector getConfigKeys() {
    Vector configKeys = new Vector();
    configKeys.addElement("DatagramStatus");
    return configKeys;
  }

  public void loadConfig() throws Throwable {
    StatisticsLogger.addVariable("ImDeviceConnections");
    StatisticsLogger.addVariable("ImDeviceConnectionContentSize");
    StatisticsLogger.addVariable("ImDeviceConnectionPacketCount");
    StatisticsLogger.addVariable("ImConnectionTimeout");
    StatisticsLogger.addVariable("ImConnectionDropped");

    LogKeys.label = getName().toString();
    logAttribute.setAttribute(LogKeys.NAME, LogKeys.label);
    logAttribute.setAttribute(LogKeys.STATE, LogKeys.INITIALIZED);
    ProxyLog.log(4, logAttribute);
    logAttribute.clear();

    YahooSharedData.setProtocol(this);
    YahooSharedData.setProperties(getProperties());
    try {
      String temp = getProperties().getProperty(getName() + ".logging", "true");
      boolean sessionActive = Boolean.valueOf(temp).booleanValue();
      YahooSharedData.setSessionActive(sessionActive);
      ProxyLog.setEnabled(sessionActive);

      temp = getProperties().getProperty(getName() + ".logging.packet", "false");
      boolean verbose = Boolean.valueOf(temp).booleanValue();
      YahooSharedData.setVerbose(verbose);

      temp = getProperties().getProperty(getName() + ".host", "partner.msg.yahoo.com");
      YahooSharedData.partnerHost = temp;
      temp = getProperties().getProperty(getName() + ".port", "5050");
      YahooSharedData.partnerPort = Integer.valueOf(temp);

      temp = getProperties().getProperty(getName() + ".http.host", "insider.msg.yahoo.com");
      YahooSharedData.insiderHost = temp;
      temp = getProperties().getProperty(getName() + ".http.port", "80");
      YahooSharedData.insiderPort = Integer.valueOf(temp).intValue();

      temp = getProperties().getProperty(getName() + ".version", "9");
      YahooSharedData.protocolVersion = Integer.valueOf(temp).intValue();
      YahooSharedData.tcpChannelName = getProperties().getProperty(getName() + ".connection.type", "tcpchannel");

      temp = getProperties().getProperty(getName() + ".connection.timeout", "35");
      YahooSharedData.deviceTimeoutMillis = YahooSharedData.minuteMillis * Long.parseLong(temp);

      temp = getProperties().getProperty(getName() + ".http.connection.timeout", "5");
      YahooSharedData.httpTimeoutMillis = YahooSharedData.minuteMillis * Long.parseLong(temp);

      temp = getProperties().getProperty("YHO.queue.flowcontrol.timeout", "1440");
      YahooSharedData.oneDayMillis = YahooSharedData.minuteMillis * Long.parseLong(temp);

      temp = getProperties().getProperty(getName() + ".Datagram.Maxsize", String.valueOf(YahooSharedData.packetSizeKb));
      YahooSharedData.maxPacketBytes = 1024 * Integer.parseInt(temp);

      int qSize = JobPool.getPoolSize();
      if(YahooSharedData.tcpChannelName.equals("tcpchannel")) {
        temp = YahooSharedData.getProperties().getProperty(getName() + ".queuesize", String.valueOf(50000));
        YahooSharedData.ioWaitMillis = Integer.parseInt(temp);
      } else {
        YahooSharedData.ioWaitMillis = qSize;
      }
      YahooSharedData.setEncrypted(Boolean.valueOf(getProperties().getProperty(getName() + ".load", "false")).booleanValue());
      YahooSharedData.debugEnabled = Boolean.valueOf(getProperties().getProperty(getName() + ".ping", "false"));
      temp = getProperties().getProperty(getName() + ".ping.interval", "10");
      YahooSharedData.keepAliveMillis = (YahooSharedData.minuteMillis * Integer.valueOf(temp).intValue());

      try {
          temp = getProperties().getProperty(getName() + ".loop.http.attempts", "100");
          YahooSharedData.sendQueueLimit = Integer.valueOf(temp).intValue();
      } catch (NumberFormatException e) {
          YahooSharedData.sendQueueLimit = 100;
      }
      try {
          temp = getProperties().getProperty(getName() + ".loop.http.timeout", "200");
          YahooSharedData.receiveQueueLimit = Integer.valueOf(temp).intValue();
      } catch (NumberFormatException e) {
          YahooSharedData.receiveQueueLimit = 100;
      }
      YahooSharedData.loadHost = getProperties().getProperty(getName() + ".load.host", "load.server.example");
      YahooSharedData.loadPort = Integer.valueOf(getProperties().getProperty(getName() + ".load.port", "5050"));

      // comma-separated list of opcodes, decimal or 0x-prefixed hexadecimal
      temp = getProperties().getProperty(getName() + ".pass", "0x01,0x02,0x03,0x04,0x06,0x0f,0x11,0x12,0x13,0x14,0x18,0x19,0x1a,0x1b,0x1c,0x1d,0x46,0x4b,0x4d,0x54,0x55,0x57,0x83,0x84,0x85,0x86,0x89,0x2003,0x2004");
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
      YahooSharedData.ioWaitMillis = 50000;
      YahooSharedData.maxPacketBytes = 10 * 1024;
      YahooSharedData.deviceTimeoutMillis = 35L * YahooSharedData.minuteMillis;
    } catch(Throwable e) {
    }

    threadGroup = new LoggingThreadGroup("YahooMainThreadGroup");
    mainThread = new ProtocolService(threadGroup, "protocolMainThread");
  }

  @Override
  public void updateConfig() throws Throwable {
    logAttribute.setAttribute(LogKeys.NAME, LogKeys.label);
    logAttribute.setAttribute(LogKeys.STATE, LogKeys.UPDATED);
    ProxyLog.log(4, logAttribute);
    logAttribute.clear();
  }

  @Override
  public void resetConfig() throws Throwable {
    logAttribute.setAttribute(LogKeys.NAME, LogKeys.label);
    logAttribute.setAttribute(LogKeys.STATE, LogKeys.RESET);
    ProxyLog.log(4, logAttribute);
    logAttribute.clear();
  }

  @Override
  public void start() throws Throwable {
    YahooSharedData.setRunning(false);

    loadConfig();
    logAttribute.setAttribute(LogKeys.NAME, LogKeys.label);
    logAttribute.setAttribute(LogKeys.STATE, LogKeys.RUNNING);
    ProxyLog.log(4, logAttribute);
    logAttribute.clear();

    mainThread.start();
  }

  @Override
  public void stop() throws Throwable {
    YahooSharedData.setRunning(true);

    logAttribute.setAttribute(LogKeys.NAME, LogKeys.label);
    logAttribute.setAttribute(LogKeys.STATE, LogKeys.HALTING);
    ProxyLog.log(4, logAttribute);
    logAttribute.clear();

    ThreadGroupUtils.interruptAll(threadGroup);
  }
}
