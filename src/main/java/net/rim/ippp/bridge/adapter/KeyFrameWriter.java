/*
 * Converts each TransportPacket written to it into a RawPacket and writes it to the pipe. The
 * origin and target addresses, widened to four bytes, become the body and trailer, and the data of
 * the packet body becomes the header.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.session2.RawPacket;
import net.rim.ippp.server.core.protocol.transport.packet.TransportPacket;

public class KeyFrameWriter extends ServiceOutputFilter {
   private RawPacket keyFrame;

   public KeyFrameWriter() throws Throwable {
   }

   @Override
   public void write(Object message) throws IOException {
      this.keyFrame = new RawPacket();
      TransportPacket packet = (TransportPacket)message;
      byte[] source = packet.getOrigin().getBytes();
      // the 3-byte address is widened to 4 bytes with a leading zero
      byte[] widened = new byte[4];

      // Only bytes 0 to 2 of the origin are copied, so the origin must hold at least three bytes
      // or this throws ArrayIndexOutOfBoundsException. For example, {1,2,3} becomes {0,1,2,3}, and
      // any bytes after the third are dropped.
      for(int i = 0; i < 3; ++i) {
         widened[i + 1] = source[i];
      }

      this.keyFrame.setBody(widened);
      source = packet.getTarget().getBytes();
      widened = new byte[4];

      // The target is widened the same way into a fresh array, so the body and trailer never share
      // one.
      for(int i = 0; i < 3; ++i) {
         widened[i + 1] = source[i];
      }

      this.keyFrame.setTrailer(widened);
      source = packet.getBody().getData();
      this.keyFrame.setHeader(source);
      this.getPipe().write(this.keyFrame);
      this.keyFrame = null;
   }
}
