/*
 * Converts each TransportPacket written to it into SessionKeys, with the serialized packet as the
 * first key and the target address bytes as the second key, then writes them to the pipe.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.session.SessionKeys;
import net.rim.ippp.server.core.protocol.transport.packet.TransportPacket;

public class SessionInfoWriter extends ServiceOutputFilter {
   private SessionKeys session;

   public SessionInfoWriter() throws Throwable {
   }

   @Override
   public void write(Object message) throws IOException {
      TransportPacket packet = (TransportPacket)message;
      this.session = new SessionKeys();
      this.session.setSecondKey(packet.getTarget().getBytes());
      byte[] packetBytes = packet.toBytes();
      this.session.setFirstKey(packetBytes);
      this.getPipe().write(this.session);
      // The field holds the keys only during a single write and is null between completed calls.
      this.session = null;
   }
}
