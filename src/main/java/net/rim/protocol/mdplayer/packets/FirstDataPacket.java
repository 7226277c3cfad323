/*
 * Models the opening packet of a datagram, which carries sequence number 0 plus a version, a
 * datagram-ack flag, a session id and a routing point. On receipt, handle optionally sends a
 * PacketAck, then finds or creates the Datagram for this sender and reference id in the session
 * table and adds itself to it. Once every sequence number is present, the routing point selects a
 * service id from the properties, and the whole datagram is written to that service's pipe. After
 * that, a DatagramAck may be sent and the table entry is dropped. readFromStream and writeToStream
 * move only the bytes that follow the header fields parsed elsewhere.
 */
package net.rim.protocol.mdplayer.packets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.protocol.mdplayer.MdpState;
import net.rim.protocol.mdplayer.context.Environment;
import net.rim.protocol.mdplayer.context.StreamHolder;
import net.rim.protocol.mdplayer.logging.LogKeys;
import net.rim.protocol.mdplayer.logging.ProtocolLog;
import net.rim.service.ServicePipes;
import net.rim.utility.formatting.HexFormatter;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * A FirstDataPacket is the first packet in a sequence of packets, it also contains the information required to route the datagram to the
 * intended service.<br>
 * <br>
 * Upon receiving a FirstDataPacket the packet is acknowledged if required and added to its datagram. Once the datagram is complete, its
 * destination routing point is looked up in the properties and the datagram is written to the matching service; a DatagramAck is
 * returned if the datagram requires one.
 */
public class FirstDataPacket extends FlaggedPacket {

  private boolean ackRequested;
  private byte version;
  /**
   * Five bytes: one version/flag byte plus the two shorts for session id and routing point,
   * exactly what writeToStream adds after the base header.
   */
  private int headerSize = 5;
  private short sessionId;
  private short routingPoint;

  /**
   * Constructor
   */
  public FirstDataPacket() {
    super();
    // Datagram stores packets keyed by sequence number and checks keys 0 through the last index,
    // so the first packet must occupy key 0.
    setSequenceNumber((byte) 0);
  }

  /**
   * @see Packet#appendLogAttributes(PaneLogAttribute)
   */
  @Override
  public void appendLogAttributes(PaneLogAttribute log) {
    log.appendPair(LogKeys.typeKey, "FirstDataPacket");
    log.appendInt(LogKeys.referenceIdKey, getReferenceId());
    log.appendBoolean(LogKeys.moreFlagKey, isMoreFlag());
    log.appendInt(LogKeys.sequenceNumberKey, getSequenceNumber());
    log.appendBoolean(LogKeys.ackRequiredKey, isAckRequired());
    log.appendInt(LogKeys.lastSequenceNumberKey, getLastSequenceNumber());
    log.appendInt(LogKeys.versionKey, getVersion());
    log.appendBoolean(LogKeys.datagramAckRequiredKey, isAckRequested());
    log.appendInt(LogKeys.sourceRoutingPointKey, getSessionId());
    log.appendInt(LogKeys.destinationRoutingPointKey, getRoutingPoint());
  }

