/*
 * Converts each SrpPacket written to it into a GmeEnvelope and writes the envelope to the pipe.
 * For some command types it copies element data into the envelope as key bytes.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.server.core.protocol.gme.GmeEnvelope;
import net.rim.protocol.srp.packet.SrpPacket;

public class CommandResponseWriter extends ServiceOutputFilter {
   private GmeEnvelope result;

   public CommandResponseWriter() throws Throwable {
   }

   @Override
   public void write(Object message) throws IOException {
      try {
         SrpPacket packet = (SrpPacket)message;
         this.result = new GmeEnvelope();
         // Types 5 and 8 take key bytes from element 2. Types 9 and 25 also copy the type, and
         // take element 1 only when the packet length is nonzero. Any other type gets only the
         // label.
         if (packet.getCommand().getType() == 5 || packet.getCommand().getType() == 8) {
            this.result.setKeyBytes(packet.getElement(2).getData());
         } else if (packet.getCommand().getType() == 9 || packet.getCommand().getType() == 25) {
            this.result.setType(packet.getCommand().getType());
            if (packet.getLength() != 0) {
               this.result.setKeyBytes(packet.getElement(1).getData());
            }
         }

         this.result.setLabel(packet.getTitle());
         this.getPipe().write(this.result);
         this.result = null;
      } catch (Throwable e) {
         throw new IOException(e.toString());
      }
   }
}
