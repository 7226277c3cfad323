/*
 * Packet kind flagged by bit 4 of the type byte, carrying a raw payload between two addresses.
 * Like the data packet, it reads only its payload from a stream and relies on Packet.readPacket to
 * set version, addresses and flags, while writing emits the full header first. Its dispatch does
 * nothing for any target.
 */
package net.rim.protocol.gpaklayer.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import net.rim.protocol.gpaklayer.streams.PacketDispatchTarget;
import net.rim.protocol.gpaklayer.logging.ProtocolConstants2;
import net.rim.protocol.gpaklayer.raw.RawPayload;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class GcmPacket extends Packet {
   private RawPayload payload;
   private Vector entries = new Vector();

   //******************************************************************
   // Construction
   //******************************************************************

   public GcmPacket() {
      super();
      this.payload = new RawPayload();
   }

   public GcmPacket(DataInputStream input) throws IOException {
      this();
      // The stream must be positioned at the payload, since no header bytes are consumed here.
      this.readFromStream(input);
   }

   //******************************************************************
   // Public Methods
   //******************************************************************

   @Override
   public void appendLogAttributes(PaneLogAttribute attributes) {
      // Requires source, destination and payload to be set; SIZE counts the payload's serialised
      // bytes.
      attributes.appendInt(ProtocolConstants2.VERSION_KEY, getVersion());
      attributes.appendPair(ProtocolConstants2.typeLabel, "GCM");
      attributes.appendPair(ProtocolConstants2.SOURCE_KEY,
            getSource().toString());
      attributes.appendPair(ProtocolConstants2.DESTINATION_KEY,
            getDestination().toString());
      attributes.appendInt(ProtocolConstants2.SIZE_KEY, getPayload()
            .toByteArray().length);
   }

   /**
    * @see Packet#dispatch(PacketDispatchTarget)
    */
   @Override
   public void dispatch(PacketDispatchTarget dispatchTarget) {

   }

   /**
    * @see Packet#getPayload()
    */
   @Override
   public RawPayload getPayload() {
      return (this.payload);
   }

   //******************************************************************
   // Protected Methods
   //******************************************************************

   @Override
   protected byte getType() throws IOException {
      // 0x10 puts 2 into bits 3-4, which readPacket maps to this class; variable-length addresses
      // plus a mark give 1 | 4 | 0x10 = 0x15.
      return (byte) (super.getType() | 0x10);
   }

   //******************************************************************
   // Reading & Writing
   //******************************************************************

   /**
    * @see Packet#readFromStream(DataInputStream)
    */
   @Override
   public void readFromStream(DataInputStream inStream)
         throws IOException {
      this.payload.readFromStream(inStream);
   }

   /**
    * @see Packet#writeToStream(DataOutputStream)
    */
   @Override
   public void writeToStream(DataOutputStream outStream)
         throws IOException {

      // Field order must match readPacket: version, type, source, destination, extra when flagged,
      // then payload.
      outStream.write(getVersion());
      outStream.write(getType());

      getSource().writeToStream(outStream);
      getDestination().writeToStream(outStream);
      // hasExtra reads the flag, not the field, so a packet flagged with extra must also hold one.
      if (hasExtra()) {
         getExtra().writeToStream(outStream);
      }

      this.payload.writeToStream(outStream);
   }
}
