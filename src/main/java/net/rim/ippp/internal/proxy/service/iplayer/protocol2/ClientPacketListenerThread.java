/*
 * Receives IP-layer packets from a GME channel on its own thread and routes them. Packets with a
 * positive connection id go into the shared receive queue manager, while disconnect orders for
 * connection ids of zero or below are passed to the matching push connection. The constructor must
 * finish before run, because it sets the shared receive queue limit and opens the channel and the
 * queue that run uses. Packets tagged 1 are refused when the receive queue already holds at least
 * that limit, and the loop keeps going until the shared layer stopping flag is set.
 */
package net.rim.ippp.internal.proxy.service.iplayer.protocol2;

import java.io.InterruptedIOException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.proxy.server.gateway.core.connection.PushConnection;
import net.rim.http.RequestException;
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.proxy.server.protocol.ip.logging.ResourceKeys;
import net.rim.ippp.protocol.packets.DisconnectOrder;
import net.rim.ippp.a.b.g.m.queue.ReceiveQueueManager;
import net.rim.ippp.translation.ChannelFactory;
import net.rim.ippp.threading.JobPoolManager;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ClientPacketListenerThread extends Thread {

  private ThreadGroup threadGroup;

  private ChannelFactory protocolHandler;

  private ReceiveQueueManager receivingQueue;

  private PaneLogAttribute logAttribute;

  /**
   * Constructor
   * 
   * @param threadGroup the thread group
   * @param lp the thread name
   */
  public ClientPacketListenerThread(ThreadGroup threadGroup, String lp) throws RequestException {
    super(threadGroup, lp);
    // The job pool size is the floor for the receive queue limit. For example, a pool of 200 with
    // the property set to 100 gives a limit of 200, and any failure reading or parsing the
    // property also leaves the limit at the pool size.
    long numaq = JobPoolManager.getDefault().getPoolSize();
    long hsAdded = 0;
    try {
      RimPublicProperties props = RimPublicProperties.getInstance();
      boolean isDefaultHandler = props.getBooleanProperty("application.handler.defaulthandler.channel", false);

      if (isDefaultHandler) {
        hsAdded = 2000;
      } else {
        hsAdded = numaq * 2;
      }
      String s = props.getProperty("IPPP.Request.queuesize");
      long numq = Long.parseLong(s);
      if (numq < numaq) {
        numq = numaq;
      }
      IPLayerSharedData.setNumberOfActiveQueues(numq);
    } catch (Throwable e) {
      IPLayerSharedData.setNumberOfActiveQueues(numaq);
    }
    ProxyLogger.log(3, "IPPP: " + ProxyLogger.getResource("RECV_QUEUE_LIMIT")
        + IPLayerSharedData.getNumberOfActiveQueues());
    // Opens the channel and looks up the shared receive queue manager; any failure, unchecked ones
    // included, surfaces as a RequestException carrying the cause's text.
    try {
      this.threadGroup = threadGroup;
      protocolHandler = ChannelFactory.open(IPLayerSharedData.getIPLayerProtocol(), "GME", 1);
      initQueues();
    } catch (Throwable e) {
      throw new RequestException(e.toString());
    }
  }

  /**
   * Looks up the receiving queue manager and creates the log attribute.
   * 
   * @throws Throwable
   */
  private void initQueues() throws Throwable {
    this.receivingQueue = IPLayerSharedData.getReceivingQueueManager();
    logAttribute = new PaneLogAttribute();
  }

  /**
   * The single log attribute object is reused for every packet and reset after logging, so each
   * entry carries only that packet's attributes.
   */
  private void logReceived(IPLayerPacket packet) {
    logAttribute.add(ResourceKeys.EVENT_KEY, ResourceKeys.receivedPacketKey);
    packet.appendLogAttributes(logAttribute);
    ProxyLogger.log(4, logAttribute);
    logAttribute.reset();
  }

  private void logDropped(IPLayerPacket packet) {
    logAttribute.append(ResourceKeys.EVENT_KEY, ResourceKeys.refusedKey);
    packet.appendLogAttributes(logAttribute);
    ProxyLogger.log(4, logAttribute);
    logAttribute.reset();
  }

  /**
   * Main processing method for the ClientPacketListenerThread object
   */
  public void run() {
    ProxyLogger.logThreadStatus(4, getName(), ResourceKeys.threadStartedKey);
    StringBuffer sbt = new StringBuffer();
    // A failure on one packet is logged and the loop moves on to the next receive.
    while (!IPLayerSharedData.isLayerStopping()) {
      try {
        IPLayerPacket packet = (IPLayerPacket) protocolHandler.receive();
        logReceived(packet);
        // packets tagged 1 are refused once the receive queue limit is reached
        if (packet.getTag() == 1
            && receivingQueue.size() >= IPLayerSharedData.getNumberOfActiveQueues()) {
          logDropped(packet);
          ProxyLogger.log(3, "IPPP: " + ProxyLogger.getResource("RECV_QUEUE_LIMIT_REACHED")
              + receivingQueue.size());
          continue;
        }
        int connectionID = packet.getConnectionId();
        // The queue key joins the device identification and the connection id, so device ABC with
        // connection 7 gives ABC:7; the packet's sequence number is passed along with it.
        sbt.append(packet.getDeviceIdentificationString()).append(':').append(connectionID);
        if (connectionID > 0) {
          receivingQueue.enqueue(sbt.toString(), packet.getSequenceNumber(), packet);
        } else {
          // Connection ids of zero or below are not queued; the id's decimal string looks up a
          // push connection, and only a DisconnectOrder is acted on, handing its status to the
          // connection as the abort reason.
          PushConnection connection =
              (PushConnection) IPLayerSharedData.getConnections().get(String.valueOf(connectionID));
          if (connection != null && packet instanceof DisconnectOrder) {
            String reason = ((DisconnectOrder) packet).getStatus();
            connection.onDeviceAborted(packet.getDeviceIdentificationString(), reason);
          }
        }
        // The key builder is reused across iterations, so it is emptied after each packet that
        // reaches this point.
        sbt.setLength(0);
      } catch (InterruptedIOException e) {
        ProxyLogger.log(4, "ListenForClientsPackets caught InterruptedIOException");
        // Restores the thread's interrupt status; the loop still ends only when the layer is
        // stopping.
        this.interrupt();
      } catch (Throwable e) {
        ProxyLogger.logStackTraceOfThrowable(1, e);
      }
    }
    ProxyLogger.logThreadStatus(4, getName(), ResourceKeys.threadStoppedKey);
  }
}
