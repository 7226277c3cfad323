package net.rim.ippp.lowerlayer.threads;

import java.io.IOException;

import net.rim.application.ipproxyservice.LoadTestResults;
import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.proxy.core.gateway.lowerlayer.logging.ResourceKeys;
import net.rim.ippp.push2.PushSession;
import net.rim.protocol.iplayer.IPLayerProtocol;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Sends packets to the GME and logs them
 */
public class PacketSender {
  private ServiceOutputFilter gmeAdapter;

  private boolean unusedFlag;

  private IPLayerProtocol protocol;

  private ThreadGroup threadGroup;

  private PaneLogAttribute logAttribute;

  private int loadTestId = -1;

  /**
   * Creates the packet sender
   * 
   * @throws Throwable
   */
  public PacketSender() throws Throwable {
    init();
  }

  /**
   * Initialize the stream used to write to the GME
   * 
   * @throws Throwable
   */
  private void init() throws Throwable {
    // The protocol must already be registered; the GME output is opened once here.
    protocol = LowerLayerRegistry.getProtocol();
    // Create a stream to the GME
    gmeAdapter =
        ServiceOutputFilter.createOutput(protocol, "GME", 1);
    logAttribute = new PaneLogAttribute();
    // Load-test registration happens only if it is enabled at construction; otherwise loadTestId
    // stays -1.
    if (LowerLayerRegistry.isLoadTestEnabled())
      loadTestId =
          LoadTestResults.register(LowerLayerRegistry
              .getProtocol().getIdentifier());
  }

  /**
   * Log the Packet into the Log system.
   * 
   * @param packet
   */
  private void logPacket(IPLayerPacket packet) {
    logAttribute
        .addAttribute(ResourceKeys.eventKey, ResourceKeys.sendingEvent);
    packet.appendLogAttributes(logAttribute);
    LogHelper.log(4, logAttribute);
    logAttribute.reset();
  }

  /**
   * Write the packet to the GME
   * 
   * @param packet
   * @throws IOException
   */
  public synchronized void sendPacket(IPLayerPacket packet) throws IOException {
    // Synchronized because the GME stream and the shared logAttribute are used by every caller,
    // including QueueFlowController resends. If the write throws, nothing is counted, logged or
    // notified.
    gmeAdapter.write(packet);
    if (LowerLayerRegistry.isLoadTestEnabled())
      LoadTestResults.inc(loadTestId);
    // Push sessions are keyed by the decimal connection id, the same form PushConnectionHandler
    // registers them under.
    logPacket(packet);
    // Push Notification
    PushSession conn = (PushSession)
    LowerLayerRegistry.getConnectionsOrCreate().get(
        String.valueOf(packet.getConnectionId()));
    if (conn != null)
      conn.onAcknowledged(packet);
  }
}
