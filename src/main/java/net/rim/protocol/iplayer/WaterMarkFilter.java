/*
 * Counts the unacknowledged bytes in each direction of a MINA session and switches state only when
 * a count crosses its high or low water mark. messageReceived adds incoming bytes and suspends
 * reads at the high read mark; acknowledgeRead subtracts them and resumes reads at the low mark.
 * filterWrite adds outgoing bytes and messageSent subtracts them, and at each crossing they flip
 * writeSuspended and queue a FlowControlPacket on the registry's receive queue. Every counter
 * update synchronizes on the transport channel.
 */
package net.rim.protocol.iplayer;

import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.DeviceConnection;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.control.FlowControlPacket;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.StampGenerator;
import net.rim.utility.transport.tcp.Channel;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoFilter;
import org.apache.mina.common.IoFilterAdapter;
import org.apache.mina.common.IoSession;

/**
 * Suspends reads and signals flow control to the device when the unacknowledged
 * read or written bytes of a connection cross their water marks.
 */
public class WaterMarkFilter extends IoFilterAdapter {

  /**
   * Set once a flow-state 0 packet has been queued, so filterWrite and messageSent each react once
   * per crossing rather than on every message.
   */
  boolean writeSuspended;

  AbstractConnection connection;
  Channel transport;

  int lowReadWaterMark;
  int highReadWaterMark;
  int lowWriteWaterMark;
  int highWriteWaterMark;

  /**
   * Byte counts taken from the buffer content between position and limit, guarded by the transport
   * monitor.
   */
  int unackedReadBytes;
  int unackedWrittenBytes;

  private static long connectionTimeout;
  private static long suspendedConnectionTimeout;
  static {
    final String floodFillFixTimeout = "10";

    String fromProperties = IPLayerRegistry.getProperties().getProperty("IPPP.connection.timeout", "2");
    String fromPropertiesForRead = IPLayerRegistry.getProperties().getProperty(
      "IPPP.suspended.connection.timeout", floodFillFixTimeout);
    // timeouts are configured in minutes
    connectionTimeout = Long.parseLong(fromProperties) * 1000L * 60L;
    // Both settings are in minutes, so the defaults of 2 and 10 give 120000 ms and 600000 ms.
    suspendedConnectionTimeout = Long.parseLong(fromPropertiesForRead) * 1000L * 60L;

    // the connection timeout is shortened by the configured number of seconds
    String fromFloodFill = IPLayerRegistry.getProperties().getProperty("IPPP.connection.timeout.subtract.seconds",
      floodFillFixTimeout);
    // With the default of 10 seconds, connectionTimeout drops from 120000 ms to 110000 ms.
    connectionTimeout -= Long.parseLong(fromFloodFill) * 1000L;

  }

  /**
   * Creates a new instance of WaterMarkFilter
   */
  public WaterMarkFilter(AbstractConnection connection, Channel transport, int lowReadWaterMark, int highReadWaterMark, int lowWriteWaterMark, int highWriteWaterMark) {
    this.connection = connection;
    this.transport = transport;
    this.lowReadWaterMark = lowReadWaterMark;
    this.highReadWaterMark = highReadWaterMark;
    this.lowWriteWaterMark = lowWriteWaterMark;
    this.highWriteWaterMark = highWriteWaterMark;
  }

  public void messageReceived(IoFilter.NextFilter nextFilter, IoSession session, Object message) {

    synchronized (transport) {
      ByteBuffer buffer = (ByteBuffer) message;
      // For example, with 7000 bytes unacked and a high mark of 8192, a 1500-byte buffer raises
      // the count to 8500 and suspends reads.
      unackedReadBytes += buffer.limit() - buffer.position();
      if (unackedReadBytes >= highReadWaterMark) {
        SharedLogger.log(LogService.LEVEL_ALL, "defaulthandlernio - numUnackedReadBytes(" + unackedReadBytes + ") > highReadWaterMark (" + highReadWaterMark + ")");
        connection.resetStatus();
        transport.suspendReads(false);

      }
      // The message is forwarded even after reads are suspended, so the bytes that crossed the
      // mark are still delivered.
      nextFilter.messageReceived(session, message);
    }
  }

