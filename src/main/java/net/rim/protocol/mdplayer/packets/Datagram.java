package net.rim.protocol.mdplayer.packets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.rim.protocol.mdplayer.MdpState;
import net.rim.protocol.mdplayer.exceptions.MdpException;
import net.rim.protocol.mdplayer.logging.LogKeys;
import net.rim.protocol.mdplayer.logging.ProtocolLog;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * This class provides an interface to the protocol user in order to take a sequence of bytes and split them into packets. The packets
 * carry ordering information, so a reconstruction of the data is possible.
 * 
 */
public class Datagram {

  /** The reference id of this Datagram **/
  private byte datagramId;

  private boolean datagramAck;

  private int declaredLength;

  /** The default timeout for a datagram **/
  private long defaultTimeOut;

  /** The destination address for the packets **/
  private byte[] destinationAddress;

  /** A flag to determine whether a Datagram is complete or not **/
  private boolean complete;

  /** A flag to determine whether a Datagram has timed out **/
  private boolean expired;

  /** The current timeout of this Datagram **/
  private long timeOut;

  /** The last index of data read in **/
  private byte lastIndex;

  /** The data that this Datagram is to contain formatted as a HashMap of Packets indexed by sequence number **/
  private HashMap packets;

  private boolean packetAck;

  /** The parent of this Datagram **/
  private Datagram parent;

  /** The routing point of this Datagram **/
  private short routingPoint;

  private short sessionId;

  /** The source address of this Datagram **/
  private byte[] sourceAddress;

  /**
   * Constructor
   * 
   * @param datagramId
   *          An identifier read in from the FirstPacket comprising the Datagram
   */
  public Datagram(byte datagramId) {
    // The default 60000 stays when the property is missing or not an integer;
    // Integer.parseInt(null) throws NumberFormatException, which is caught and logged.
    setDatagramId(datagramId);

    defaultTimeOut = 60000;
    try {
      defaultTimeOut = Integer.parseInt(MdpState.getService().getProperties().getProperty("MDP.datagram.timeout"));
    } catch (Throwable t) {
      ProtocolLog.logStackTraceOfThrowable(t);
    }

    resetTimeOut();
  }

  /**
   * Wrapping the array lets available() report exactly how many bytes remain to split.
   */
  public Datagram(int declaredLength, byte datagramId, short sessionId, short routingPoint, byte[] data) throws MdpException {
    this(declaredLength, datagramId, sessionId, routingPoint, new ByteArrayInputStream(data));
  }

  /**
   * Creates a Datagram by splitting the data waiting on the stream into packets
   */
  public Datagram(int declaredLength, byte datagramId, short sessionId, short routingPoint, InputStream dataStream) throws MdpException {
    // Packet acks default to off and datagram acks to on; any failure while reading the properties
    // falls back to these defaults. Boolean.valueOf gives true only for "true", ignoring case.
    this(datagramId);

    setDeclaredLength(declaredLength);
    boolean bPacketAck = false;
    boolean bDatagramAck = true;

    try {
      String value = MdpState.getService().getProperties().getProperty("MDP.packet.ack", "false");
      bPacketAck = Boolean.valueOf(value).booleanValue();
    } catch (Throwable t) {
      bPacketAck = false;
    }
    setPacketAck(bPacketAck);

    try {
      String value = MdpState.getService().getProperties().getProperty("MDP.datagram.ack", "true");
      bDatagramAck = Boolean.valueOf(value).booleanValue();
    } catch (Throwable t) {
      bDatagramAck = true;
    }
    setDatagramAck(bDatagramAck);

    // Session id and routing point must be set before readFromStream, which copies them into the
    // first packet. Addresses are still unset here; getPacketList copies them into the packets
    // later.
    setSessionId(sessionId);
    setRoutingPoint(routingPoint);

    readFromStream(dataStream);
  }

  /**
   * Marks the packet with the given sequence number as acknowledged.
   * 
   * @param sequenceNumber
   */
  public void acknowledgePacket(byte sequenceNumber) {
    // Keys are Byte values, so an equal Byte finds the packet; an unknown sequence number is
    // ignored.
    Addressable packet = (Addressable) getPackets().get(new Byte(sequenceNumber));
    if (packet != null) {
      packet.setDropped(true);
    }
  }

  /**
   * Adds a received packet to this Datagram; a FirstDataPacket also supplies the settings of the Datagram
   * 
   * @throws MdpException
   */
  public void addPacket(FlaggedPacket flaggedPacket) throws MdpException {
    // Each packet overwrites the datagram id and resets the timeout; a repeated sequence number
    // replaces the earlier packet. Any failure is rethrown as MdpException holding only its text.
    try {
      if (getPackets() == null) {
        setPackets(new HashMap());
      }
      setDatagramId(flaggedPacket.getReferenceId());

      // Only a FirstDataPacket sets the last index and fills key 0, which readPacket never gives a
      // subsequent packet, so isComplete stays false until it arrives.
      if (flaggedPacket instanceof FirstDataPacket) {
        FirstDataPacket firstData = (FirstDataPacket) flaggedPacket;
        setDatagramAck(firstData.isAckRequested());
        setSessionId(firstData.getSessionId());
        setRoutingPoint(firstData.getRoutingPoint());
        setLastIndex(firstData.getLastSequenceNumber());
        getPackets().put(new Byte(firstData.getSequenceNumber()), flaggedPacket);
      } else if (flaggedPacket instanceof SubsequentDataPacket) {
        SubsequentDataPacket subsequentData = (SubsequentDataPacket) flaggedPacket;
        getPackets().put(new Byte(subsequentData.getSequenceNumber()), flaggedPacket);
      }
      resetTimeOut();
    } catch (Throwable t) {
      throw new MdpException(t.toString());
    }
  }

