/*
 * Turns named IM metric values into numeric codes and reports them through the inherited
 * MonitorTemplate reporting path. The private constructor fixes the monitor ID and name and fills
 * the name-to-code table. create() then builds the monitor and registers it. MonitorHub builds
 * this monitor when the component type is COMP_TYPE_IM without the "bbm" feature. Right after
 * create(), it records the service ID under SERVICE_ID_KEY, which travels the same recordValue
 * path as every other metric. Every other Monitor method is left empty.
 */
package net.rim.shared.service.monitor.report.hub;

import com.rim.framework.monitor.support.MonitorTemplate;

import java.util.HashMap;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.monitor.Monitor;

/**
 * Convenience monitor class for recording IM metrics.
 */
public class ImMonitor extends MonitorTemplate implements Monitor {

  /**
   * Variable name under which MonitorHub records the IM service number. It is mapped to CODE_0.
   */
  public static final String SERVICE_ID_KEY = "imServiceId";

  static final String MONITOR_NAME = "IMMonitor";

  /**
   * Maps variable names to Byte report codes. It is filled in the constructor and only read
   * afterwards.
   */
  private final HashMap nameCodes = new HashMap();

  public static final byte CODE_0 = 0; //imServiceId
  public static final byte CODE_6 = 6; //FILETRANSFER_COMPLETED_SIZE
  public static final byte CODE_7 = 7; //FILETRANSFER_INBOUND_CANCELED_EXCEEDED_LIMITS
  public static final byte CODE_8 = 8; //FILETRANSFER_INBOUND_CANCELED_IDLE
  public static final byte CODE_9 = 9; //FILETRANSFER_INBOUND_CANCELED_IN_PROGRESS
  public static final byte CODE_10 = 10; //FILETRANSFER_INBOUND_CANCELED_INVITATION
  public static final byte CODE_11 = 11; //FILETRANSFER_INBOUND_COMPLETED
  public static final byte CODE_12 = 12; //FILETRANSFER_INBOUND_FAILED
  public static final byte CODE_13 = 13; //FILETRANSFER_INBOUND_INVITED
  public static final byte CODE_14 = 14; //FILETRANSFER_INBOUND_OPTIMIZED
  public static final byte CODE_15 = 15; //FILETRANSFER_INBOUND_TIMEDOUT_IN_PROGRESS
  public static final byte CODE_16 = 16; //FILETRANSFER_INBOUND_TIMEDOUT_NOT_ACCEPTED
  public static final byte CODE_17 = 17; //FILETRANSFER_OUTBOUND_CANCELED_EXCEEDED_LIMITS
  public static final byte CODE_18 = 18; //FILETRANSFER_OUTBOUND_CANCELED_IDLE
  public static final byte CODE_19 = 19; //FILETRANSFER_OUTBOUND_CANCELED_IN_PROGRESS
  public static final byte CODE_20 = 20; //FILETRANSFER_OUTBOUND_CANCELED_INVITATION
  public static final byte CODE_21 = 21; //FILETRANSFER_OUTBOUND_COMPLETED
  public static final byte CODE_22 = 22; //FILETRANSFER_OUTBOUND_FAILED
  public static final byte CODE_23 = 23; //FILETRANSFER_OUTBOUND_INVITED
  public static final byte CODE_24 = 24; //FILETRANSFER_OUTBOUND_TIMEDOUT_IN_PROGRESS
  public static final byte CODE_25 = 25; //FILETRANSFER_OUTBOUND_TIMEDOUT_NOT_ACCEPTED
  public static final byte CODE_26 = 26; //ImBuddyListActivity
  public static final byte CODE_30 = 30; //ImLogins;
  public static final byte CODE_34 = 34; //ImLogouts;
  public static final byte CODE_38 = 38; //ImMessages;
  public static final byte CODE_42 = 42; //ImPresences
  public static final byte CODE_46 = 46; //ImSessionContentSize
  public static final byte CODE_47 = 47; //ImSessionDropped
  public static final byte CODE_48 = 48; //ImSessionPacketCount
  public static final byte CODE_49 = 49; //ImSessionTimeout
  public static final byte CODE_50 = 50; //ImSessions
  public static final byte CODE_51 = 51; //SRPConnectionSuccesses
  public static final byte CODE_52 = 52; //SRPConnectionFailures

  private ImMonitor() {
    // Passes IM_MONITOR_ID (0x81) and "IMMonitor" to MonitorTemplate before any code is
    // registered.
    super(MonitorHub.IM_MONITOR_ID, MONITOR_NAME);
    registerCodes();
  }

