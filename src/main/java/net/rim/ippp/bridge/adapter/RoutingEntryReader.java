/*
 * Converts SessionKeys read from the pipe into PacketData. The first key both constructs the
 * packet and is set as its payload, and the second key becomes its address, the layout
 * SessionInfoWriter produces.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.session.SessionKeys;
import net.rim.ippp.packets2.PacketData;

public class RoutingEntryReader extends ServiceInputFilter {
   private SessionKeys session;

   public RoutingEntryReader() throws Throwable {
   }

   @Override
   public Object read() throws IOException {
      this.session = (SessionKeys)this.getPipe().read();
      PacketData packet = new PacketData(this.session.getFirstKey());
      packet.setAddress(this.session.getSecondKey());
      packet.setPayload(this.session.getFirstKey());
      this.session.clear();
      this.session = null;
      return packet;
   }
}
