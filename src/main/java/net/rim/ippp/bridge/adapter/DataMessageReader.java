/*
 * Converts each GmeDatagram written to it into an SmppPacket built from the IV bytes. It sets the
 * address from the source bytes and the message id from the flags, then writes the packet to the
 * pipe.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.PipedOutput;
import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.gme.GmeDatagram;
import net.rim.ippp.a.b.g.ap.pdu.SmppPacket;

public class DataMessageReader extends ServiceOutputFilter {
   public DataMessageReader() throws Throwable {
   }

   @Override
   public void write(Object message) throws IOException {
      GmeDatagram datagram = (GmeDatagram)message;
      PipedOutput pipe = this.getPipe();
      SmppPacket packet = new SmppPacket(datagram.getIvBytes());
      packet.setAddress(new String(datagram.getSourceBytes()));
      packet.setMessageId(datagram.getFlags());
      pipe.write(packet);
   }
}
