/*
 * Converts each GmeDatagram written to it into a LowerLayerPacket and writes it to the pipe. The
 * flags become the channel, the source text the destination, the IV bytes the data, and the label
 * the origin.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.server.core.protocol.device.LowerLayerPacket;
import net.rim.ippp.gme.GmeDatagram;

public class TransportResponseWriter extends ServiceOutputFilter {
   public TransportResponseWriter() throws Throwable {
   }

   @Override
   public void write(Object message) throws IOException {
      LowerLayerPacket packet = new LowerLayerPacket();
      GmeDatagram datagram = (GmeDatagram)message;
      // The source bytes are decoded with the platform default charset.
      String source = new String(datagram.getSourceBytes());
      packet.setChannel(datagram.getFlags());
      packet.setDestination(source);
      byte[] data = datagram.getIvBytes();
      packet.setData(data);
      packet.setOrigin(datagram.getLabel());
      this.getPipe().write(packet);
   }
}
