/*
 * Holds the reference id, more flag, dropped flag and owning Datagram shared by datagram-related
 * packets, and writes their one-byte base header. The reference id goes in the low seven bits and
 * the more flag in the top bit.
 */
package net.rim.protocol.mdplayer.packets;

import java.io.IOException;
import java.io.OutputStream;

public abstract class SequencedPacket extends Packet implements Addressable {

  private boolean acknowledged;
  private byte datagramId;
  private Datagram datagram;
  private int headerSize = 1;
  private boolean moreFlag;

  @Override
  public int getHeaderLength() {
    return headerSize;
  }

  @Override
  public Datagram getRoutingEntry() {
    return datagram;
  }

  @Override
  public byte getReferenceId() {
    return datagramId;
  }

  @Override
  public boolean isDropped() {
    return acknowledged;
  }

  public boolean isMoreFlag() {
    return moreFlag;
  }

  @Override
  public void setDropped(boolean acknowledged) {
    this.acknowledged = acknowledged;
  }

  @Override
  public void setRoutingEntry(Datagram datagram) {
    this.datagram = datagram;
  }

  public void setMoreFlag(boolean moreFlag) {
    this.moreFlag = moreFlag;
  }

  @Override
  public void setReferenceId(byte datagramId) {
    this.datagramId = datagramId;
  }

  /**
   * @see net.rim.protocol.mdplayer.packets.Packet#writeToStream(OutputStream)
   */
  @Override
  public void writeToStream(OutputStream outputStream) throws IOException {
    // For example, reference id 5 with the more flag gives 0x85, and without it 0x05; the 0x7F
    // mask also clears any top bit carried in by the id itself.
    int headerByte = getReferenceId() & 0xFF;

    if (isMoreFlag()) {
      headerByte = headerByte | 0x80;
    } else {
      headerByte = headerByte & 0x7F;
    }

    outputStream.write(headerByte);
  }
}
