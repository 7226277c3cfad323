/*
 * Base of the packet hierarchy, holding the header common to all kinds and parsing whole packets.
 * readPacket reads a version byte and a flag byte, then the two addresses, an optional extra field
 * and finally the subclass's payload; the flag byte chooses address encoding, extra, mark and
 * packet kind. Subclasses rebuild the same flag byte through the getType chain when writing, so
 * reading and writing must keep the same field order.
 */
package net.rim.protocol.gpaklayer.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.protocol.gpaklayer.streams.PacketDispatchTarget;
import net.rim.protocol.gpaklayer.logging.ProtocolLogger;
import net.rim.protocol.gpaklayer.sized.IntegerPayload;
import net.rim.protocol.gpaklayer.sized.PrefixedPayload;
import net.rim.protocol.gpaklayer.sized.SizedPayload;
import net.rim.protocol.gpaklayer.base.BytesPayload;
import net.rim.protocol.gpaklayer.base.Payload;
import net.rim.protocol.gpaklayer.raw.RawPayload;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public abstract class Packet {
   private int version;
   private SizedPayload source;
   private SizedPayload destination;
   private Payload extra;
   private boolean extraPresent;
   private boolean marked;
   private String label;

   //******************************************************************
   // Static Factory Methods
   //******************************************************************

   public abstract void appendLogAttributes(
         PaneLogAttribute attributes);

   /**
    * Serialises through the subclass's writeToStream into memory; flush pushes out any buffered
    * bytes before the array is taken.
    */
   public byte[] asByteArray() throws IOException {

      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(outputStream);
      writeToStream(output);
      output.flush();
      return (outputStream.toByteArray());
   }

   /**
    * Expects a complete packet starting at the version byte.
    */
   public static Packet fromBytes(byte[] bytes) throws IOException {
      ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
      return (Packet.readPacket(new DataInputStream(stream)));
   }

   public static Packet readPacket(DataInputStream stream)
         throws IOException {

      SizedPayload source = null;
      SizedPayload destination = null;
      Payload extra = null;

      Packet packet = null;

      // Each read returns one byte as 0-255, or -1 at the end of the stream.
      int version = stream.read();
      int field = stream.read();
      // Bit 0 picks the encoding for both addresses: set means PrefixedPayload, clear means
      // IntegerPayload.
      switch ((field & 1)) {
         case 1:
            source = new PrefixedPayload();
            destination = new PrefixedPayload();
         break;
         case 0:
         default:
            source = new IntegerPayload();
            destination = new IntegerPayload();
      }
      source.readFromStream(stream);
      destination.readFromStream(stream);

      // Example: flag byte 0x0D sets bits 0, 2 and 3, giving prefixed addresses, marked, no extra,
      // and kind 1, a DataPacket.
      boolean marked = ((field & 4) >> 2) != 0;

      // Bit 1 says whether an extra BytesPayload follows the destination.
      switch ((field & 2) >> 1) {
         case 1:

            extra = new BytesPayload();
            extra.readFromStream(stream);

         break;
         case 0:
         default:
      }

      // The top three bits select a typed packet; otherwise bits 3-4
      // select the packet kind.
      if ((field & 0xe0) > 0) {

         // A nonzero top-three-bit value is the typed code; 0xE0 gives 7, an ErrorPacket.
         field = (field & 0xe0) >> 5;
         packet = TypedPacket.forType((byte) field);

      } else {
         // Kinds 0 and 3 in bits 3-4 are rejected with an IOException.
         switch ((field & 0x18) >> 3) {
            case 1:
               packet = new DataPacket();
            break;

            case 2:
               packet = new GcmPacket();
            break;

            default:
               throw new IOException("Unknown packet type " + ((field & 0x18) >> 3));
         }
      }

      // forType returns null for an unregistered code or a failed instantiation.
      if (packet == null) {
         throw new IOException("Unknown packet type in header");
      }
      // The payload is read before the header setters run, so a subclass's readFromStream must not
      // rely on the version, addresses or flags.
      packet.readFromStream(stream);
      packet.setVersion(version);
      packet.setSource(source);
      packet.setDestination(destination);
      packet.setMarked(marked);
      packet.setExtraPresent(!(extra == null));
      packet.setExtra(extra);

      return (packet);
   }

   //******************************************************************
   // Public Methods
   //******************************************************************

   public abstract void dispatch(PacketDispatchTarget target);

   public SizedPayload getDestination() {
      return (this.destination);
   }

   public String getLabel() {
      return (this.label);
   }

   public Payload getExtra() {
      return (this.extra);
   }

   public abstract RawPayload getPayload();

   public SizedPayload getSource() {
      return (this.source);
   }

   //******************************************************************
   // Protected Methods
   //******************************************************************

   protected byte getType() throws IOException {
      // Builds bits 0-2 of the flag byte, and subclasses OR in their kind bits. Source and
      // destination must both be set and use the same address encoding, or an IOException is
      // thrown.
      byte type = 0x00;

      if (getSource().isVariableLength() != getDestination()
            .isVariableLength()) {
         throw new IOException(" "
               + ProtocolLogger
                     .getResource("SOURCE_DESTINATION_MISMATCH")
               + " ");
      }
      if (getSource().isVariableLength()) {
         type = (byte) (type | 1);
      } else {
         type = (byte) (type | 0x00);
      }
      // hasExtra reads extraPresent, which readPacket keeps in step with extra; other callers that
      // set one must set the other.
      if (hasExtra()) {
         type = (byte) (type | 2);
      }
      if (isMarked()) {
         type = (byte) (type | 4);
      }
      return (type);
   }

   public int getVersion() {
      return (this.version);
   }

   public boolean hasExtra() {
      return (extraPresent);
   }

   public boolean isMarked() {
      return (marked);
   }

   //******************************************************************
   // Reading & Writing
   //******************************************************************

   public abstract void readFromStream(DataInputStream stream)
         throws IOException;

   public void setDestination(SizedPayload destination) {
      this.destination = destination;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public void setExtra(Payload extra) {
      this.extra = extra;
   }

   public void setExtraPresent(boolean isExtraPresent) {
      this.extraPresent = isExtraPresent;
   }

   public void setSource(SizedPayload source) {
      this.source = source;
   }

   public void setMarked(boolean marked) {
      this.marked = marked;
   }

   public void setVersion(int version) {
      this.version = version;
   }

   public abstract void writeToStream(DataOutputStream stream)
         throws IOException;
}
