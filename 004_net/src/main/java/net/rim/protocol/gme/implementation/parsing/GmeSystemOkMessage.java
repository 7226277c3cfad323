/*
 * A message with type code 11 and no payload. Parsing reads nothing, execute does nothing, and
 * writeTo adds only the type byte after whatever the superclass writes.
 */
package net.rim.protocol.gme.implementation.parsing;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GmeSystemOkMessage extends GmeMessage {
   protected void parseMessageDependantData(DataInputStream stream) throws GmeDeliveryException, IOException {
   }

   public void execute() {
   }

   public String toString() {
      StringBuffer buffer = new StringBuffer();
      buffer.append("System Ok Message");
      return buffer.toString();
   }

   public void writeTo(OutputStream stream) throws IOException {
      super.writeTo(stream);
      // This literal 11 must match the messageType set in the constructor; change both together.
      stream.write(11);
   }

   public GmeSystemOkMessage() {
      super.messageType = 11;
   }
}
