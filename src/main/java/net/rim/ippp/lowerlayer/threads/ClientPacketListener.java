/*
 * Reads packets from the "GME" input on its own thread and moves them into the shared receiving
 * queues held by LowerLayerRegistry. The constructor first works out and stores the receive-queue
 * limit, then opens the input. The run loop reads one packet at a time until the registry's
 * flow-control flag is set. Packets with a positive connection id are inserted under a "device
 * id:connection id" key. Other packets go to a registered push connection only when they are
 * disconnect orders. A packet that arrives while the queue count is at the limit is logged as
 * refused and dropped.
 */
package net.rim.ippp.lowerlayer.threads;

import java.io.InterruptedIOException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.app.common.util.threads.JobPool;
import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.protocol.iplayer.exception.ProxyException;
import net.rim.ippp.proxy.core.gateway.lowerlayer.flowcontrol.ReceivingQueueManager;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.proxy.core.gateway.lowerlayer.logging.ResourceKeys;
import net.rim.ippp.a.b.g.m.protocol.packets.DisconnectOrderPacket;
import net.rim.ippp.push2.PushSession;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Thread listening for packets read from the GME
 */
public class ClientPacketListener extends Thread {
  private ServiceInputFilter packetQueue;

  private ReceivingQueueManager receiveQueues;

  private ThreadGroup threadGroup;

  private PaneLogAttribute logAttribute;

  public ClientPacketListener(ThreadGroup group, String name)
      throws ProxyException {
    super(group, name);

    long jobPoolSize = JobPool.getPoolSize();

    // Any failure in this block, such as a non-numeric property or missing properties, sets the
    // limit to 5000.
    try {
      boolean defaultHandlerChannel =
          RimPublicProperties.getInstance().getBooleanProperty(
              "application.handler.defaulthandler.channel", false);

      // The default limit is 5000 when the default-handler channel property is on, otherwise twice
      // the job pool size; for example, a pool of 300 gives 600.
      long min_size = defaultHandlerChannel ? 5000 : jobPoolSize * 2;

      long recvQueueLimit =
          Long.parseLong(LowerLayerRegistry.getProperties()
              .getProperty("IPPP.Request.queuesize", String.valueOf(min_size)));

      // The limit is clamped in two steps: a value below 100 becomes 100, and then anything below
      // the job pool size is raised to it. With a pool of 300, a setting of 50 becomes 100 and
      // then 300.
      if (recvQueueLimit < 100)
        recvQueueLimit = 100;

      if (recvQueueLimit < jobPoolSize)
        recvQueueLimit = jobPoolSize;

      LowerLayerRegistry.setRecvQueueLimit(recvQueueLimit);
    } catch (Throwable t) {
      // default
      LowerLayerRegistry.setRecvQueueLimit(5000);
    }

    LogHelper.log(3, "IPPP: "
        + LogHelper.getResource("RECV_QUEUE_LIMIT")
        + LowerLayerRegistry.getRecvQueueLimit());

    // Any failure while creating the input or fetching the receive queues is rethrown as a
    // ProxyException that carries only the original's text.
    try {
      this.threadGroup = group;
      // Create a stream from the GME
      this.packetQueue =
          ServiceInputFilter.createInput(LowerLayerRegistry
              .getProtocol(), "GME", 1);

      init();
    } catch (Throwable e) {
      throw new ProxyException(e.toString());
    }
  }

  /**
   * Get the receive queues and create the log attribute
   * 
   * @throws Throwable
   */
  private void init() throws Throwable {
    // The queue manager is read once, at construction, so it must already be stored in
    // LowerLayerRegistry; a later change in the registry is not seen by this thread.
    this.receiveQueues = LowerLayerRegistry.getReceiveQueues();
    // One log attribute is shared by both logging methods; each fills it, logs it and resets it,
    // and only run calls them.
    logAttribute = new PaneLogAttribute();
  }

  /**
   * Log a received packet
   * 
   * @param packet
   */
  private void logReceived(IPLayerPacket packet) {
    logAttribute
        .addAttribute(ResourceKeys.eventKey, ResourceKeys.receivingEvent);
    packet.appendLogAttributes(logAttribute);
    LogHelper.log(4, logAttribute);
    logAttribute.reset();
  }

  /**
   * Log a packet discarded because the receive queues are full
   * 
   * @param packet
   */
  private void logDiscarded(IPLayerPacket packet) {
    logAttribute.addAttribute(ResourceKeys.eventKey, ResourceKeys.refusedKey);
    packet.appendLogAttributes(logAttribute);
    LogHelper.log(4, logAttribute);
    logAttribute.reset();
  }

  /**
   * Start the Listening thread
   */
  public void run() {
    IPLayerPacket packet;
    int connId;

    LogHelper.logThreadStatus(4, getName(),
        ResourceKeys.startedKey);

    StringBuffer stringBuffer = new StringBuffer();
    // The flag is checked once per pass, after the previous read has returned and been handled.
    while (!LowerLayerRegistry.isFlowControlEnabled()) {
      try {
        packet = (IPLayerPacket) this.packetQueue.read();
        logReceived(packet);
        if (this.receiveQueues.getQueueCount() < LowerLayerRegistry
            .getRecvQueueLimit()) {
          // The buffer builds a key such as "device:42", which is passed to insert together with
          // the packet's sequence number.
          connId = packet.getConnectionId();
          stringBuffer.append(packet.getDeviceIdentificationString());
          stringBuffer.append(':');
          stringBuffer.append(connId);
          if (connId > 0) {
            // Only queue packets with a positive conn id
            this.receiveQueues.insert(stringBuffer.toString(), packet
                .getSequenceNumber(), packet);
          } else {
            // Error support for Push
            PushSession conn = (PushSession)
            LowerLayerRegistry.getConnectionsOrCreate().get(
                String.valueOf(connId));
            // Non-positive ids are looked up among push connections registered under the id's
            // decimal string. Only a disconnect order for a known connection aborts it with its
            // error code; anything else in this branch is dropped.
            if (conn != null && packet instanceof DisconnectOrderPacket) {
              String errorCode =
                  ((DisconnectOrderPacket) packet).getErrorCode();
              // Abort with errorCode
              conn.onAborted(packet.getDeviceIdentificationString(),
                  errorCode);
            }
          }
          // The buffer is reset inside the accepted branch so the next key starts empty; the
          // discard branch never appends to it.
          stringBuffer.setLength(0);
        } else {
          logDiscarded(packet);
        }
        packet = null;
      } catch (InterruptedIOException e) {
        // An interrupted read sets this thread's interrupt flag and the loop goes on; any other
        // error is logged and reading continues.
        LogHelper.log(4,
            "ListenForClientsPackets caught InterruptedIOException");
        interrupt();
      } catch (Throwable t) {
        LogHelper.logStackTraceOfThrowable(1, t);
      }
    }
    LogHelper.logThreadStatus(4, getName(),
        ResourceKeys.stoppedKey);
  }
}
