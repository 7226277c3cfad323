package net.rim.protocol.mdplayer.packets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.mdplayer.context.Environment;
import net.rim.protocol.mdplayer.logging.ProtocolLog;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Base class from which all MDP packets derive. This class
 * implements default behaviour for creating MDP packets and 
 * declares the methods to be implemented in the derived classes.
 * 
 */
public abstract class Packet {

  private static int defaultWindow = 5;

  /** The packet length used when reading a payload **/
  private static int packetLength;

  /** The destination address associated with this packet **/
  private byte[] destinationAddress;

  /** The source address associated with this packet **/
  private byte[] sourceAddress;

  public abstract void appendLogAttributes(PaneLogAttribute log);

  /**
   * Builds the bytes in memory through writeToStream; the array is taken before the finally block
   * closes the buffer.
   */
  public byte[] serialize() throws IOException {
    ByteArrayOutputStream bs = new ByteArrayOutputStream();
    writeToStream(bs);
    try {
      return bs.toByteArray();
    } finally {
      bs.close();
    }
  }

  /**
   * Returns a reference to a packet subclass populated with the data from bytes
   * 
   * @param bytes
   *          An array of bytes representing a packet
   * @return The subclass of Packet that was created from the byte array
   */
  public synchronized static Packet fromBytes(byte[] bytes) throws IOException {
    // A ByteArrayInputStream reports its exact remaining count from available(), so the length
    // readPacket sees is the array length.
    return readPacket(new ByteArrayInputStream(bytes));
  }

  /**
   * Picks the packet type from the number of available bytes: one gives a ping or DatagramAck, two
   * a PacketAck or ControlPacketAck, more a control or data packet. Synchronized on the class, so
   * decodes never overlap.
   */
  public synchronized static Packet readPacket(InputStream input) throws IOException {
    DataInputStream dataInputStream = new DataInputStream(input);

    // The packet length
    int packetLength = 0;

    // the second byte of the header
    int seqNum = 0;

    Packet anUnknownPacket = null;

    // Read the first byte of the stream
    int currByte;
    // If available() reports 0, the blocking read comes first and the rest is counted after;
    // otherwise the count is taken first. Either way the header byte is included. The local
    // packetLength shadows the static one.
    if (dataInputStream.available() == 0) {
      currByte = dataInputStream.read();
      packetLength = dataInputStream.available() + 1;
    } else {
      packetLength = dataInputStream.available();
      currByte = dataInputStream.read();
    }

    if (currByte != -1) {
      switch (packetLength) {
      case 1: {
        // In a one-byte packet, zero in the low 7 bits means ping; any other value is the
        // reference id of the acknowledged datagram.
        if ((currByte & 0x7F) == 0) {
          // ping packet
          PingPacket ping = new PingPacket();
          // The msb dictates whether or not a ping is being requested
          ping.setPingRequested((currByte & 0x80) == 0x80);
          ping.readFromStream(dataInputStream);
          return ping;
        }
        // ignore the msb
        DatagramAck datagramAck = new DatagramAck();
        datagramAck.setReferenceId((byte) (currByte & 0x7F));
        datagramAck.readFromStream(dataInputStream);
        return datagramAck;
      }
      case 2: {
        seqNum = dataInputStream.read();

        // A second byte whose low 7 bits are 127 marks a control ack; anything else is the
        // acknowledged sequence number.
        if ((seqNum & 0x7F) != 127) {
          PacketAck packetAck = new PacketAck();
          packetAck.setReferenceId((byte) (currByte & 0x7F));
          packetAck.setSequenceNumber((byte) (seqNum & 0x7F)); // ignore the msb
          packetAck.setMoreFlag((currByte & 0x80) == 0x80);
          packetAck.readFromStream(dataInputStream);
          return packetAck;
        }
        ControlPacketAck controlPacketAck = new ControlPacketAck();
        controlPacketAck.setReferenceId((byte) (currByte & 0x7F));
        controlPacketAck.setMoreFlag((currByte & 0x80) == 0x80);
        controlPacketAck.readFromStream(dataInputStream);
        return controlPacketAck;
      }
      default: {
        seqNum = dataInputStream.read();

        // 127 in the sequence field marks a control packet; the third byte selects its type and
        // the msb of the second byte asks for an ack.
        if ((seqNum & 0x7F) == 127) {
          // We have a control packet.
          int currentType = dataInputStream.read();
          ControlPacket controlPacket = ControlPacket.createPacket((byte) currentType);
          controlPacket.setReferenceId((byte) (currByte & 0x7F));
          controlPacket.setResponseRequired((currByte & 0x80) == 0x80);
          controlPacket.setLastPacket((seqNum & 0x80) == 0x80);
          controlPacket.readFromStream(dataInputStream);
          return controlPacket;
        }

        if (packetLength < 3) {
          return anUnknownPacket;
        }

        // A nonzero sequence number means a subsequent data packet, whose third byte carries the
        // last sequence number.
        if ((seqNum & 0x7F) != 0) {
          // We have a subsequent DataPacket
          int lastSeqNum = dataInputStream.read();
          SubsequentDataPacket subsquentPacket = new SubsequentDataPacket();
          subsquentPacket.setReferenceId((byte) (currByte & 0x7F));
          subsquentPacket.setMoreFlag((currByte & 0x80) == 0x80);
          subsquentPacket.setSequenceNumber((byte) (seqNum & 0x7F));
          subsquentPacket.setLastSequenceNumber((byte) (lastSeqNum & 0x7F));
          subsquentPacket.setAckRequired(true);
          subsquentPacket.readFromStream(dataInputStream);
          return subsquentPacket;
        }
        // A first data packet needs 8 bytes: header, sequence, last sequence, flags and two shorts
        // (1+1+1+1+2+2). Shorter input returns null.
        if (packetLength < 8) {
          return anUnknownPacket;
        }
        FirstDataPacket firstPacket = new FirstDataPacket();
        byte lastSeqNum = (byte) (dataInputStream.readByte() & 0x7F);
        byte flags = dataInputStream.readByte();
        // Only the low two bits of the flags byte are kept as the version; the msb asks for a
        // DatagramAck.
        byte version = (byte) (flags & 0x03);
        boolean sequenced = ((flags & 0x80) == 0x80);
        // Both shorts are big-endian; the first becomes the session id and the second the
        // destination routing point.
        short sourceRoutingPoint = dataInputStream.readShort();
        short destinationRoutingPoint = dataInputStream.readShort();

        firstPacket.setReferenceId((byte) (currByte & 0x7F));
        firstPacket.setMoreFlag((currByte & 0x80) == 0x80);
        firstPacket.setSequenceNumber((byte) (seqNum & 0x7F));
        firstPacket.setAckRequired(true);
        firstPacket.setLastSequenceNumber(lastSeqNum);
        firstPacket.setVersion(version);
        firstPacket.setAckRequested(sequenced);
        firstPacket.setSessionId(sourceRoutingPoint);
        firstPacket.setRoutingPoint(destinationRoutingPoint);
        firstPacket.readFromStream(dataInputStream);
        return firstPacket;
      }
      }

    } else {
      // The end of the stream has been reached.
      throw new EOFException(ProtocolLog.getResource("STREAM_REACHED_END"));
    }
  }

