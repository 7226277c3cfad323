/*
 * Serializes each TransportPacket written to it and writes the bytes to the pipe inside a new
 * Payload, setting only its data. The sessionOut field is null again once the write returns.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.server.core.protocol.transport.packet.TransportPacket;
import net.rim.ippp.udp.Payload;

public class SessionRequestWriter extends ServiceOutputFilter {
   private Payload sessionOut;

   public SessionRequestWriter() throws Throwable {
   }

   @Override
   public void write(Object message) throws IOException {
      TransportPacket packet = (TransportPacket)message;
      this.sessionOut = new Payload();
      byte[] packetBytes = packet.toBytes();
      this.sessionOut.setData(packetBytes);
      this.getPipe().write(this.sessionOut);
      this.sessionOut = null;
   }
}
