/*
 * Converts each GmeDatagram written to it into a PusherPacket, with the source bytes as text for
 * the pin and the IV bytes as the data, then writes it to the pipe.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.gme.GmeDatagram;
import net.rim.ippp.servicebook2.PusherPacket;

public class TextPayloadWriter extends ServiceOutputFilter {
   public PusherPacket textPayload;

   public TextPayloadWriter() throws Throwable {
   }

   @Override
   public void write(Object message) throws IOException {
      // The field is nulled after each completed write, so every call that follows a completed
      // write creates a new PusherPacket.
      if (this.textPayload == null) {
         this.textPayload = new PusherPacket();
      }

      GmeDatagram datagram = (GmeDatagram)message;
      this.textPayload.setPin(new String(datagram.getSourceBytes()));
      this.textPayload.setData(datagram.getIvBytes());
      this.getPipe().write(this.textPayload);
      this.textPayload = null;
   }
}
