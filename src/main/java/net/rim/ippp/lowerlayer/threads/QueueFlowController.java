/*
 * Periodically scans the shared flow-control queues for entries whose timeout has passed. It
 * resends the timed-out packets through the registry's PacketSender, logs each one, and removes a
 * queue once nothing is pending in it. The timeout is read at construction from
 * IPPP.queue.flowcontrol.timeout, and run derives its polling interval from it. Each scan holds
 * the flow-queue map's lock for the whole pass. The thread stops once the registry's flow-control
 * flag is set.
 */
package net.rim.ippp.lowerlayer.threads;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import net.rim.ippp.admin.DeviceMappingCache;
import net.rim.ippp.app.common.util.threads.LoggingThreadGroup;
import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.ippp.proxy.core.gateway.lowerlayer.flowcontrol.FlowControlQueue;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.proxy.core.gateway.lowerlayer.logging.ResourceKeys;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class QueueFlowController extends Thread {

  /**
   * Constructor for QueueFlowController
   */
  public QueueFlowController() {
    super(new LoggingThreadGroup("QueuesManagerGroup"), "QueuesManager");
    loadTimeout();
  }

  public QueueFlowController(ThreadGroup group, String name) {
    super(group, name);
    loadTimeout();
  }

  /**
   * Get the timeout for the datagram packets in the queue
   */
  private void loadTimeout() {
    try {
      // The value is in milliseconds and defaults to 600000; a parse failure or missing properties
      // falls back to the same value and logs the error.
      this.flowControlTimeout =
          Long.parseLong(LowerLayerRegistry.getProperties().getProperty(
              "IPPP.queue.flowcontrol.timeout", "600000"));
    } catch (Throwable t) {
      this.flowControlTimeout = 10 * 60 * 1000;
      LogHelper.logStackTraceOfThrowable(1, t);
    }
  }

  private long flowControlTimeout;

  /**
   * Set in run rather than at construction; for example, a 600000 ms timeout gives 6000 ms, while
   * a 3000 ms timeout gives 30, which is raised to 50.
   */
  private long checkInterval;

  /**
   * Start Queue Manager.
   */
  public void run() {
    LogHelper.logThreadStatus(4,
        Thread.currentThread().getName(), ResourceKeys.startedKey);
    // Use 1/100 of the flow control timeout setting as the sleep delay,
    // but 50 msecs as minimum
    this.checkInterval = this.flowControlTimeout / 100;
    if (this.checkInterval < 50)
      this.checkInterval = 50;

    // The map is fetched once, and locking on it below excludes other code only if that code also
    // synchronizes on this same map.
    HashMap flowQueues =
        LowerLayerRegistry.getQueues().getFlowQueues();
    FlowControlQueue flowQueue;
    String key;
    Iterator iter;
    String pin, userId;
    DeviceMappingCache deviceMappingCache;

    while (!LowerLayerRegistry.isFlowControlEnabled()) {
      try {
        synchronized (flowQueues) {
          // See if there are any flow controlled queues
          iter = flowQueues.keySet().iterator();
          while (iter.hasNext()) {
            // Get next queue key
            key = (String) iter.next();

            flowQueue = (FlowControlQueue) flowQueues.get(key);
            // Keys whose value is null are skipped without any action.
            if (flowQueue == null)
              continue;

            // Check if no activity for timeout
            if (flowQueue.getTimeout() <= System.currentTimeMillis()) {
              deviceMappingCache = DeviceMappingCache.getInstance();
              // The PIN and user id are looked up in the device mapping cache by the queue key;
              // either may be null, and logPackets handles that.
              pin = deviceMappingCache.lookupPin(key, false);
              userId = deviceMappingCache.lookupUserId(key, false);
              // Resend and log the timed out packets
              logPackets(key, pin, userId, flowQueue
                  .removeTimedOutPackets());
              if (flowQueue.getPendingCount() == 0) {
                // If all pending removed also remove the queue
                iter.remove();
                logQueueEvent(pin, userId);
              }
            }
          }
        }

        try {
          // The sleep happens outside the synchronized block, so other threads can use the map
          // between passes.
          Thread.sleep(this.checkInterval);
        } catch (InterruptedException e) {
          interrupt();
        }
      } catch (Throwable t) {
        // When a pass throws, for example because a resend fails, the error is logged and the
        // sleep is skipped, so the next pass starts at once.
        LogHelper.logStackTraceOfThrowable(1, t);
      }
    }
    LogHelper.logThreadStatus(4,
        Thread.currentThread().getName(), ResourceKeys.stoppedKey);
  }

  /**
   * Resends and logs the given packets
   * 
   * @param queueKey
   * @param pin
   * @param userId
   * @param packets
   * @throws IOException
   */
  public static void logPackets(String queueKey, String pin, String userId,
      Object[] packets) throws IOException {
    PaneLogAttribute logAttribute = new PaneLogAttribute();
    IPLayerPacket ipLayerPacket;
    PacketSender packetSender;
    // A null or empty array does nothing; elements that are not IPLayerPacket are skipped with no
    // resend and no log.
    if (packets != null && packets.length > 0) {
      packetSender = LowerLayerRegistry.getPacketSender();
      for (int i = 0; i < packets.length; i++) {
        if (packets[i] instanceof IPLayerPacket) {
          ipLayerPacket = (IPLayerPacket) packets[i];
          // If the packet is IPLayer packet then send it
          // one more time.
          packetSender.sendPacket(ipLayerPacket);
          if (logAttribute == null)
            logAttribute = new PaneLogAttribute();
          logAttribute.addAttribute(ResourceKeys.eventKey,
              ResourceKeys.packetEvent);
          // The PIN and user id are each added only when non-empty. The queue key stands in as the
          // PIN only when both are null, so two empty strings add neither.
          if (pin != null && pin.length() > 0)
            logAttribute.addAttribute(ResourceKeys.devicePinKey, pin);
          if (userId != null && userId.length() > 0)
            logAttribute.addAttribute(ResourceKeys.userIdKey, userId);
          if (pin == null && userId == null && queueKey != null)
            logAttribute.addAttribute(ResourceKeys.devicePinKey, queueKey);
          // The tag logged for each resent packet is the packet's ID.
          logAttribute.addAttribute(ResourceKeys.tagKey, ipLayerPacket.getID());
          LogHelper.log(4, logAttribute);
          logAttribute.reset();
        }
      }
      logAttribute = null;
    }
  }

  /**
   * Logs the queue event
   * 
   * @param pin
   * @param userId
   */
  public static void logQueueEvent(String pin, String userId) {
    PaneLogAttribute logAttribute = new PaneLogAttribute();
    logAttribute.addAttribute(ResourceKeys.eventKey,
        ResourceKeys.removedQueueKey);
    // As in logPackets, the PIN and user id are included only when non-empty.
    if (pin != null && pin.length() > 0)
      logAttribute.addAttribute(ResourceKeys.devicePinKey, pin);
    if (userId != null && userId.length() > 0)
      logAttribute.addAttribute(ResourceKeys.userIdKey, userId);
    LogHelper.log(4, logAttribute);
    logAttribute = null;
  }
}
