/*
 * IOException subtype with only a no-argument constructor, so it carries no message.
 */
package torbeto.mirrim.gateway;

import java.io.IOException;

public class TransportIOException extends IOException {
   public TransportIOException() {
   }
}
