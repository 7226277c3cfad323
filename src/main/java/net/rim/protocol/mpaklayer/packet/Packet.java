/*
 * Defines the common packet header (two three-byte addresses, a priority byte, a type byte and a
 * 24-bit length) and parses it. read takes the header, picks a subclass from the type byte, lets
 * that subclass consume the body and then copies the header values into it. Subclasses supply body
 * parsing, serialization, logging text and dispatch to a handler.
 */
package net.rim.protocol.mpaklayer.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.mpaklayer.address.ThreeByteId;
import net.rim.protocol.mpaklayer.packet.fields.numeric.Uint24;
import net.rim.protocol.mpaklayer.payload.PacketBytes;
import net.rim.protocol.mpaklayer.streams.PacketHandler;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public abstract class Packet {
  private ThreeByteId sender;

  private ThreeByteId receiver;

  private byte priority;

  private byte flags;

  private Uint24 length;

  private String label;

  public Packet() {
  }

  public abstract void appendLogAttributes(PaneLogAttribute attribute);

  /**
   * Serializes through the subclass's writeToStream, so the result includes the header and fails
   * if the header fields were never set.
   */
  public byte[] asByteArray() throws IOException {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    writeToStream(buffer);
    try {
      return buffer.toByteArray();
    } finally {
      buffer.close();
    }
  }

  /**
   * Unlike the subclass byte-array constructors, the input here must start with the full header.
   */
  public static Packet fromBytes(byte[] bytes) throws IOException
  {
    return read(new ByteArrayInputStream(bytes));
  }

  public static Packet read(InputStream src) throws IOException {
    // Header: sender, receiver, priority, flags (packet type), length; the body follows
    ThreeByteId sender = new ThreeByteId(src);
    ThreeByteId receiver = new ThreeByteId(src);
    byte priority = (byte) src.read();
    byte flags = (byte) src.read();
    Uint24 length = new Uint24(src);

    Packet packet = null;

    // Type 1 gives a TextPacket, 2 a DataPacket and 4 an HpDataPacket. Type 3 and any other value
    // leave packet null and are rejected below; for example, a type byte of 5 yields "Unsupported
    // packet type: 5".
    switch (flags) {
    case 1:
      packet = new TextPacket();
      break;
    case 2:
      packet = new DataPacket();
      break;
    case 3:
      packet = null;
      break;
    case 4:
      packet = new HpDataPacket();
    }

    if (packet == null) {
      throw new IOException("Unsupported packet type: " + flags);
    }

    // The body is read before the header setters run; the stream is already positioned past the
    // header at this point.
    packet.readFromStream(src);
    packet.setSender(sender);
    packet.setReceiver(receiver);
    packet.setPriority(priority);
    packet.setFlags(flags);
    packet.setLength(length);

    return packet;
  }

  public abstract void accept(PacketHandler handler);

  public ThreeByteId getReceiver()
  {
    return this.receiver;
  }

  public String getLabel() {
    return this.label;
  }

  protected byte getPriority() {
    return this.priority;
  }

  public Uint24 getLength() {
    return this.length;
  }

  protected byte getFlags() {
    return this.flags;
  }

  public abstract PacketBytes getBody();

  public ThreeByteId getSender() {
    return this.sender;
  }

  public abstract void readFromStream(InputStream in)
      throws IOException;

  public void setReceiver(ThreeByteId receiver) {
    this.receiver = receiver;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  protected void setPriority(byte priority) {
    this.priority = priority;
  }

  public void setLength(Uint24 length) {
    this.length = length;
  }

  protected void setFlags(byte flags) {
    this.flags = flags;
  }

  public void setSender(ThreeByteId sender) {
    this.sender = sender;
  }

  /**
   * The text comes from the subclass's appendLogAttributes, which for the data packets
   * dereferences sender and receiver.
   */
  public String toString() {
    PaneLogAttribute attribute = new PaneLogAttribute();
    appendLogAttributes(attribute);
    return attribute.toString();
  }

  public abstract void writeToStream(OutputStream out)
      throws IOException;
}
