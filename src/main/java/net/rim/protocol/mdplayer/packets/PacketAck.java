package net.rim.protocol.mdplayer.packets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.mdplayer.MdpState;
import net.rim.protocol.mdplayer.context.Environment;
import net.rim.protocol.mdplayer.logging.LogKeys;
import net.rim.protocol.mdplayer.logging.ProtocolLog;
import net.rim.utility.formatting.HexFormatter;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * A PacketAck is a response for a packet that requires an ack.<br>
 * <br>
 * Upon receiving a PacketAck the stored Datagram with the same reference id is looked up. If it exists, the packet with the
 * acknowledged sequence number is marked and the datagram handler is asked to send; otherwise an error message is logged.
 */
public class PacketAck extends SequencedPacket {

  private byte sequenceNumber;
  /**
   * One byte for the sequence number; with the one-byte SequencedPacket header this gives the
   * two-byte form readPacket decodes.
   */
  private int headerSize = 1;
  private boolean acknowledged;

  @Override
  public void appendLogAttributes(PaneLogAttribute log) {
    log.appendPair(LogKeys.typeKey, "PacketAck");
    log.appendInt(LogKeys.referenceIdKey, getReferenceId());
    log.appendBoolean(LogKeys.moreFlagKey, isMoreFlag());
    log.appendInt(LogKeys.sequenceNumberKey, getSequenceNumber());
  }

  @Override
  public void handle(Environment environment) {
    String address = HexFormatter.format(getSourceAddress()).toString();
    String index = address + getReferenceId();
    // Looks up the outgoing datagram using the same key form the receive side uses: hex address
    // plus reference id.
    Datagram storedDatagram = (Datagram) MdpState.getRoutingTable().get(index);

    if (storedDatagram != null) {
      storedDatagram.acknowledgePacket(getSequenceNumber());
      try {
        MdpState.getDatagramHandler().send(address);
      } catch (IOException e) {
        ProtocolLog.logStackTraceOfThrowable(e);
      }
    } else {
      ProtocolLog.log(ProtocolLog.getResource("EV_ACK_NON_SENT_PACKET"));
    }

  }

  @Override
  public int getHeaderLength() {
    return super.getHeaderLength() + headerSize;
  }

  @Override
  public int getTotalLength() {
    return 0;
  }

  /**
   * @return the sequenceNumber
   */
  public byte getSequenceNumber() {
    return sequenceNumber;
  }

  @Override
  public boolean isDropped() {
    return acknowledged;
  }

  /**
   * readPacket has already taken both bytes as header, so there is nothing left to read.
   */
  @Override
  public void readFromStream(InputStream input) {
  }

  @Override
  public void setDropped(boolean value) {
    acknowledged = value;
  }

  /**
   * @param sequenceNumber
   *          the sequenceNumber to set
   */
  public void setSequenceNumber(byte sequenceNumber) {
    this.sequenceNumber = sequenceNumber;
  }

  @Override
  public void writeToStream(OutputStream out) throws IOException {
    super.writeToStream(out);
    // Only 7 bits are sent because readPacket reads 127 in this byte as a ControlPacketAck.
    int ba = (getSequenceNumber() & 0xFF) & 0x7F; // Ignore the msb
    out.write(ba);
  }

}
