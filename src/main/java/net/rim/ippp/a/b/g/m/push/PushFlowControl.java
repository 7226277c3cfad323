/*
 * Paces push traffic when a property enables it: one session at a time holds the send slot, and
 * after each packet it waits for the matching acknowledgement or the session's timeout deadline.
 * The methods are meant to be called in this order: tryBeginConnection before sending,
 * onPacketSent after each packet, onPacketAcknowledged as acks arrive, and onConnectionEnded when
 * the session finishes. The shared state is the holding session, the id of its last packet and the
 * earliest time the next send is allowed. With flow control off, tryBeginConnection always grants
 * and the packet callbacks do nothing.
 */
package net.rim.ippp.a.b.g.m.push;

import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.ippp.push2.PushSession;
import net.rim.protocol.iplayer.packet.IPLayerPacket;

public class PushFlowControl {

  private boolean awaitingAck;

  private PushSession connection;

  private int connectionId;

  private boolean flowControlActive;

  private int lastPacketId;

  /**
   * Earliest time, in milliseconds since the epoch, at which tryBeginConnection grants; 0 allows
   * an immediate start.
   */
  private long nextSendTime;

  private long lastSendTime;

  private long connectDelay;

  private long packetDelay;

  public PushFlowControl(PushSession conn) {

    awaitingAck = false;
    connectionId = 0;
    lastPacketId = 0;
    nextSendTime = 0;
    lastSendTime = 0;
    // Any value other than "true", ignoring case, leaves flow control off; a non-numeric delay
    // makes Long.parseLong throw NumberFormatException here.
    flowControlActive = Boolean.valueOf(LowerLayerRegistry.getProperties().getProperty("IPPP.queue.flowcontrol.push.active", "false")).booleanValue();
    connectDelay = Long.parseLong(LowerLayerRegistry.getProperties().getProperty("IPPP.queue.flowcontrol.push.delaybetweenconnections", "0"));
    packetDelay = Long.parseLong(LowerLayerRegistry.getProperties().getProperty("IPPP.queue.flowcontrol.push.delaybetweenpackets", "0"));

    connection = conn;
    connectionId = connection.getConnectionId();
  }

  public boolean tryBeginConnection(PushSession conn) {

    if (!flowControlActive) {
      return true;
    }

    // The time is checked before ownership, so even the session already holding the slot is
    // refused until the time has passed.
    if (System.currentTimeMillis() < nextSendTime) {
      return false;
    }

    int candidateConnectionId = conn.getConnectionId();

    // Grants when no session holds the slot or when the caller already holds it, and the caller
    // then becomes the holder.
    if (!awaitingAck || (connectionId == candidateConnectionId)) {
      awaitingAck = true;
      connection = conn;
      connectionId = candidateConnectionId;

      return true;

    } else {
      return false;
    }
  }

  public void onPacketSent(IPLayerPacket packet) {

    if (!flowControlActive) {
      return;
    }

    lastPacketId = packet.getID();
    // New sends are blocked until the session's timeout deadline, unless the matching
    // acknowledgement arrives first and moves the time earlier.
    nextSendTime = connection.getTimeoutDeadline();
  }

  public void onPacketAcknowledged(int packetId) {

    if (!flowControlActive) {
      return;
    }

    // This is the acknowledgment we were waiting for, so prepare for
    // the next packet.
    if (packetId == lastPacketId) {
      // Sending reopens from now; for example, an ack at time 1000 with packetDelay 200 and no
      // required acks allows the next send at 1200.
      nextSendTime = System.currentTimeMillis();

      if (!connection.isAckRequired()) {
        // Without required acks, wait the configured delay between packets.
        nextSendTime += packetDelay;
      }
    }
  }

  public int getConnectionId() {
    return connectionId;
  }

  /**
   * Frees the slot and delays the next start by connectDelay; this also runs when flow control is
   * off, but tryBeginConnection then ignores the time.
   */
  public void onConnectionEnded() {

    awaitingAck = false;
    nextSendTime = System.currentTimeMillis() + connectDelay;

  }
}
