/*
 * Background sweep over the shared sending queue map that expires flow-controlled packets. On each
 * pass, a queue whose timeout has passed gives up its expired packets, which are sent through the
 * shared PacketSender with their tags unregistered and are logged as cancelled. Any queue left
 * empty is removed and logged. Passes repeat every poll interval, derived from the configured flow
 * control timeout, until the layer is stopping, and the device PIN and user id come from the
 * mapping cache keyed by the queue id.
 */
package net.rim.ippp.internal.proxy.service.iplayer.protocol2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import net.rim.ippp.admin.MappingCache;
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.ippp.a.b.g.m.queue.FlowControlQueue;
import net.rim.ippp.threading.LoggingThreadGroup;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class QueuesManagerThread extends Thread {

  private long timeout;

  private long pollInterval;

  public QueuesManagerThread() {
    super(new LoggingThreadGroup("QueuesManagerGroup"), "QueuesManager");
    loadTimeout();
  }

  public QueuesManagerThread(ThreadGroup threadGroup, String threadName) {
    super(threadGroup, threadName);
    loadTimeout();
  }

  /**
   * Reads the flow control timeout in milliseconds, defaulting to 600000; a non-numeric value
   * falls back to the same default and logs the stack trace.
   */
  private void loadTimeout() {
    try {
      String t = IPLayerSharedData.getProperties().getProperty("IPPP.queue.flowcontrol.timeout", "600000");
      timeout = Long.parseLong(t);
    } catch (Throwable e) {
      timeout = 600000;
      ProxyLogger.logStackTraceOfThrowable(1, e);
    }
  }

  public void run() {
    ProxyLogger.logThreadStatus(4, Thread.currentThread().getName(), ResourceKeys.threadStartedKey);
    // The poll interval is one hundredth of the timeout with a 50 ms floor, so 600000 gives 6000
    // ms, while 3000 gives 30, which is raised to 50.
    pollInterval = timeout / 100L;
    if (pollInterval < 50) {
      pollInterval = 50;
    }
    HashMap q = IPLayerSharedData.getSendingQueueManager().getQueues();
    boolean interrupted = false;
    while (!IPLayerSharedData.isLayerStopping()) {
      try {
        // The queue map stays locked for the whole sweep, including the sends made by logPackets,
        // and i.remove is used so the map can shrink while it is being iterated.
        synchronized (q) {
          Iterator i = q.keySet().iterator();
          while (i.hasNext()) {
            Object id = i.next();
            FlowControlQueue fq = (FlowControlQueue) q.get(id);
            if (fq == null) {
              continue;
            }
            // getTimeout is compared with the wall clock in milliseconds, so a queue is examined
            // only once that value is no later than now.
            if (fq.getTimeout() <= System.currentTimeMillis()) {
              MappingCache cache = MappingCache.getInstance();
              String devicePin = cache.getPinOrNull((String) id, false);
              String userId = cache.getUserIdOrNull((String) id, false);
              logPackets((String) id, devicePin, userId, fq.removeExpired());
              if (fq.size() == 0) {
                i.remove();
                logConnectionEvent(devicePin, userId);
              }
            }
          }
        }
        try {
          Thread.sleep(pollInterval);
        } catch (InterruptedException e) {
          // An interrupt during the sleep is remembered and the sweep continues; the interrupt
          // status is restored after the loop ends.
          interrupted = true;
        }
      } catch (Throwable e) {
        ProxyLogger.logStackTraceOfThrowable(1, e);
      }
    }
    if (interrupted) {
      interrupt();
    }
    ProxyLogger.logThreadStatus(4, Thread.currentThread().getName(), ResourceKeys.threadStoppedKey);
  }

  /**
   * Each expired IPLayerPacket has its tag unregistered from ConnectionsReader and is sent through
   * the shared PacketSender before a cancellation entry is logged. Entries of other types are
   * skipped, and a null or empty array does nothing.
   */
  public static void logPackets(String id, String devicePin, String userId, Object[] packets) throws IOException {
    PaneLogAttribute temp = new PaneLogAttribute();

    if (packets != null && packets.length > 0) {
      PacketSender sendingThread = IPLayerSharedData.getDatagramPacketSender();
      for (int i = 0; i < packets.length; i++) {
        if (packets[i] instanceof IPLayerPacket) {
          IPLayerPacket packet = (IPLayerPacket) packets[i];
          ConnectionsReader.unregisterTag(Integer.valueOf(packet.getID()));
          sendingThread.sendDatagram(packet);

          if (temp == null) {
            temp = new PaneLogAttribute();
          }
          temp.append(ResourceKeys.EVENT_KEY, ResourceKeys.cancelledPacketKey);
          if (devicePin != null && devicePin.length() > 0) {
            temp.append(ResourceKeys.devicePinKey, devicePin);
          }
          if (userId != null && userId.length() > 0) {
            temp.append(ResourceKeys.userIdKey, userId);
          }
          // The queue id stands in for the device PIN only when neither cache lookup found a
          // value.
          if (devicePin == null && userId == null && id != null) {
            temp.append(ResourceKeys.devicePinKey, id);
          }
          temp.append(ResourceKeys.tagKey, packet.getID());
          ProxyLogger.log(4, temp);
          temp.reset();
        }
      }
    }
    temp = null;
  }

  /**
   * Logs that a send queue was removed, naming whichever of the PIN and user id are non-empty.
   */
  public static void logConnectionEvent(String devicePin, String userId) {
    PaneLogAttribute temp = new PaneLogAttribute();
    temp.append(ResourceKeys.EVENT_KEY, ResourceKeys.removedSendQueueKey);
    if (devicePin != null && devicePin.length() > 0) {
      temp.append(ResourceKeys.devicePinKey, devicePin);
    }
    if (userId != null && userId.length() > 0) {
      temp.append(ResourceKeys.userIdKey, userId);
    }
    ProxyLogger.log(4, temp);
    temp = null;
  }
}
