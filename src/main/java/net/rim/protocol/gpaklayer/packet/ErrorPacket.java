/*
 * Typed packet with code 7 that carries an error's raw payload; readPacket builds it when the top
 * three header bits are all set, and dispatching it sends nothing to any target.
 */
package net.rim.protocol.gpaklayer.packet;

import java.io.DataInputStream;
import java.io.IOException;

import net.rim.protocol.gpaklayer.streams.PacketDispatchTarget;
import net.rim.protocol.gpaklayer.streams.StreamPairOne;
import net.rim.protocol.gpaklayer.streams.StreamPairTwo;
import net.rim.protocol.gpaklayer.logging.ProtocolConstants2;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ErrorPacket extends TypedPacket {
   //******************************************************************
   // Construction
   //******************************************************************

   public ErrorPacket() {
      super();
   }

   public ErrorPacket(DataInputStream input) throws IOException {
      // Reads only the payload; the header fields are left for the caller to set.
      super(input);
   }

   //******************************************************************
   // Public Methods
   //******************************************************************

   @Override
   public void appendLogAttributes(PaneLogAttribute attributes) {
      // Matches the data packet's log entry field for field except for the TYPE value.
      attributes.appendInt(ProtocolConstants2.VERSION_KEY, getVersion());
      attributes.appendPair(ProtocolConstants2.typeLabel, "ERROR");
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
      // Error packets are not forwarded to either stream
      if (dispatchTarget instanceof StreamPairTwo) {
         return;
      }
      if (dispatchTarget instanceof StreamPairOne) {
         return;
      }
   }

   //******************************************************************
   // Protected Methods
   //******************************************************************

   @Override
   protected byte getTypeCode() {
      // TypedPacket shifts this into bits 5-7, so 7 << 5 sets all three as 0xE0, and the registry
      // maps 7 back to this class.
      return (7);
   }
}
