/*
 * Filter output stream that wraps each HigherLayerMessage in a GmeHigherLayerPacket and writes
 * that packet to the piped output stream of the service chain.
 */
package torbeto.mirrim.gateway;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class GmeHigherLayerOutputStream extends ServiceToServiceFilterOutputStream {
   public GmeHigherLayerOutputStream() throws Throwable {
      super();
   }

   public void writePacket(Object object) throws IOException {
      try {
         try {
            // Any argument that is not a HigherLayerMessage raises ClassCastException here, and no
            // catch clause handles it.
            HigherLayerMessage message = (HigherLayerMessage)object;
            byte[] payload = message.getPayload();
            // Destination and source service id become bytes through getBytes with the platform
            // default charset.
            GmeHigherLayerPacket packet = new GmeHigherLayerPacket(0, new byte[0], message.getDestination().getBytes(), false, message.getMessageType(), this.getSourceServiceId().getBytes(), payload);
            this.getServiceToServicePipedOutputStream().writeObject(packet);
            Object cleared = null;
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