  @Override
  public void handle(Environment environment) {
    try {
      if (environment instanceof StreamHolder) {
        StreamHolder holder = (StreamHolder) environment;

        // If an ack is required respond with a PacketAck.
        if (isAckRequired()) {
          // PacketAck
          PacketAck packetAck = new PacketAck();
          packetAck.setReferenceId(getReferenceId());
          packetAck.setSequenceNumber(getSequenceNumber());

          // Source and destination are swapped so the ack travels back to the sender of this
          // packet.
          packetAck.setSourceAddress(getDestinationAddress());
          packetAck.setDestinationAddress(getSourceAddress());

          holder.getOutputStream().writePacket(packetAck);
        }

        Hashtable table = MdpState.getSessionTable();
        String address = HexFormatter.format(getSourceAddress()).toString();
        // The key is the hex form of the source address followed by the reference id, so datagrams
        // from different senders that reuse an id stay separate.
        String index = address + getReferenceId();
        Datagram datagram = null;

        if (!table.containsKey(index)) {
          datagram = new Datagram(getReferenceId());
          datagram.setSourceAddress(getSourceAddress());
          datagram.setDestinationAddress(getDestinationAddress());
          table.put(index, datagram);
        } else {
          datagram = (Datagram) table.get(index);
        }

        // Add this packet to the datagram
        datagram.addPacket(this);
        // This is true only when the map holds exactly last index plus one entries and every key
        // from 0 up to the last index is present; until then the datagram waits in the table.
        if (datagram.isComplete()) {
          short destinationRoutingPoint = datagram.getRoutingPoint();

          StringBuilder sbfRoutingPoint = new StringBuilder();
          // For example, routing point 5 gives the property name
          // "MDP.map.destination.routing.point.value.5".
          sbfRoutingPoint.append("MDP.map.destination.routing.point.value.").append(destinationRoutingPoint);
          String serviceId = MdpState.getService().getProperties().getProperty(sbfRoutingPoint.toString());

          // If no service is mapped, only a log line is written and the datagram remains in the
          // session table.
          if (serviceId != null) {
            ((ServicePipes) MdpState.getHigherLayerPipes().get(serviceId)).getServiceToServiceFilterOutputStream().writePacket(datagram);

            if (datagram.isDatagramAck()) {
              DatagramAck datagramAck = new DatagramAck();
              datagramAck.setReferenceId(getReferenceId());
              datagramAck.setSourceAddress(getDestinationAddress());
              datagramAck.setDestinationAddress(getSourceAddress());
              holder.getOutputStream().writePacket(datagramAck);
            }
            table.remove(index);
          } else {
            StringBuilder builder = new StringBuilder();
            builder.append(sbfRoutingPoint);
            builder.append(" is missing");
            ProtocolLog.log(builder.toString());
          }
        }
      }
    } catch (Throwable e) {
      // Every exception, including one from a missing pipe for the service id, is logged here, so
      // handle never throws to its caller.
      ProtocolLog.logStackTraceOfThrowable(e);
    }
  }

  public short getRoutingPoint() {
    return routingPoint;
  }

  /**
   * @see net.rim.protocol.mdplayer.packets.Packet#getHeaderLength()
   */
  @Override
  public int getHeaderLength() {
    return super.getHeaderLength() + headerSize;
  }

  /**
   * @see net.rim.protocol.mdplayer.packets.Packet#getTotalLength()
   */
  @Override
  public int getTotalLength() {
    return getHeaderLength() + getPayload().length;
  }

  public short getSessionId() {
    return sessionId;
  }

  public byte getVersion() {
    return version;
  }

  public boolean isAckRequested() {
    return ackRequested;
  }

  /**
   * @see net.rim.protocol.mdplayer.packets.Packet#readFromStream(InputStream)
   */
  @Override
  public void readFromStream(InputStream inputStream) throws IOException {
    DataInputStream dataInputStream = new DataInputStream(inputStream);
    // The packet length is the static value shared by all packets, so it must be set for this
    // packet before reading, and the header length includes the five bytes above.
    int payloadLength = getPacketLength() - getHeaderLength();

    // Read into the payload
    dataInputStream.available();
    int dataLength = dataInputStream.available();
    // Taking the smaller of the expected payload and the bytes available lets a short stream yield
    // a shorter payload instead of failing in readFully.
    byte[] payload = new byte[Math.min(payloadLength, dataLength)];
    dataInputStream.readFully(payload);
    setPayload(payload);
  }

  public void setAckRequested(boolean ackRequested) {
    this.ackRequested = ackRequested;
  }

  public void setRoutingPoint(short routingPoint) {
    this.routingPoint = routingPoint;
  }

  public void setSessionId(short port) {
    this.sessionId = port;
  }

  public void setVersion(byte version) {
    this.version = version;
  }

  /**
   * @see net.rim.protocol.mdplayer.packets.Packet#writeToStream(OutputStream)
   */
  @Override
  public void writeToStream(OutputStream outputStream) throws IOException {
    super.writeToStream(outputStream);
    DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
    byte headerValue = getVersion();
    // The top bit carries the datagram-ack flag and the low bits the version; for example, version
    // 1 with an ack requested gives 0x81, matching the 0x80 and 0x03 masks used when parsing.
    if (isAckRequested()) {
      headerValue = (byte) (headerValue | 0x80);
    } else {
      headerValue = (byte) (headerValue & 0x7F);
    }
    dataOutputStream.write(headerValue);
    // DataOutputStream writes each short as two big-endian bytes.
    dataOutputStream.writeShort(getSessionId());
    dataOutputStream.writeShort(getRoutingPoint());
    dataOutputStream.write(getPayload());
  }
}