  /**
   * Writes out the attributes of this Datagram to the PaneLogAttribute passed to it
   * 
   * @param log
   *          A PaneLogAttribute used for recording attributes
   */
  public void appendLogAttributes(PaneLogAttribute log) {
    log.appendPair(LogKeys.typeKey, "Datagram");
    log.appendInt(LogKeys.referenceIdKey, getDatagramId());
  }

  /**
   * Creates a set of packets given a set of bytes presented to it
   * 
   * @param data
   *          An array of bytes to be split into packets
   * @return a hashmap of packets indexed by sequence number
   */
  private HashMap parsePacketBytes(byte[] data) {
    return parsePackets(new ByteArrayInputStream(data));
  }

  /**
   * Creates a set of packets given a set of bytes waiting on the stream
   * 
   * @param inputStream
   *          A stream containing waiting bytes to be split into packets
   * @return a hashmap of packets indexed by sequence number
   */
  private HashMap parsePackets(InputStream inputStream) {
    // The first packet takes its share of the stream, then each further read makes a subsequent
    // packet numbered 1 to 127; bytes left after 127 stay on the stream.
    try {
      HashMap packets = new HashMap();
      FirstDataPacket firstPacket = new FirstDataPacket();

      // Record the parent Datagram of the first packet
      firstPacket.setRoutingEntry(this);

      firstPacket.setVersion((byte) 0);
      firstPacket.setReferenceId(getDatagramId());
      firstPacket.setMoreFlag(false);
      firstPacket.setAckRequired(isPacketAck());
      firstPacket.setAckRequested(isDatagramAck());
      firstPacket.setSessionId(getSessionId());
      firstPacket.setRoutingPoint(getRoutingPoint());
      firstPacket.readFrom(inputStream);

      // setup the source and destination addresses here
      firstPacket.setSourceAddress(getSourceAddress());
      firstPacket.setDestinationAddress(getDestinationAddress());

      packets.put(new Byte(firstPacket.getSequenceNumber()), firstPacket);

      FlaggedPacket packet = null;
      int i = 1;
      // For each remaining byte read in, create a SubsequentDataPacket
      while ((inputStream.available() > 0) && (i <= 127)) {
        SubsequentDataPacket subsequentPacket = new SubsequentDataPacket();

        // Record the parent Datagram of the subsequent packet
        subsequentPacket.setRoutingEntry(this);

        subsequentPacket.setReferenceId(getDatagramId());
        subsequentPacket.setSequenceNumber((byte) i);
        subsequentPacket.setAckRequired(isPacketAck());
        subsequentPacket.readFrom(inputStream);

        // Setup the source and destination addresses here
        subsequentPacket.setSourceAddress(getSourceAddress());
        subsequentPacket.setDestinationAddress(getDestinationAddress());

        packets.put(new Byte(subsequentPacket.getSequenceNumber()), subsequentPacket);
        i++;
      }

      // Counter incremented after the last read in packet so must be deducted
      i--;

      // E.g. a first packet and three subsequent ones leave i at 4 after the loop, so the last
      // index is 3 over keys 0 to 3.
      setLastIndex((byte) i);
      Iterator it = null;
      for (it = packets.keySet().iterator(); it.hasNext();) {
        packet = (FlaggedPacket) packets.get(it.next());
        // Every packet carries the last index so the receiver can check completeness.
        packet.setLastSequenceNumber((byte) i);
      }
      setComplete(true);
      return packets;
    } catch (java.io.IOException e) {
      // An IOException returns null, which readFromStream stores as the packet map.
      return null;
    }
  }

  public int getDeclaredLength() {
    return declaredLength;
  }

  public byte[] getDestinationAddress() {
    return destinationAddress;
  }

  public short getRoutingPoint() {
    return routingPoint;
  }

  public byte getLastIndex() {
    return lastIndex;
  }

  public Datagram getParent() {
    return parent;
  }

  public boolean hasPacketAck() {
    return packetAck;
  }

  /**
   * Returns a reference to the subordinate Packets contained within the Datagram.
   * 
   * @return packets The packets comprising this Datagram
   */
  public HashMap getPackets() {
    return packets;
  }

