/*
 * Filter output stream that copies a MessageBase's footer, header and body into a new packet
 * object, then writes that packet to the piped output stream.
 */
package torbeto.mirrim.gateway;

import java.io.IOException;

import net.rim.protocol.gpaklayer.xxyv;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class GpakOutputStream extends ServiceToServiceFilterOutputStream {
   /**
    * Set only while writePacket runs; a successful write resets it to null, but a write that
    * throws leaves it set.
    */
   private xxyv currentPacket;

   public GpakOutputStream() throws Throwable {
      super();
   }

   public void writePacket(Object object) throws IOException {
      try {
         try {
            MessageBase message = (MessageBase)object;
            this.currentPacket = new xxyv();
            byte[] footer = message.getFooter();
            this.currentPacket.zzvW(footer);
            this.currentPacket.wzvW(message.getHeader());
            this.currentPacket.WzvW(message.getBody());
            this.getServiceToServicePipedOutputStream().writeObject(this.currentPacket);
            this.currentPacket = null;
         } catch (NullPointerException e) {
            throw e;
         } catch (IndexOutOfBoundsException e) {
            throw e;
         }
      } catch (IllegalArgumentException e) {
         throw e;
      }
   }
}