  public static ImMonitor create() {
    // The monitor is registered only after the constructor has filled the code table.
    ImMonitor m = new ImMonitor();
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
    // Always false; running state is not tracked here.
    return false;
  }

  @Override
  public void setRunning(boolean running) {
  }

  /**
   * Reports the value under the code registered for the name; for example,
   * recordValue("ImMessages", 5.0) calls report(38, 5.0).
   */
  @Override
  public void recordValue(String varName, double value) {
    // Only an exact, case-sensitive match against a registered key is reported.
    if (nameCodes.containsKey(varName)) {
      byte b = ((Byte) nameCodes.get(varName)).byteValue();
      try {
        report(b, value);
      } catch (IllegalArgumentException ex) {
        // A complete failure to report this value.
        SharedLogger.log(2, "Illegal argument for report() - name: " + varName + " value: " + value);
      }
    } else {
      // Unregistered names are logged at level 100 and otherwise ignored; a rejected report() call
      // is logged at level 2 above.
      SharedLogger.log(100, "IMMonitor - Variable name: " + varName + " does not exist.");
    }
  }

  private void registerCodes() {
    // The service ID sent by MonitorHub goes out under code 0. The code values are not contiguous
    // and are resolved only by name.
    putNameCode(SERVICE_ID_KEY, CODE_0);
    putNameCode("FILETRANSFER_COMPLETED_SIZE", CODE_6);
    putNameCode("FILETRANSFER_INBOUND_CANCELED_EXCEEDED_LIMITS", CODE_7);
    putNameCode("FILETRANSFER_INBOUND_CANCELED_IDLE", CODE_8);
    putNameCode("FILETRANSFER_INBOUND_CANCELED_IN_PROGRESS", CODE_9);
    putNameCode("FILETRANSFER_INBOUND_CANCELED_INVITATION", CODE_10);
    putNameCode("FILETRANSFER_INBOUND_COMPLETED", CODE_11);
    putNameCode("FILETRANSFER_INBOUND_FAILED", CODE_12);
    putNameCode("FILETRANSFER_INBOUND_INVITED", CODE_13);
    putNameCode("FILETRANSFER_INBOUND_OPTIMIZED", CODE_14);
    putNameCode("FILETRANSFER_INBOUND_TIMEDOUT_IN_PROGRESS", CODE_15);
    putNameCode("FILETRANSFER_INBOUND_TIMEDOUT_NOT_ACCEPTED", CODE_16);
    putNameCode("FILETRANSFER_OUTBOUND_CANCELED_EXCEEDED_LIMITS", CODE_17);
    putNameCode("FILETRANSFER_OUTBOUND_CANCELED_IDLE", CODE_18);
    putNameCode("FILETRANSFER_OUTBOUND_CANCELED_IN_PROGRESS", CODE_19);
    putNameCode("FILETRANSFER_OUTBOUND_CANCELED_INVITATION", CODE_20);
    putNameCode("FILETRANSFER_OUTBOUND_COMPLETED", CODE_21);
    putNameCode("FILETRANSFER_OUTBOUND_FAILED", CODE_22);
    putNameCode("FILETRANSFER_OUTBOUND_INVITED", CODE_23);
    putNameCode("FILETRANSFER_OUTBOUND_TIMEDOUT_IN_PROGRESS", CODE_24);
    putNameCode("FILETRANSFER_OUTBOUND_TIMEDOUT_NOT_ACCEPTED", CODE_25);
    putNameCode("ImBuddyListActivity", CODE_26);
    putNameCode("ImLogins", CODE_30);
    putNameCode("ImLogouts", CODE_34);
    putNameCode("ImMessages", CODE_38);
    putNameCode("ImPresences", CODE_42);
    putNameCode("ImSessionContentSize", CODE_46);
    putNameCode("ImSessionDropped", CODE_47);
    putNameCode("ImSessionPacketCount", CODE_48);
    putNameCode("ImSessionTimeout", CODE_49);
    putNameCode("ImSessions", CODE_50);
    putNameCode("SRPConnectionSuccesses", CODE_51);
    putNameCode("SRPConnectionFailures", CODE_52);
  }

  private void putNameCode(String name, byte progMonCode) {
    // Keeps the first code registered for a name, so a repeated name cannot replace an earlier
    // mapping.
    if (!nameCodes.containsKey(name)) {
      nameCodes.put(name, new Byte(progMonCode));
    }
  }
}
