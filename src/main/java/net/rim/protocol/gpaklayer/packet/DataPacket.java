/*
 * Packet kind that carries a raw payload between two addresses and hands itself to a stream's
 * writePacket when dispatched. Construction from bytes or a stream reads only the payload;
 * Packet.readPacket parses the header first and then fills in version, addresses and flags through
 * setters. Serialising writes the full header ahead of the payload so readPacket can parse it
 * back.
 */
package net.rim.protocol.gpaklayer.packet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.protocol.gpaklayer.streams.PacketDispatchTarget;
import net.rim.protocol.gpaklayer.streams.StreamPairOne;
import net.rim.protocol.gpaklayer.streams.StreamPairTwo;
import net.rim.protocol.gpaklayer.logging.ProtocolConstants2;
import net.rim.protocol.gpaklayer.logging.ProtocolLogger;
import net.rim.protocol.gpaklayer.raw.RawPayload;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class DataPacket extends Packet {
   protected RawPayload payload;

   //******************************************************************
   // Construction
   //******************************************************************

   public DataPacket() {
      super();
      this.payload = new RawPayload();
   }

   /**
    * The bytes must start at the payload, not at the version byte; a whole packet goes through
    * Packet.fromBytes instead.
    */
   public DataPacket(byte[] bytes) throws IOException {
      this();
      readFromStream(new DataInputStream(new ByteArrayInputStream(
            bytes)));
   }

   public DataPacket(DataInputStream input) throws IOException {
      this();
      readFromStream(input);
   }

   //******************************************************************
   // Public Methods
   //******************************************************************

   @Override
   public void appendLogAttributes(PaneLogAttribute attributes) {
      // Source, destination and payload must already be set; SIZE is the payload's serialised
      // length.
      attributes.appendInt(ProtocolConstants2.VERSION_KEY, getVersion());
      attributes.appendPair(ProtocolConstants2.typeLabel, "DATA");
      attributes.appendPair(ProtocolConstants2.SOURCE_KEY,
            getSource().toString());
      attributes.appendPair(ProtocolConstants2.DESTINATION_KEY,
            getDestination().toString());
      attributes.appendInt(ProtocolConstants2.SIZE_KEY, getPayload()
            .toByteArray().length);
   }

   @Override
   public void dispatch(PacketDispatchTarget target) {
      try {
         // StreamPairTwo is tested first, so a target implementing both interfaces gets the second
         // stream; any other target gets nothing, and failures are logged rather than thrown.
         if (target instanceof StreamPairTwo) {
            ((StreamPairTwo) target).getSecondStream().writePacket(
                  this);
         } else if (target instanceof StreamPairOne) {
            ((StreamPairOne) target).getFirstStream().writePacket(this);
         }
      } catch (Throwable x) {
         ProtocolLogger.logStackTraceOfThrowable(x);
      }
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
      // Bit 3 marks the data kind, so readPacket's (field & 0x18) >> 3 is 1; fixed-length
      // addresses with extra data give 2 | 8 = 0x0A.
      return (byte) (super.getType() | 8);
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

      // write keeps only the low eight bits, matching the single byte readPacket reads back;
      // getType throws if source and destination differ in address encoding.
      outStream.write(getVersion());
      outStream.write(getType());

      getSource().writeToStream(outStream);
      getDestination().writeToStream(outStream);
      if (hasExtra()) {
         getExtra().writeToStream(outStream);
      }

      this.payload.writeToStream(outStream);
   }
}
