/*
 * Turns named BIS metric values into numeric codes and reports them through the inherited
 * MonitorTemplate reporting path. The private constructor passes the fixed monitor ID and name up
 * to MonitorTemplate and then fills the name-to-code table, so every lookup has the full table to
 * work with. Callers obtain an instance only through create(), which builds the monitor and then
 * registers it. After that, recordValue is the only method that does any work: it resolves the
 * name in the table and reports the value under the matching code. Every other Monitor method is
 * left empty.
 */
package net.rim.shared.service.monitor.report.hub;

import com.rim.framework.monitor.support.MonitorTemplate;

import java.util.HashMap;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.monitor.Monitor;

/**
 * Convenience monitor class for recording BIS metrics.
 */
public class BisbMonitor extends MonitorTemplate implements Monitor {

  /**
   * Name passed to MonitorTemplate together with MonitorHub.BISB_MONITOR_ID (0x80) to identify
   * this monitor.
   */
  static final String MONITOR_NAME = "BISBMonitor";
  /**
   * Maps each variable name to the Byte code it is reported under. It is filled once in the
   * constructor and only read after that.
   */
  private HashMap nameCodes = new HashMap();

  //codes used to record the data
  public static final byte CODE_0 = 0; //ConnectionTimeout
  public static final byte CODE_1 = 1; //ConnectionsTruncated
  public static final byte CODE_2 = 2; //DeviceAuthenticationFailures
  public static final byte CODE_3 = 3; //DeviceConnections
  public static final byte CODE_4 = 4; //DeviceConnectionContentSize
  public static final byte CODE_5 = 5;
  public static final byte CODE_6 = 6; //DeviceConnectionLatency
  public static final byte CODE_7 = 7;
  public static final byte CODE_8 = 8;
  public static final byte CODE_9 = 9; //DeviceConnectionPacketCount
  public static final byte CODE_10 = 10; //HTTP_400_404_500_Errors
  public static final byte CODE_11 = 11; //ImageCacheHits
  public static final byte CODE_12 = 12; //ImageCacheMisses
  public static final byte CODE_13 = 13; //PushConnections
  public static final byte CODE_25 = 25; //PushConnectionsInstant
  public static final byte CODE_26 = 26;
  public static final byte CODE_28 = 28;
  public static final byte CODE_14 = 14; //PushConnectionContentSize
  public static final byte CODE_15 = 15;
  public static final byte CODE_16 = 16; //PushConnectionPacketCount
  public static final byte CODE_17 = 17; //ReceivingQueueSize
  public static final byte CODE_18 = 18; //SlipStreamImageClientfulSuccesses
  public static final byte CODE_19 = 19; //SlipStreamImageClientlessSuccesses
  public static final byte CODE_20 = 20; //SlipStreamImageFailures
  public static final byte CODE_21 = 21; //SlipStreamImageProgressiveSuccesses
  public static final byte CODE_22 = 22; //SlipStreamTextCompressionInBytes
  public static final byte CODE_23 = 23; //SlipStreamTextCompressionOutBytes
  public static final byte CODE_24 = 24; //SlipStreamTextCompressionPassBytes
  public static final byte CODE_29 = 29; //PushRequestsApplication
  public static final byte CODE_30 = 30; //PushRequestsTransport
  public static final byte CODE_31 = 31; //PushCancelRequests
  public static final byte CODE_32 = 32; //PushPinsReturned
  public static final byte CODE_33 = 33; //PushPinsConfirmed
  public static final byte CODE_34 = 34; //PushPinsRetry
  public static final byte CODE_35 = 35; //PushPinsExpired
  public static final byte CODE_36 = 36; //PushPinsFailed
  public static final byte CODE_37 = 37; //PushPinsPortClosed
  public static final byte CODE_38 = 38; //PushPinsCancelled
  public static final byte CODE_39 = 39; //ENABLED_USERS
  public static final byte CODE_40 = 40; // SRPConnectionSuccesses
  public static final byte CODE_41 = 41; // SRPConnectionFailures

  private BisbMonitor() {
    // The ID and name must reach MonitorTemplate before anything can be reported under them.
    super(MonitorHub.BISB_MONITOR_ID, MONITOR_NAME);
    // The table is filled before create() registers the monitor, so it is complete when values
    // first arrive.
    registerCodes();
  }

