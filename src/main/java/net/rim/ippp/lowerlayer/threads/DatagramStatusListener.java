/*
 * Consumes delivery notifications from the "GME" DatagramStatus pipe, each read as an Integer tag
 * followed by a Byte status. For every listed status except 9, it acknowledges the tag in the
 * shared FlowControlManager, logs the status and then updates the push session that owns the tag.
 * Delivered (1) and returned (10) statuses also record the device's coverage state in device
 * storage. Any push flow-control handler for the session key is then told the tag was
 * acknowledged. The loop runs until the registry's flow-control flag is set.
 */
package net.rim.ippp.lowerlayer.threads;

import java.io.InterruptedIOException;

import net.rim.ippp.bridge.PipeEnd;
import net.rim.ippp.bridge.PipedInput;
import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.ippp.proxy.core.gateway.lowerlayer.flowcontrol.FlowControlManager;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.proxy.core.gateway.lowerlayer.logging.ResourceKeys;
import net.rim.ippp.a.b.g.m.push.PushFlowControl;
import net.rim.ippp.push2.PushSession;
import net.rim.shared.SharedLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class DatagramStatusListener extends Thread {
  private PipeEnd statusReceiver;

  /**
   * Status codes are 1-based: code n maps to statusNames[n - 1], so 1 is DELIVERED and 10 is
   * RETURNED.
   */
  private String[] statusNames = { "DELIVERED", "REFUSED", "CANCELLED",
      "EXPIRED", "ILLEGAL", "UNREGISTRED",
      "UNUSED", "FAILED", "SUBMMITED", "RETURNED" };

  private PaneLogAttribute logAttribute;

  public DatagramStatusListener() {
    init();
  }

  public DatagramStatusListener(ThreadGroup group, String name) {
    super(group, name);
    init();
  }

  private void init() {
    // The protocol must already be stored in LowerLayerRegistry when this listener is built,
    // because the pipe is fetched here.
    this.statusReceiver =
        LowerLayerRegistry.getProtocol().getPipe("GME", "DatagramStatus");
    logAttribute = new PaneLogAttribute();
  }

  /**
   * Log status
   * 
   * @param tag
   * @param status
   */
  private void logStatus(int tag, int status) {
    if (logAttribute == null)
      logAttribute = new PaneLogAttribute();
    logAttribute.addAttribute(ResourceKeys.eventKey,
        ResourceKeys.notificationEvent);
    logAttribute.addAttribute(ResourceKeys.tagKey, tag);
    // Only codes 1 to 8 and 10 reach this method, through the switch in run, so the index stays
    // inside the array.
    logAttribute.addAttribute(ResourceKeys.statusKey, statusNames[status - 1]);
    LogHelper.log(4, logAttribute);
    logAttribute.reset();
  }

  public void run() {
    Object tag = null, status = null;
    LogHelper.logThreadStatus(4, this.getName(),
        ResourceKeys.startedKey);
    PipedInput input = this.statusReceiver.getInput();
    FlowControlManager queues = LowerLayerRegistry.getQueues();

    String key;
    int intTag, intst;
    Boolean coverage;
    PushFlowControl pushFlowControl;
    DeviceStorageInterface deviceStorage;
    DeviceStorageRecord record;
    while (!LowerLayerRegistry.isFlowControlEnabled()) {
      try {
        // The two reads must stay paired and in this order; reading a tag without its status would
        // shift every later pair.
        tag = input.read();
        status = input.read();

        // The casts expect an Integer tag and a Byte status; any other type throws, the outer
        // catch logs both values, and the loop continues.
        intTag = ((Integer) tag).intValue();
        intst = ((Byte) status).intValue();

        // all statuses of statusNames except SUBMMITED (9)
        switch (intst) {
        case 1:

        case 2:

        case 3:

        case 4:

        case 5:

        case 6:

        case 7:

        case 8:

        case 10:
          // Flow control would pick this packet as failed unless it is removed
          // from
          // the list of non-acked packets
          queues.acknowledge(intTag);
          logStatus(intTag, intst);
          // The session lookup comes after the acknowledgement, so the flow-control entry is
          // cleared even when no session is found.
          PushSession conn =
              ConnectionsInputStreamReader.unregisterConnectionTag(tag);

          // nothing to do
          if (conn == null || conn.isClosed() || conn.isAllSent()
              || conn.isDone()) {
            break;
          }

          // Multi-target and group sessions map the tag to a per-recipient key, while
          // single-target sessions use the target's PIN. A null key skips the coverage and handler
          // updates.
          key =
              (conn.isMulti() || conn.isGroup()) ? conn.keyFor(tag)
                  : conn.getTarget().getPin();

          if (key == null)
            break;

          coverage = null;
          // update DeviceCoverage storage if the status is (delivered||returned)
          if (intst == 1) {

            conn.onSent(tag);
            coverage = new Boolean(true);

          } else {
            // distinguish between a real error, and an out of coverage condition

            conn.onError(statusNames[intst - 1], tag);

            if (intst == 10) {
              LogHelper.log(4, SharedLogger.getResource("OUT_OF_COVERAGE") + ": " + key);
              coverage = new Boolean(false);
            }
          }

          if (coverage != null) {
            deviceStorage = DeviceStorage.getDeviceStorageFor(key);
            record = deviceStorage
                .get("DeviceCoverage");
            // A record is written only when none exists or its stored Boolean differs; for
            // example, a stored true followed by a RETURNED status writes false.
            if ((record == null)
                || !((Boolean) record.getData()).equals(coverage)) {
              deviceStorage.add(new DeviceStorageRecord(
                  "DeviceCoverage", coverage));
            }
          }

          pushFlowControl = ConnectionsInputStreamReader.getPushHandler(key);
          if (pushFlowControl != null)
            pushFlowControl.onPacketAcknowledged(intTag);
          break;

        default:
          // Code 9 and any unknown code end here and are only logged, so their tags are not
          // acknowledged.
          LogHelper.log(LogHelper.getResource("INVALID_PACKET_STATUS") + " "
              + intTag + " " + intst);
        }
      } catch (InterruptedIOException e) {
        interrupt();
      } catch (Throwable t) {
        LogHelper
            .log("Exception processing packet: " +
                (tag != null ? tag.toString() : "") +
                " status: " + (status != null ? status.toString() : ""));
        LogHelper.logStackTraceOfThrowable(1, t);
      }
    }

    LogHelper.logThreadStatus(4, this.getName(),
        ResourceKeys.stoppedKey);
  }
}
