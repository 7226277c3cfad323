/*
 * Converts each GmeMessage written to it into an SrpRequestData and writes it to the pipe. The
 * transaction id maps to the code, the destination to the label, the replay status to pending, and
 * the label to the description.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.gme.message.AckMessage;
import net.rim.ippp.server.core.protocol.gme.data.message.GmeMessage;
import net.rim.ippp.srp.session.SrpRequestData;

public class EventMessageWriter extends ServiceOutputFilter {
   public SrpRequestData message;

   public EventMessageWriter() throws Throwable {
   }

   @Override
   public void write(Object input) throws IOException {
      this.message = new SrpRequestData();
      GmeMessage gmeMessage = (GmeMessage)input;
      this.message.setCode(new Integer(gmeMessage.getTransactionId()));
      // The destination bytes are decoded with the platform default charset.
      this.message.setLabel(new String(gmeMessage.getDestination()));
      this.message.setPending(gmeMessage.isReplayed());
      this.message.setDescription(gmeMessage.getLabel());
      // acknowledgements carry no payload
      if (!(gmeMessage instanceof AckMessage)) {
         byte[] messageBytes = gmeMessage.toBytes();
         this.message.setPayload(messageBytes);
      }

      this.getPipe().write(this.message);
      this.message = null;
   }
}
