/*
 * Holds one ServiceToServiceFilterOutputStream reference with a getter and a setter.
 */
package torbeto.mirrim.gateway;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class OutputStreamHolder extends Placeholder2 {
   /**
    * Null until setOutputStream is called; the getter returns exactly what was last set, null
    * included, and no value is checked.
    */
   private ServiceToServiceFilterOutputStream outputStream;

   public OutputStreamHolder() {
   }

   public ServiceToServiceFilterOutputStream getOutputStream() {
      ServiceToServiceFilterOutputStream result;
      try {
         result = this.outputStream;
      } catch (IllegalArgumentException e) {
    throw e;
      } catch (NullPointerException e) {
    throw e;
      }

      return result;
   }

   public void setOutputStream(ServiceToServiceFilterOutputStream outputStream) {
      try {
         this.outputStream = outputStream;
      } catch (NullPointerException e) {
    throw e;
      } catch (IndexOutOfBoundsException e) {
    throw e;
      }
   }
}
