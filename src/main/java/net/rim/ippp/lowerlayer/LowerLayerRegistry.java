package net.rim.ippp.lowerlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import net.rim.ippp.channel.nio.SelectorThread;
import net.rim.ippp.proxy.core.gateway.lowerlayer.flowcontrol.FlowControlManager;
import net.rim.ippp.proxy.core.gateway.lowerlayer.flowcontrol.ReceivingQueueManager;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.push2.AbstractConnection;
import net.rim.ippp.lowerlayer.threads.PacketSender;
import net.rim.protocol.iplayer.IPLayerProtocol;

/**
 * Process-wide static holder shared by the lower-layer threads. Each setter must run before any
 * component that reads that field in its constructor is built.
 */
public class LowerLayerRegistry {
  // Queue Manager that holds the packets to be acknowledged
  private static FlowControlManager queues;
  // Queue manager the holds incoming packets
  private static ReceivingQueueManager receiveQueues;
  // Dispatcher of Datagram packets
  private static PacketSender packetSender;
  // A link with the IPLayer
  private static IPLayerProtocol protocol;
  private static Properties properties;
  // Stops the listener threads and the selector thread when set
  private static boolean flowControlEnabled;
  private static boolean loadTestEnabled;
  private static boolean stopRequested;
  // Queue Limits
  private static long recvQueueLimit = 10000;
  // Push matter
  private static SelectorThread selectorThread;
  /**
   * Created lazily by getConnectionsOrCreate. Keys are decimal connection ids.
   */
  private static Hashtable connections;
  /**
   * Created lazily by getPendingKeysOrCreate. It is also used as the monitor that waiters block
   * on.
   */
  private static List pendingKeys;

  /**
   * Verify if the Selector Thread was already created, if not create and
   * start a new one.
   */
  public synchronized static SelectorThread getSelectorThreadOrCreate()
      throws IOException {
    // Created and started at most once, and later calls return the same instance. The protocol's
    // thread group is used only if the protocol is already registered, so call order relative to
    // setProtocol decides which group the thread joins.
    if (selectorThread == null) {
      if (getProtocol() != null && getProtocol().threadGroup != null)
        selectorThread =
            new SelectorThread(getProtocol().threadGroup, "SelectorThread");
      else
        selectorThread = new SelectorThread("SelectorThread");
      selectorThread.start();
    }
    return selectorThread;
  }

  public synchronized static Hashtable getConnectionsOrCreate() {
    if (connections == null)
      connections = new Hashtable();
    return connections;
  }

  /**
   * Register a Push Connection
   * 
   * @param key
   * @param conn
   */
  public static void registerConnection(String key, AbstractConnection conn) {
    // Neither collection is created here; getConnectionsOrCreate and getPendingKeysOrCreate must
    // have run first. The Hashtable put is synchronized on its own, so no class lock is taken.
    connections.put(key, conn);
    // The key is added before notifyAll, so woken waiters find it when they re-check the list.
    synchronized (pendingKeys) {
      pendingKeys.add(key);
      pendingKeys.notifyAll();
    }
  }

  public synchronized static List getPendingKeysOrCreate() {
    if (pendingKeys == null)
      pendingKeys = new ArrayList();
    return pendingKeys;
  }

  // Getters and Setters of the LowerLayerRegistry
  /**
   * @return Returns the packetSender.
   */
  public static PacketSender getPacketSender() {
    return packetSender;
  }

  /**
   * @return Returns the protocol.
   */
  public static IPLayerProtocol getProtocol() {
    return protocol;
  }

  /**
   * @return Returns the properties.
   */
  public static Properties getProperties() {
    return properties;
  }

  /**
   * @return Returns the receiveQueues.
   */
  public static ReceivingQueueManager getReceiveQueues() {
    return receiveQueues;
  }

  /**
   * @return Returns the queues.
   */
  public static FlowControlManager getQueues() {
    return queues;
  }

  /**
   * @return Returns the flowControlEnabled.
   */
  public static boolean isFlowControlEnabled() {
    return flowControlEnabled;
  }

  /**
   * @return Returns the loadTestEnabled.
   */
  public static boolean isLoadTestEnabled() {
    return loadTestEnabled;
  }

  /**
   * @return Returns the stopRequested.
   */
  public static boolean isStopRequested() {
    return stopRequested;
  }

  /**
   * @param packetSender
   *          The packetSender to set.
   */
  public synchronized static void setPacketSender(PacketSender packetSender) {
    LowerLayerRegistry.packetSender = packetSender;
  }

  /**
   * @param protocol
   *          The protocol to set.
   */
  public synchronized static void setProtocol(IPLayerProtocol protocol) {
    LowerLayerRegistry.protocol = protocol;
  }

  /**
   * @param flowControlEnabled
   *          The flowControlEnabled to set.
   */
  public static void setFlowControlEnabled(boolean flowControlEnabled) {
    LowerLayerRegistry.flowControlEnabled = flowControlEnabled;
    // Setting the flag also stops an existing selector thread. A selector thread created later is
    // not told.
    if (selectorThread != null)
      selectorThread.setStopped(flowControlEnabled);
  }

  /**
   * @param loadTestEnabled
   *          The loadTestEnabled to set.
   */
  public static void setLoadTestEnabled(boolean loadTestEnabled) {
    LowerLayerRegistry.loadTestEnabled = loadTestEnabled;
  }

  /**
   * @param stopRequested
   *          The stopRequested to set.
   */
  public static void setStopRequested(boolean stopRequested) {
    LowerLayerRegistry.stopRequested = stopRequested;
  }

  /**
   * @param properties
   *          The properties to set.
   */
  public static void setProperties(Properties properties) {
    LowerLayerRegistry.properties = properties;
  }

  /**
   * @param receiveQueues
   *          The receiveQueues to set.
   */
  public static void setReceiveQueues(ReceivingQueueManager receiveQueues) {
    LowerLayerRegistry.receiveQueues = receiveQueues;
  }

  /**
   * @param queues
   *          The queues to set.
   */
  public static void setQueues(FlowControlManager queues) {
    LowerLayerRegistry.queues = queues;
  }

  /**
   * @return Returns the recvQueueLimit.
   */
  public static long getRecvQueueLimit() {
    return recvQueueLimit;
  }

  /**
   * @param recQueueLimit
   *          The recvQueueLimit to set.
   */
  public static void setRecvQueueLimit(long recQueueLimit) {
    // Logs only when the limit actually changes.
    if (recvQueueLimit != recQueueLimit) {
      LogHelper.log(3, "IPPP: "
          + LogHelper.getResource("RECV_QUEUE_LIMIT") + getRecvQueueLimit());
    }
    recvQueueLimit = recQueueLimit;
  }
}
