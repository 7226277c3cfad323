/*
 * Abstract base of the three packet kinds and the codec between packets and byte streams.
 * readPacket reads the common header in this order: origin and target addresses, a flags byte, a
 * type byte and an extras block. It then picks a subclass by the type byte, lets that subclass
 * read its own payload, and copies the header fields in. Each subclass's writeTo emits the same
 * order, so fromBytes can decode what toBytes produced. The label is not part of the encoded form.
 */
package net.rim.ippp.transport.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.ippp.transport.message.Message;
import net.rim.ippp.core.base.services.transport.codec.fields.address.PacketAddress;
import net.rim.ippp.a.b.g.at.n.aH.bo.ByteBlock2;
import net.rim.ippp.core.base.services.transport.codec.fields.raw.RawBytes;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public abstract class Packet {

   private PacketAddress origin;
   private PacketAddress target;
   private byte flags;
   private byte type;
   private ByteBlock2 extras;
   private String label;

   public abstract void fillLogAttributes(PaneLogAttribute paneLogAttribute);

   /**
    * Returns the full encoded packet, header included, as written by the subclass writeTo.
    */
   public byte[] toBytes() throws IOException {
      ByteArrayOutputStream output = new ByteArrayOutputStream();

      writeTo(output);
      try {
         return output.toByteArray();
      } finally {
         output.close();
      }
   }

   public static Packet fromBytes(byte[] buffer) throws IOException {
      return readPacket(new ByteArrayInputStream(buffer));
   }

   public static Packet readPacket(InputStream in) throws IOException {

      // Common header first; the type byte selects the payload reader.
      PacketAddress origin = new PacketAddress(in);
      PacketAddress target = new PacketAddress(in);
      // At end of stream read() gives -1: flags then becomes (byte)0xFF without error, while a
      // type of -1 reaches the default case.
      byte flags = (byte)in.read();
      byte type = (byte)in.read();
      ByteBlock2 extras = new ByteBlock2(in);
      Packet packet = null;
      // For example, type byte 4 yields an HpDataPacket, which next reads its subtype and body; 3
      // or any unlisted value throws before any payload is read.
      switch (type) {
         case 1:
            packet = new TextPacket();
            break;
         case 2:
            packet = new DataPacket();
            break;
         case 4:
            packet = new HpDataPacket();
            break;
         default:
            throw new IOException("Unknown packet type " + type);
      }

      // The stream is now positioned at the payload, so readFrom must consume only that; the
      // header values read above are attached afterwards.
      packet.readFrom(in);
      packet.setOrigin(origin);
      packet.setTarget(target);
      packet.setFlags(flags);
      packet.setType(type);
      packet.setExtras(extras);
      return packet;
   }

   public abstract void dispatch(Message message);

   public PacketAddress getTarget() {
      return target;
   }

   public String getLabel() {
      return label;
   }

   public byte getFlags() {
      return flags;
   }

   public ByteBlock2 getExtras() {
      return extras;
   }

   public byte getType() throws IOException {
      return type;
   }

   public abstract RawBytes getBody();

   public PacketAddress getOrigin() {
      return origin;
   }

   public abstract void readFrom(InputStream in) throws IOException;

   public void setTarget(PacketAddress address) {
      target = address;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public void setFlags(byte flags) {
      this.flags = flags;
   }

   public void setExtras(ByteBlock2 extras) {
      this.extras = extras;
   }

   public void setType(byte b) {
      this.type = b;
   }

   public void setOrigin(PacketAddress address) {
      this.origin = address;
   }

   /**
    * Depends on the subclass fillLogAttributes, which dereferences origin and target, so a packet
    * without addresses throws here.
    */
   @Override
   public String toString() {
      PaneLogAttribute attribute = new PaneLogAttribute();
      fillLogAttributes(attribute);
      return attribute.toString();
   }

   public abstract void writeTo(OutputStream out) throws IOException;
}
