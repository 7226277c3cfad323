package net.rim.ippp.lowerlayer.threads;

import java.util.ArrayList;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.app.common.util.threads.JobPool;
import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.protocol.iplayer.exception.ProxyException;
import net.rim.ippp.proxy.core.gateway.lowerlayer.flowcontrol.FlowControlManager;
import net.rim.ippp.proxy.core.gateway.lowerlayer.flowcontrol.ReceivingQueueManager;
import net.rim.protocol.iplayer.base.LogHelper;

/**
 * Builds the lower-layer components in its constructor and starts their threads in run.
 */
public class IpLayerStarterThread extends Thread {
  // Queue managers for incoming packets and for packets to be acknowledged
  private ReceivingQueueManager receiveQueuesRef;
  private FlowControlManager queuesRef;
  // Dispatcher of Datagram packets
  private PacketSender packetSender;

  /**
   * Threads used internally
   */

  private DatagramStatusListener datagramStatusListener;
  private ClientPacketListener clientListener;
  private ServerSocketListener serverListener;
  private ArrayList inputReaders;
  private QueueFlowController queueFlowController;

  public IpLayerStarterThread(ThreadGroup group, String name)
      throws ProxyException {
    super(group, name);
    // Order matters. PacketSender reads the protocol from the registry, and the listeners read
    // properties and queue managers from it. The protocol and properties must be registered before
    // this constructor runs, and the queues must be registered before the listeners are built.
    try {
      // Instantiate a sender around packets
      packetSender = new PacketSender();
      LowerLayerRegistry.setPacketSender(packetSender);

      /**
       * Create the QueueManagers
       */
      queuesRef = new FlowControlManager();
      LowerLayerRegistry.setQueues(queuesRef);
      receiveQueuesRef = new ReceivingQueueManager();
      LowerLayerRegistry.setReceiveQueues(receiveQueuesRef);
      createInputReaders(group);
      /**
       * Listen for packets coming from the clients
       */
      clientListener =
          new ClientPacketListener(group, "ListenForClientsPackets");
      /**
       * Listen for push connections coming from the servers
       */
      serverListener = new ServerSocketListener(group,
          "ListenForServersPackets");

      /**
       * Listen on the result of datagrams
       */
      datagramStatusListener =
          new DatagramStatusListener(group, "ListenOnDatagramStatus");

      /**
       * QueuesManager is responsible to clear unacknowledged packets from the
       * datagram queue
       */
      queueFlowController = new QueueFlowController(group, "QueuesManager");

    } catch (Throwable e) {
      // Any failure, including unchecked errors, surfaces as a ProxyException carrying only the
      // message text.
      throw new ProxyException(e.toString());
    }
  }

  private void createInputReaders(ThreadGroup group) throws Exception {
    int readerCount = getReaderThreadCount();
    inputReaders = new ArrayList(readerCount);
    for (int i = 0; i < readerCount; i++) {
      ConnectionsInputStreamReader connectionsInputStreamReader =
          new ConnectionsInputStreamReader(group,
              "ConnectionsInputStreamesReader" + i);
      connectionsInputStreamReader.loadSettings();
      inputReaders.add(connectionsInputStreamReader);
    }
  }

  /**
   * A missing or unparsable property leaves -1, which falls back to one reader per 100 pool jobs:
   * a pool of 250 gives 2. A result of 0, from a pool under 100 or an explicit "0", becomes 1.
   */
  private int getReaderThreadCount() {
    int readerCount = -1;
    String readerCountString =
        RimPublicProperties.getInstance().getProperty(
            "IPPP.inputstreamsreader.threads");

    if (null != readerCountString) {
      try {
        readerCount = Integer.parseInt(readerCountString);
      } catch (NumberFormatException nfe) {
      }
    }

    // if the above did not set a reader count, set a default
    if (-1 == readerCount) {
      readerCount = JobPool.getPoolSize() / 100;
    }

    // if it is still zero, default
    if (0 == readerCount) {
      readerCount++;
    }
    return readerCount;
  }

  public void run() {
    try {
      // The first failing start skips every later start; the failure is only logged.
      for (int i = 0; i < inputReaders.size(); i++) {
        ((Thread) inputReaders.get(i)).start();
      }

      clientListener.start();

      // The push server socket is opened only when the push feature is present.
      if (Features.hasFeature("push")) {
        serverListener.start();
      }

      datagramStatusListener.start();

      queueFlowController.start();

    } catch (Throwable t) {
      LogHelper.logStackTraceOfThrowable(1, t);
    }

  }
}