  /**
   * Creates a byte array out of the read in packets to form a Datagram
   * 
   * @return the payloads of all packets
   */
  public byte[] getBytes() {
    // Concatenates payloads in sequence order; an incomplete datagram gives an empty array, and a
    // payload that fails to write is logged and skipped.
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    ArrayList packets = getPacketList();

    if (packets != null) {
      for (Iterator i = packets.iterator(); i.hasNext();) {
        try {
          outputStream.write(((FlaggedPacket) i.next()).getPayload());
        } catch (Throwable t) {
          ProtocolLog.logStackTraceOfThrowable(t);
        }
      }
    }
    return outputStream.toByteArray();
  }

  public byte getDatagramId() {
    return datagramId;
  }

  public byte[] getSourceAddress() {
    return sourceAddress;
  }

  public short getSessionId() {
    return sessionId;
  }

  public long getTimeOut() {
    return timeOut;
  }

  public boolean isExpired() {
    return expired;
  }

  public boolean isDatagramAck() {
    return datagramAck;
  }

  /**
   * If the number of packets present in the packet list is equal to the last index field plus 1 then return true.
   * 
   * @return whether all packets are present
   */
  public boolean isComplete() {
    // Masked so the last index reads as unsigned. Requires exactly last + 1 entries with keys 0 to
    // last, e.g. last 3 needs keys 0, 1, 2 and 3.
    int last = getLastIndex() & 0xFF;
    HashMap received = getPackets();
    complete = (received.size() == last + 1);
    for (int i = 0; complete && i <= last; i++) {
      complete = received.containsKey(new Byte((byte) i));
    }
    return complete;
  }

  public boolean isPacketAck() {
    return packetAck;
  }

  /**
   * @return the packets ordered by sequence number, or null if the Datagram is not complete
   */
  public ArrayList getPacketList() {
    // Each call copies the datagram's addresses into every packet, overwriting what the packets
    // held. Returns null while incomplete.
    if (this.isComplete()) {
      ArrayList packetList = new ArrayList();
      Packet packet = null;
      byte lastIndex = getLastIndex();
      for (int i = 0; i <= lastIndex; i++) {
        packet = (Packet) getPackets().get(new Byte((byte) i));
        packet.setSourceAddress(getSourceAddress());
        packet.setDestinationAddress(getDestinationAddress());
        packetList.add(packet);
      }
      return packetList;
    }
    return null;
  }

  /**
   * Splits the data waiting on the stream into the packets of this Datagram
   * 
   * @param input
   */
  public void readFromStream(InputStream input) {
    HashMap packetList = parsePackets(input);
    setPackets(packetList);
  }

  /**
   * Resets the timeout to the default timeout
   */
  public void resetTimeOut() {
    setTimeOut(defaultTimeOut);
  }

  public void setExpired(boolean expired) {
    this.expired = expired;
  }

  public void setDatagramAck(boolean b) {
    this.datagramAck = b;
  }

  private void setComplete(boolean complete) {
    this.complete = complete;
  }

  public void setDeclaredLength(int declaredLength) {
    this.declaredLength = declaredLength;
  }

  /**
   * @param destinationAddress
   *          the destination to set
   */
  public void setDestinationAddress(byte[] destinationAddress) {
    this.destinationAddress = destinationAddress;
  }

  public void setRoutingPoint(short routingPoint) {
    this.routingPoint = routingPoint;
  }

  public void setLastIndex(byte lastIndex) {
    this.lastIndex = lastIndex;
  }

  public void setParent(Datagram parent) {
    this.parent = parent;
  }

  void setPacketAck(boolean packetAck) {
    this.packetAck = packetAck;
  }

  /**
   * Sets the packets of this Datagram and updates the last index
   * 
   * @param packets
   *          A HashMap of packets indexed by sequence number
   */
  private void setPackets(HashMap packets) {
    this.packets = packets;
    if (this.packets != null) {
      // An empty map gives (byte) -1, which isComplete reads as last index 255.
      setLastIndex((byte) (this.packets.size() - 1));
    }
  }

  /**
   * @param referenceId
   *          The referenceId to set
   */
  public void setDatagramId(byte referenceId) {
    this.datagramId = referenceId;
  }

  /**
   * @param sourceAddress
   *          The sourceAddress to set
   */
  public void setSourceAddress(byte[] sourceAddress) {
    this.sourceAddress = sourceAddress;
  }

  public void setSessionId(short sourcePort) {
    this.sessionId = sourcePort;
  }

  /**
   * @param timeOut
   *          The timeout for the Datagram itself
   */
  public void setTimeOut(long timeOut) {
    this.timeOut = timeOut;
  }

  /**
   * Writes out the packet payloads to the stream
   * 
   * @param output
   * @throws IOException
   */
  public void writeToStream(OutputStream output) throws IOException {
    // Writes payloads only, without packet headers; an incomplete datagram throws instead of
    // writing partial data.
    if (isComplete()) {
      for (int i = 0, maxIndex = getLastIndex(); i <= maxIndex; i++) {
        output.write(((FlaggedPacket) getPackets().get(new Byte((byte) i))).getPayload());
      }
    } else {
      throw new IOException(ProtocolLog.getResource("MDP_DATAGRAM_NOT_COMPLETE"));
    }
  }
}