  public void acknowledgeRead(IPLayerPacket packet, Channel transport) {
    synchronized (this.transport) {
      // The packet's listener argument must be an Integer holding the byte count to release; any
      // other type fails the cast.
      unackedReadBytes -= ((Integer)packet.getIPLayerPacketListenerArg()).intValue();
      if (unackedReadBytes <= lowReadWaterMark) {
        SharedLogger.log(LogService.LEVEL_ALL, "defaulthandlernio - numUnackedReadBytes(" + unackedReadBytes + ") < lowReadWaterMark (" + lowReadWaterMark + ")");
        // The lock is on the field's channel, but this checks and resumes the channel passed in,
        // which may be null.
        if (transport != null) {
          connection.resetStatus();
          transport.resumeReads(false);
        }
      }
    }
  }

  public void messageSent(IoFilter.NextFilter nextFilter, IoSession session, Object message) {
    synchronized (transport) {
      ByteBuffer buffer = (ByteBuffer) message;
      unackedWrittenBytes -= buffer.limit() - buffer.position();
      // Only a suspended write side is resumed, so flow state 1 is queued once, when the count
      // falls to the low mark.
      if (writeSuspended && unackedWrittenBytes <= lowWriteWaterMark) {
        connection.resetStatus();
        writeSuspended = false;
        SharedLogger.log(LogService.LEVEL_ALL, "defaulthandlernio - numUnackedWrittenBytes(" + unackedReadBytes + ") > highReadWaterMark (" + highReadWaterMark + ")");
        FlowControlPacket packet = new FlowControlPacket();
        packet.setFlowState((byte) 1);
        packet.setID(StampGenerator.getStamp());
        packet.setDeviceIdentificationString(connection.getRequest().getDeviceIdentificationString());
        packet.setConnectionId(connection.getRequest().getPort());
        packet.setSequenceNumber(connection.getSequenceNumber());
        packet.setPriority(true);

        if (connection instanceof DeviceConnection) {
          packet.setLowerLayerId(((DeviceConnection) connection).getLowerLayerId());
        }
        IPLayerRegistry.getReceiveQueue().add(packet);
      }
      nextFilter.messageSent(session, message);
    }
  }

  public void filterWrite(IoFilter.NextFilter nextFilter, IoSession session, IoFilter.WriteRequest writeRequest) {
    synchronized (transport) {
      ByteBuffer buffer = (ByteBuffer) writeRequest.getMessage();
      unackedWrittenBytes += buffer.limit() - buffer.position();
      // Checking writeSuspended first means flow state 0 is queued only on the crossing, not for
      // every later write above the mark.
      if (!writeSuspended && unackedWrittenBytes >= highWriteWaterMark) {
        // update last activity
        connection.resetStatus();
        writeSuspended = true;
        SharedLogger.log(LogService.LEVEL_ALL, "defaulthandlernio - numUnackedWrittenBytes(" + unackedReadBytes + ") > highReadWaterMark (" + highReadWaterMark + ")");
        FlowControlPacket packet = new FlowControlPacket();
        packet.setFlowState((byte) 0);
        packet.setID(StampGenerator.getStamp());
        packet.setDeviceIdentificationString(connection.getRequest().getDeviceIdentificationString());
        packet.setConnectionId(connection.getRequest().getPort());
        packet.setSequenceNumber(connection.getSequenceNumber());
        packet.setPriority(true);

        if (connection instanceof DeviceConnection) {
          packet.setLowerLayerId(((DeviceConnection) connection).getLowerLayerId());
        }

        IPLayerRegistry.getReceiveQueue().add(packet);
      }
      // The write proceeds anyway; suspension only sets the flag and queues the packet.
      nextFilter.filterWrite(session, writeRequest);
    }
  }

  public boolean isWriteSuspended() {
    return writeSuspended;
  }

  public boolean isTransportReady() {
    return transport.isWritable();
  }

}
