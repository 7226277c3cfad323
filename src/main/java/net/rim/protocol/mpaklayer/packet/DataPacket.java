/*
 * Represents a packet whose type code is 2 and whose payload is an opaque byte body. Packet.read
 * parses the shared header and then calls readFromStream for the body only. writeToStream emits
 * the header and body together, and accept hands the packet to a stream chosen by the handler's
 * type.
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

public class DataPacket extends Packet {
  private PacketBytes body = new PacketBytes();

  public DataPacket() {
  }

  /**
   * The array must hold only the body; the header fields stay unset until the setters are called,
   * as Packet.read does.
   */
  public DataPacket(byte[] bytes) throws IOException {
    this();
    readFromStream(new ByteArrayInputStream(bytes));
  }

  public DataPacket(InputStream in) throws IOException {
    this();
    readFromStream(in);
  }

  public void appendLogAttributes(PaneLogAttribute attribute) {
    attribute.appendPair(LogConstants.typeKey, "DATA");
    attribute.appendPair(LogConstants.SOURCE_KEY, getSender().toString());
    attribute.appendPair(LogConstants.DESTINATION_KEY, getReceiver().toString());
    // SIZE is the actual body length, not the length value carried in the header.
    attribute.appendInt(LogConstants.SIZE_KEY, getBody().toByteArray().length);
  }

  public void accept(PacketHandler handler) {
    try
    {
      // The forward stream wins when the handler is a ServiceStreamPair, a handler of neither type
      // gets nothing, and any failure is logged rather than thrown.
      if ((handler instanceof ServiceStreamPair)) {
        ((ServiceStreamPair)handler).getForwardStream().writePacket(this);
        return;
      }

      if ((handler instanceof ServiceStreamPairReversed)) {
        ((ServiceStreamPairReversed)handler).getReverseStream().writePacket(this);
      }
    }
    catch (Throwable e) {
      Logger2.logStackTraceOfThrowable(e);
    }
  }

  public PacketBytes getBody() {
    return this.body;
  }

  public void readFromStream(InputStream in) throws IOException {
    this.body.readFromStream(in);
  }

  public void writeToStream(OutputStream out) throws IOException {
    // Sender, receiver and length are written as stored and are not derived from the body, so they
    // must be set before writing.
    getSender().writeToStream(out);
    getReceiver().writeToStream(out);
    out.write(getPriority());
    // data packets always write type 2 as their flags
    out.write(2);
    getLength().writeToStream(out);
    this.body.writeToStream(out);
  }
}
