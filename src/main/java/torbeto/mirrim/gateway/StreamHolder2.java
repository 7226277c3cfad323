/*
 * Holds one filter output stream reference, null until setStream assigns it. getStream returns
 * whatever was last set, and neither method checks the value.
 */
package torbeto.mirrim.gateway;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class StreamHolder2 extends ProtocolPlaceholder {
   private ServiceToServiceFilterOutputStream stream;

   public StreamHolder2() {
   }

   public ServiceToServiceFilterOutputStream getStream() {
      ServiceToServiceFilterOutputStream result;
      try {
         result = this.stream;
      } catch (IllegalArgumentException e) {
    throw e;
      } catch (NullPointerException e) {
    throw e;
      }

      return result;
   }

   public void setStream(ServiceToServiceFilterOutputStream stream) {
      try {
         this.stream = stream;
      } catch (NullPointerException e) {
    throw e;
      } catch (IndexOutOfBoundsException e) {
    throw e;
      }
   }
}
