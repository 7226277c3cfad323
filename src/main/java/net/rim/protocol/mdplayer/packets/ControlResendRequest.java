package net.rim.protocol.mdplayer.packets;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import net.rim.protocol.mdplayer.MdpState;
import net.rim.protocol.mdplayer.context.Environment;
import net.rim.protocol.mdplayer.context.StreamHolder;
import net.rim.protocol.mdplayer.logging.LogKeys;
import net.rim.protocol.mdplayer.logging.ProtocolLog;
import net.rim.utility.formatting.HexFormatter;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Requests packets of a datagram to be sent again. A bitmap carried by the packet selects, by sequence number,<br>
 * which of the data packets of the datagram are resent.<br>
 */
public class ControlResendRequest extends ControlPacket {
  /**
   * Counts the bitmap bytes on top of the control header.
   */
  private int headerSize = bitmapSize;
  /**
   * 16 bytes give 128 bits, one per sequence number 0 to 127.
   */
  private static final int bitmapSize = 16;
  private byte[] resendBitmap;

  /**
   * Default constructor
   */
  public ControlResendRequest() {
    super();
    this.setStreamIndex((byte) 4);
    resendBitmap = new byte[bitmapSize];
  }

  /**
   * @see Packet#appendLogAttributes(PaneLogAttribute)
   */
  @Override
  public void appendLogAttributes(PaneLogAttribute log) {
    log.appendPair(LogKeys.typeKey, "ControlResendRequest");
    log.appendInt(LogKeys.referenceIdKey, getReferenceId());
    log.appendBoolean(LogKeys.moreFlagKey, isResponseRequired());
    log.appendInt(LogKeys.sequenceNumberKey, getRouteIndex());
    log.appendBoolean(LogKeys.ackRequiredKey, isLastPacket());
    log.appendInt(LogKeys.statusKey, getStreamIndex());
  }

  /**
   * 
   * @param environment
   */
  @Override
  public void handle(Environment environment) {
    // The ack is sent before resending. Only a complete outgoing datagram is resent, since
    // getPacketList returns null otherwise.
    try {
      if (environment instanceof StreamHolder) {
        StreamHolder holder = (StreamHolder) environment;

        if (isLastPacket()) {
          ControlPacketAck ack = new ControlPacketAck();
          ack.setReferenceId(getReferenceId());
          ack.setSourceAddress(getDestinationAddress());
          ack.setDestinationAddress(getSourceAddress());

          holder.getOutputStream().writePacket(ack);
        }
        // Get the routing entry from the table
        String address = HexFormatter.format(getSourceAddress()).toString();
        String index = address + getReferenceId();

        Datagram routingEntry = (Datagram) MdpState.getRoutingTable().get(index);

        // Search for missing packets
        if (routingEntry != null) {
          ArrayList packets = routingEntry.getPacketList();

          if (packets != null) {
            for (Iterator i = packets.iterator(); i.hasNext();) {
              FlaggedPacket packet = (FlaggedPacket) i.next();
              // Masked to an unsigned value; sequence numbers fit in 7 bits, so the cast back to
              // byte stays non-negative.
              int toResend = packet.getSequenceNumber() & 0xFF;

              if (isMissing((byte) toResend)) {
                holder.getOutputStream().writePacket(packet);
              }
            }
          }
        } else {
          ProtocolLog.log(ProtocolLog.getResource("EV_DATAGRAM_DOES_NOT_EXIST"));
        }
      } else {
        ProtocolLog.log(ProtocolLog.getResource("EV_WRONG_ENV"));
      }
    } catch (Throwable t) {
      ProtocolLog.logStackTraceOfThrowable(t);
    }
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
    return 0;
  }

  /**
   * @param value
   * @return true if the bit for value is not set
   */
  public boolean isMissing(byte value) {
    // Sequence n maps to byte n / 8 and bit n % 8 counted from the least significant bit, e.g. 10
    // is resendBitmap[1] with mask 0x04. A clear bit means resend. Expects 0 to 127; markMissing
    // sets the bit and markReceived clears it.
    byte bit, currentByte;

    // The byte will be index value/8
    int byteIndex = value / 8;

    // the bit will be the value%8
    int bitIndex = value % 8;

    // the bit to look at is the bit at bitIndex within the byte at byteIndex
    currentByte = resendBitmap[byteIndex];

    // Get the bitmask for the bit at this bitIndex
    bit = (byte) (bitMask(bitIndex));

    // Return true if the bit is not set
    return ((currentByte & bit) != bit);
  }

  /**
   * @param index
   */
  public void markReceived(Byte index) {
    // The byte will be index value/8
    int byteIndex = index.intValue() / 8;

    // the bit will be the value%8
    int bitIndex = index.intValue() % 8;

    // Get the bitmask to complement
    byte bitMask = (byte) bitMask(bitIndex);

    // Clear the bit
    resendBitmap[byteIndex] &= ~bitMask;
  }

  /**
   * @param index
   */
  public void markMissing(Byte index) {
    // The byte will be index value/8
    int byteIndex = index.intValue() / 8;

    // the bit will be the value%8
    int bitIndex = index.intValue() % 8;

    // Get the bitmask for the bit
    byte bitMask = (byte) bitMask(bitIndex);

    // Set the bit
    resendBitmap[byteIndex] |= bitMask;
  }

  /**
   * Form the bit mask for the given bitIndex
   * 
   * @param bitIndex
   *          The index of the bit to form a mask for
   * @return a bit mask with a one at bitIndex
   */
  private int bitMask(int bitIndex) {
    // Bit 7 gives 0x80, which becomes -128 as a byte; isMissing still works because both sides of
    // its comparison sign-extend the same way.
    return 1 << bitIndex;
  }

  /**
   * @see net.rim.protocol.mdplayer.packets.Packet#readFromStream(InputStream)
   */
  @Override
  public void readFromStream(InputStream inputStream) throws IOException {
    // Reads exactly 16 bytes; fewer on the stream throws EOFException.
    DataInputStream dataInputStream = new DataInputStream(inputStream);
    int length = resendBitmap.length;
    dataInputStream.readFully(resendBitmap, 0, length);
  }

  /**
   * @see net.rim.protocol.mdplayer.packets.Packet#writeToStream(OutputStream)
   */
  @Override
  public void writeToStream(OutputStream dataOutputStream) throws IOException {
    super.writeToStream(dataOutputStream);
    // The bitmap follows the control header unchanged, in the byte order readFromStream expects.
    dataOutputStream.write(resendBitmap);
  }
}
