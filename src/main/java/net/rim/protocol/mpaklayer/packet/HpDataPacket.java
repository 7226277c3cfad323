/*
 * Represents a packet with type code 4 whose body is preceded by a one-byte subtype. It splits the
 * work like the plain data packet: Packet.read consumes the header, readFromStream takes the
 * subtype and body, and writeToStream rebuilds the whole frame with the subtype placed between the
 * length field and the body.
 */
package net.rim.protocol.mpaklayer.packet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.mpaklayer.logging.LogConstants;
import net.rim.protocol.mpaklayer.logging.Logger2;
import net.rim.protocol.mpaklayer.payload.PacketBytes;
import net.rim.protocol.mpaklayer.streams.PacketHandler;
import net.rim.protocol.mpaklayer.streams.ServiceStreamPair;
import net.rim.protocol.mpaklayer.streams.ServiceStreamPairReversed;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class HpDataPacket extends Packet {
  private byte subType;
  private PacketBytes body = new PacketBytes();
  
  public HpDataPacket() {
  }
  
  /**
   * Expects the subtype byte followed by the body, with no header.
   */
  public HpDataPacket(byte[] bytes) throws IOException {
    this();
    readFromStream(new ByteArrayInputStream(bytes));
  }
  
  public HpDataPacket(InputStream in) throws IOException {
    this();
    readFromStream(in);
  }
  
  public void appendLogAttributes(PaneLogAttribute attribute) {
    attribute.appendPair(LogConstants.typeKey, "HPDATA");
    attribute.appendPair(LogConstants.SOURCE_KEY, getSender().toString());
    attribute.appendPair(LogConstants.DESTINATION_KEY, getReceiver().toString());
    // The reported size counts only the body, not the subtype byte.
    attribute.appendInt(LogConstants.SIZE_KEY, getBody().toByteArray().length);
  }
  
  public void accept(PacketHandler handler) {
    try
    {
      // Same dispatch as the data packet: the forward stream for a ServiceStreamPair, the reverse
      // stream for a ServiceStreamPairReversed, and failures logged and swallowed.
      if ((handler instanceof ServiceStreamPair)) {
        ((ServiceStreamPair) handler).getForwardStream().writePacket(this);
        return;
      }
      
      if ((handler instanceof ServiceStreamPairReversed)) {
        ((ServiceStreamPairReversed) handler).getReverseStream().writePacket(this);
      }
    }
    catch (Throwable e) {
      Logger2.logStackTraceOfThrowable(e);
    }
  }
  
  public byte getSubType() {
    return subType;
  }
  
  public PacketBytes getBody() {
    return body;
  }
  
  public void readFromStream(InputStream src) throws IOException {
    // The subtype must be read first because writeToStream emits it directly before the body;
    // swapping the order would misalign both fields.
    subType = ((byte) src.read());
    body.readFromStream(src);
  }
  
  public void setSubType(byte subType) {
    this.subType = subType;
  }
  
  public void writeToStream(OutputStream dst) throws IOException {
    getSender().writeToStream(dst);
    getReceiver().writeToStream(dst);
    dst.write(getPriority());
    // hp data packets always write type 4 as their flags
    dst.write(4);
    getLength().writeToStream(dst);
    dst.write(subType);
    body.writeToStream(dst);
  }
}
