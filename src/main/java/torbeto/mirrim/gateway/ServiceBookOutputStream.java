/*
 * Filter output stream that serializes a service book packet and wraps the bytes in a
 * GmeHigherLayerPacket. The wrapper is addressed to the packet's device identification string,
 * uses the packet id as its message type and this stream's source service id as its source.
 */
package torbeto.mirrim.gateway;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.protocol.gme.compressionencryption.yyvv;
import net.rim.protocol.servicebookpusher.packet.SBpacket;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.service.ServiceToServicePipedOutputStream;

public class ServiceBookOutputStream extends ServiceToServiceFilterOutputStream {
   public ServiceBookOutputStream() throws Throwable {
      super();
   }

   public void writePacket(Object object) throws IOException {
      try {
         try {
            ServiceToServicePipedOutputStream pipedOutputStream = this.getServiceToServicePipedOutputStream();
            SBpacket sbPacket = (SBpacket)object;
            byte[] data = sbPacket.asByteArray();
            // Called with the device identification bytes before the wrapper is built; its result
            // is not used.
            yyvv.zxXW(sbPacket.getDeviceIdentificationString().getBytes());
            pipedOutputStream.writeObject(new GmeHigherLayerPacket(0, new byte[0], sbPacket.getDeviceIdentificationString().getBytes(), false, sbPacket.getID().intValue(), this.getSourceServiceId().getBytes(), data));
         } catch (Throwable e) {
            throw new IOException(e.toString());
         }
      } catch (NullPointerException e) {
         throw e;
      } catch (IndexOutOfBoundsException e) {
         throw e;
      }
   }
}
