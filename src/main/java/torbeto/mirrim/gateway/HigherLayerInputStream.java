/*
 * Input filter stream whose readPacket always returns null, so it never delivers a packet.
 */
package torbeto.mirrim.gateway;

import java.io.IOException;

import net.rim.service.ServiceToServiceFilterInputStream;

public class HigherLayerInputStream extends ServiceToServiceFilterInputStream {
   public HigherLayerInputStream() throws Throwable {
      super();
   }

   public Object readPacket() throws IOException {
      try {
         // Nothing is read from the underlying stream.
         return null;
      } catch (IllegalArgumentException e) {
    throw e;
      } catch (NullPointerException e) {
    throw e;
      }
   }
}
