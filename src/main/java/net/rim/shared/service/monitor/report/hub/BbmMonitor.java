package net.rim.shared.service.monitor.report.hub;

import com.rim.framework.monitor.support.MonitorTemplate;

import java.util.HashMap;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.monitor.Monitor;

/**
 * Convenience monitor class for recording BBM metrics.
 */
public class BbmMonitor extends MonitorTemplate implements Monitor {

  public static final String SERVICE_ID_KEY = "bbmServiceId";
  public static final int SERVICE_ID_VALUE = 0;

  static final String MONITOR_NAME = "BBMMonitor";

  /**
   * Both maps are filled once in the constructor. One maps variable names to codes, the other maps
   * packet type numbers to codes.
   */
  private final HashMap nameCodes = new HashMap();
  private final HashMap packetTypeCodes = new HashMap();

  //codes used to record the data
  public static final byte CODE_0 = 0; //bbmServiceId
  public static final byte CODE_1 = 1;
  public static final byte CODE_2 = 2;
  public static final byte CODE_3 = 3;
  public static final byte CODE_4 = 4;
  public static final byte CODE_5 = 5;
  public static final byte CODE_6 = 6;
  public static final byte CODE_7 = 7;
  public static final byte CODE_8 = 8;
  public static final byte CODE_9 = 9;
  public static final byte CODE_10 = 10;
  public static final byte CODE_11 = 11;
  public static final byte CODE_12 = 12;
  public static final byte CODE_13 = 13;
  public static final byte CODE_14 = 14;
  public static final byte CODE_15 = 15;
  public static final byte CODE_16 = 16;
  public static final byte CODE_17 = 17;
  public static final byte CODE_18 = 18; //BBMp2pMessages
  public static final byte CODE_19 = 19; //BBMp2pPresences
  public static final byte CODE_20 = 20; //BBMp2pBuddyListActivity
  public static final byte CODE_21 = 21; //BBMp2pPacketSize
  public static final byte CODE_22 = 22; //BBMp2pPacketCount
  public static final byte CODE_23 = 23; //BBMSessions
  public static final byte CODE_24 = 24; //BBMSessionContentSize
  public static final byte CODE_25 = 25; //BBMSessionPacketCount
  public static final byte CODE_26 = 26; //BBMGroupCreated
  public static final byte CODE_27 = 27; //BBMGroupClosed
  public static final byte CODE_28 = 28; //BBMGroupInv
  public static final byte CODE_29 = 29; //BBMGroupData
  public static final byte CODE_30 = 30; //SRPConnectionSuccesses
  public static final byte CODE_31 = 31; //SRPConnectionFailures

  /**
   * Codes are mapped before create registers the monitor, so no report can arrive before the maps
   * are full.
   */
  private BbmMonitor() {
    super(MonitorHub.BBM_MONITOR_ID, MONITOR_NAME);
    registerCodes();
  }

  public static BbmMonitor create() {
    BbmMonitor m = new BbmMonitor();
    m.register();
    return m;
  }

  /**
   * The methods below are no-ops. isRunning is always false, so MonitorHub.start calls start on
   * every call.
   */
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
    return false;
  }

  @Override
  public void setRunning(boolean running) {
  }

  /**
   * Reports a value under the code registered for the variable name. For
   * BBMp2pPacketType the value is a packet type, and one occurrence is
   * reported under the code registered for that packet type.
   * @param varName The name of the variable being set.
   * @param value The value being set.
   */
  @Override
  public void recordValue(String varName, double value) {

    // The value is cut down to an int. For example, 8.9 becomes packet type 8, which maps to
    // CODE_3.
    if (varName.equals("BBMp2pPacketType")) {
      //if the packet type was recorded, find out whether it exist
      Integer packet = new Integer((int) value);
      if (packetTypeCodes.containsKey(packet)) {
        byte b = ((Byte) packetTypeCodes.get(packet)).byteValue();

        try {
          // One occurrence is counted per packet, so 1 is reported, not the packet type value.
          report(b, 1L);
        } catch (IllegalArgumentException ex) {
          // A complete failure to report this value.
          SharedLogger.log(2, "Illegal argument for report() - packet type: " + (int) value + " value: " + value);
        }
      } else {
        //the packet type does not exist
        SharedLogger.log(100, "BBMMonitor - Packet type: " + (int) value + " does not exist.");
      }
    } else if (nameCodes.containsKey(varName)) {
      byte b = ((Byte) nameCodes.get(varName)).byteValue();
      //if the name of the variable exists
      try {
        report(b, value);
      } catch (IllegalArgumentException ex) {
        // A complete failure to report this value.
        SharedLogger.log(2, "Illegal argument for report() - name: " + varName + " value: " + value);
      }
    } else {
      // Name lookup is exact and case-sensitive. An unknown name is logged and dropped.
      SharedLogger.log(100, "BBMMonitor - Variable name: " + varName + " does not exist.");
    }
  }

  /**
   * Packet types are not contiguous; for example, 95 maps to CODE_16. Codes 1 to 17 go to packet
   * types, and 0 and 18 to 31 go to names, so the two maps never share a code.
   */
  private void registerCodes() {
    //codes used to record packet types
    putPacketCode(0, CODE_1);
    putPacketCode(1, CODE_2);
    putPacketCode(8, CODE_3);
    putPacketCode(9, CODE_4);
    putPacketCode(16, CODE_5);
    putPacketCode(17, CODE_6);
    putPacketCode(18, CODE_7);
    putPacketCode(2, CODE_8);
    putPacketCode(22, CODE_9);
    putPacketCode(20, CODE_10);
    putPacketCode(5, CODE_11);
    putPacketCode(23, CODE_12);
    putPacketCode(6, CODE_13);
    putPacketCode(19, CODE_14);
    putPacketCode(7, CODE_15);
    putPacketCode(95, CODE_16);
    putPacketCode(21, CODE_17);

    //codes used to record named metrics
    putNameCode(SERVICE_ID_KEY, CODE_0);
    putNameCode("BBMp2pMessages", CODE_18);
    putNameCode("BBMp2pPresences", CODE_19);
    putNameCode("BBMp2pBuddyListActivity", CODE_20);
    putNameCode("BBMp2pPacketSize", CODE_21);
    putNameCode("BBMp2pPacketCount", CODE_22);
    putNameCode("BBMSessions", CODE_23);
    putNameCode("BBMSessionContentSize", CODE_24);
    putNameCode("BBMSessionPacketCount", CODE_25);
    putNameCode("BBMGroupCreated", CODE_26);
    putNameCode("BBMGroupClosed", CODE_27);
    putNameCode("BBMGroupInv", CODE_28);
    putNameCode("BBMGroupData", CODE_29);
    putNameCode("SRPConnectionSuccesses", CODE_30);
    putNameCode("SRPConnectionFailures", CODE_31);
  }

  /**
   * Only the first mapping for a packet type is kept. A later call with the same type leaves the
   * existing code in place.
   */
  private void putPacketCode(int packetCode, byte progMonCode) {
    if (!packetTypeCodes.containsKey(new Integer(packetCode))) {
      packetTypeCodes.put(new Integer(packetCode), new Byte(progMonCode));
    }
  }

  /**
   * Only the first mapping for a name is kept. Repeating a name in registerCodes does not change
   * its code.
   */
  private void putNameCode(String name, byte progMonCode) {
    if (!nameCodes.containsKey(name)) {
      nameCodes.put(name, new Byte(progMonCode));
    }
  }
}
