/*
 * Converts SmppPackets into GmeDatagrams with type 32 and this service's name, and writes them to
 * the pipe; any message that is not an SmppPacket is dropped without error.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.gme.GmeDatagram;
import net.rim.ippp.a.b.g.ap.pdu.PendingPacket;
import net.rim.ippp.a.b.g.ap.pdu.SmppPacket;

public class DataMessageWriter extends ServiceOutputFilter {
   public DataMessageWriter() throws Throwable {
   }

   @Override
   public void write(Object message) throws IOException {
      if (message instanceof SmppPacket) {
         SmppPacket packet = (SmppPacket)message;
         GmeDatagram datagram = null;
         // pending packets are forwarded without a body
         boolean pending = packet instanceof PendingPacket;
         // toBytes is skipped for a PendingPacket, which gets null as the datagram's last argument
         // instead.
         datagram = new GmeDatagram(32, new byte[0], packet.getAddress().getBytes(), false, packet.getMessageId(), this.getServiceName().getBytes(), pending ? null : packet.toBytes());
         this.getPipe().write(datagram);
      }

   }
}
