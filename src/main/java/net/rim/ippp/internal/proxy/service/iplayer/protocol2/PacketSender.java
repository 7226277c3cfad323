/*
 * Sends IP-layer packets through a GME session opened on the shared protocol at construction, then
 * records each send. It bumps a load test counter when load testing is on, writes a sent packet
 * log entry and calls onPacketSent on the push connection registered under the packet's connection
 * id. sendDatagram is synchronized, so concurrent callers send one at a time and share the single
 * log attribute without interleaving.
 */
package net.rim.ippp.internal.proxy.service.iplayer.protocol2;

import java.io.IOException;

import net.rim.application.ipproxyservice.LoadTestResults;
import net.rim.ippp.proxy.server.gateway.core.connection.PushConnection;
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.proxy.server.protocol.ip.logging.ResourceKeys;
import net.rim.ippp.translation.GmeLayer;
import net.rim.protocol.iplayer.IPLayerProtocol;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class PacketSender {

  private GmeLayer protocolSession;

  private ThreadGroup threadGroup;

  private IPLayerProtocol protocol;

  private boolean unusedFlag;

  private PaneLogAttribute logAttribute;

  /**
   * Stays -1 unless init registers with the load test results, which happens only when load
   * testing is on at construction.
   */
  private int loadTestId = -1;

  /**
   * Constructor
   */
  public PacketSender() throws Throwable {
    init();
  }

  /**
   * @throws Throwable
   */
  private void init() throws Throwable {
    this.protocol = IPLayerSharedData.getIPLayerProtocol();
    protocolSession = GmeLayer.open(protocol, "GME", 1);
    logAttribute = new PaneLogAttribute();
    if (IPLayerSharedData.isLoadTesting()) {
      loadTestId = LoadTestResults.register(IPLayerSharedData.getIPLayerProtocol().getName());
    }
  }

  private void logSent(IPLayerPacket packet) {
    logAttribute.add(ResourceKeys.EVENT_KEY, ResourceKeys.sentPacketKey);
    packet.appendLogAttributes(logAttribute);
    ProxyLogger.log(4, logAttribute);
    logAttribute.reset();
  }

  public synchronized void sendDatagram(IPLayerPacket packet) throws IOException {
    // If the send throws, nothing is counted, logged or reported to the push connection.
    protocolSession.send(packet);
    if (IPLayerSharedData.isLoadTesting()) {
      LoadTestResults.inc(loadTestId);
    }
    logSent(packet);
    PushConnection connection = (PushConnection) IPLayerSharedData.getConnections().get(String.valueOf(packet.getConnectionId()));
    if (connection != null) {
      connection.onPacketSent(packet);
    }
  }
}
