/*
 * Reads a RawPacket from the pipe and parses its header into an MdpPacket. It then sets the frame
 * body as the payload and the frame trailer as the trailer, and clears the frame.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.session2.RawPacket;
import net.rim.ippp.server.core.protocol.mdp.packet.MdpPacket;

public class ResponseFrameReader extends ServiceInputFilter {
   private RawPacket frame;

   public ResponseFrameReader() throws Throwable {
   }

   @Override
   public Object read() throws IOException {
      this.frame = (RawPacket)this.getPipe().read();
      MdpPacket packet = MdpPacket.parse(this.frame.getHeader());
      packet.setPayload(this.frame.getBody());
      packet.setTrailer(this.frame.getTrailer());
      // All three parts are taken from the frame before clear() runs.
      this.frame.clear();
      this.frame = null;
      return packet;
   }
}