  /**
   * Called from within the Dispatcher in order for the packet to handle itself logically
   * 
   * @param environment
   */
  public abstract void handle(Environment environment);

  /**
   * @return the destinationAddress
   */
  public byte[] getDestinationAddress() {
    return destinationAddress;
  }

  public abstract int getHeaderLength();

  /**
   * Shared by all packets and threads; FirstDataPacket.readFromStream sizes its payload from this
   * value.
   */
  public static int getPacketLength() {
    return packetLength;
  }

  /**
   * @return the total length of a packet
   */
  public abstract int getTotalLength();

  /**
   * @return the sourceAddress
   */
  public byte[] getSourceAddress() {
    return this.sourceAddress;
  }

  /**
   * Used to read byte data in from the underlying stream.
   * 
   * @param inputStream
   *          The stream to read from
   * @throws IOException
   */
  public abstract void readFromStream(InputStream inputStream) throws IOException;

  /**
   * @param destinationAddress
   *          the destinationAddress to set
   */
  public void setDestinationAddress(byte[] destinationAddress) {
    this.destinationAddress = destinationAddress;
  }

  public static void setPacketLength(int packetLength) {
    Packet.packetLength = packetLength;
  }

  /**
   * @param address
   *          The sourceAddress to set
   */
  public void setSourceAddress(byte[] address) {
    this.sourceAddress = address;
  }

  /**
   * Used to write out a byte array representing this packet via the passed OutputStream
   * 
   * @param aStream
   *          The stream to write to
   * @throws IOException
   */
  public abstract void writeToStream(OutputStream aStream) throws IOException;
}
