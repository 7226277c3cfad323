/*
 * Converts each GmeDatagram written to it into an ImLayerPacket and writes it to the pipe. The IV
 * bytes become the data, the flags the disconnect code, the source text the disconnect reason, and
 * the label the sender.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.gme.GmeDatagram;
import net.rim.ippp.im.ImLayerPacket;

public class TransportFrameWriter extends ServiceOutputFilter {
   public TransportFrameWriter() throws Throwable {
   }

   @Override
   public void write(Object message) throws IOException {
      GmeDatagram datagram = (GmeDatagram)message;
      ImLayerPacket packet = new ImLayerPacket();
      packet.setData(datagram.getIvBytes());
      String source = new String(datagram.getSourceBytes());
      packet.setDisconnectCode(datagram.getFlags());
      packet.setDisconnectReason(source);
      packet.setSender(datagram.getLabel());
      this.getPipe().write(packet);
   }
}