  public static BisbMonitor create() {
    BisbMonitor m = new BisbMonitor();
    // The monitor is registered after the constructor has finished, so register() always sees a
    // fully built object. MonitorHub uses this when the configured component type is
    // COMP_TYPE_BISB.
    m.register();
    return m;
  }

  @Override
  public void recordMark(String varName) {
  }

  @Override
  public void logEvent(String event, String[] params) {
  }

  @Override
  public void recordText(String varName, String value) {
  }

  @Override
  public void start() {
  }

  @Override
  public void stop() {
  }

  @Override
  public boolean isRunning() {
    // Always reports not running, and setRunning below keeps no state, so MonitorHub.start() calls
    // start() here on every pass.
    return false;
  }

  @Override
  public void setRunning(boolean running) {

  }

  /**
   * Reports a value under the code registered for the variable name.
   * @param varName The name of the variable being set.
   * @param value The value being set.
   */
  @Override
  public void recordValue(String varName, double value) {
    // A name is only accepted if it matches a registered key exactly, including case; any other
    // name is logged and dropped.
    if (nameCodes.containsKey(varName)) {
      byte b = ((Byte) nameCodes.get(varName)).byteValue();
      try {
        // For example, recordValue("ImageCacheHits", 3.0) looks up Byte 11 and calls report(11,
        // 3.0).
        report(b, value);
      } catch (IllegalArgumentException ex) {
        // A complete failure to report this value.
        SharedLogger.log(2, "Illegal argument for report() - name: " + varName + " value: " + value);
      }
    } else {
      // Unknown names are logged at level 100, while report() failures above are logged at level
      // 2, so the two cases can be told apart in the log.
      SharedLogger.log(100, "BISBMonitor - Variable name: " + varName + " does not exist.");
    }
  }

  //maps variable names to the codes they are reported under
  private void registerCodes() {
    // Registration order does not matter because the table is a HashMap. The codes are looked up
    // only by name, so they need not be contiguous.
    putNameCode("ConnectionsTruncated", CODE_1);
    putNameCode("ConnectionTimeout", CODE_0);
    putNameCode("DeviceAuthenticationFailures", CODE_2);
    putNameCode("DeviceConnections", CODE_3);
    putNameCode("DeviceConnectionContentSize", CODE_4);
    putNameCode("DeviceConnectionLatency", CODE_6);
    putNameCode("DeviceConnectionPacketCount", CODE_9);
    putNameCode("HTTP_400_404_500_Errors", CODE_10);
    putNameCode("ImageCacheHits", CODE_11);
    putNameCode("ImageCacheMisses", CODE_12);
    putNameCode("PushConnections", CODE_13);
    putNameCode("PushConnectionsInstant", CODE_25);
    putNameCode("PushConnectionContentSize", CODE_14);
    putNameCode("PushConnectionPacketCount", CODE_16);
    putNameCode("ReceivingQueueSize", CODE_17);
    putNameCode("SlipStreamImageClientfulSuccesses", CODE_18);
    putNameCode("SlipStreamImageClientlessSuccesses", CODE_19);
    putNameCode("SlipStreamImageFailures", CODE_20);
    putNameCode("SlipStreamImageProgressiveSuccesses", CODE_21);
    putNameCode("SlipStreamTextCompressionInBytes", CODE_22);
    putNameCode("SlipStreamTextCompressionOutBytes", CODE_23);
    putNameCode("SlipStreamTextCompressionPassBytes", CODE_24);
    putNameCode("PushCancelRequests", CODE_31);
    putNameCode("PushPinsCancelled", CODE_38);
    putNameCode("PushPinsConfirmed", CODE_33);
    putNameCode("PushPinsExpired", CODE_35);
    putNameCode("PushPinsFailed", CODE_36);
    putNameCode("PushPinsPortClosed", CODE_37);
    putNameCode("PushPinsRetry", CODE_34);
    putNameCode("PushPinsReturned", CODE_32);
    putNameCode("PushRequestsApplication", CODE_29);
    putNameCode("PushRequestsTransport", CODE_30);
    putNameCode("ENABLED_USERS", CODE_39);
    putNameCode("SRPConnectionSuccesses", CODE_40);
    putNameCode("SRPConnectionFailures", CODE_41);
  }

  private void putNameCode(String name, byte progMonCode) {
    // The first code registered for a name wins; registering the same name again leaves the
    // earlier mapping in place.
    if (!nameCodes.containsKey(name)) {
      nameCodes.put(name, new Byte(progMonCode));
    }
  }
}
