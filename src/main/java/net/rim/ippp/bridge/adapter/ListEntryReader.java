/*
 * Reads a Payload from the pipe and turns it into a UdpMessage, using the payload's tag as the
 * destination and its data as the payload, then clears the Payload.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.udp.Payload;
import net.rim.ippp.udp.message.UdpMessage;

public class ListEntryReader extends ServiceInputFilter {
   private Payload entry;

   public ListEntryReader() throws Throwable {
   }

   @Override
   public Object read() throws IOException {
      this.entry = (Payload)this.getPipe().read();
      // The data array is passed both to the constructor and to setPayload, and both happen before
      // clear() runs.
      UdpMessage udpMessage = new UdpMessage(this.entry.getData());
      udpMessage.setDestination(this.entry.getTag());
      byte[] data = this.entry.getData();
      udpMessage.setPayload(data);
      this.entry.clear();
      this.entry = null;
      return udpMessage;
   }
}
