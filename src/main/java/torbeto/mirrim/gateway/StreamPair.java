/*
 * Holds two ServiceToServiceFilterOutputStream references, one named input and one named output,
 * each with its own getter and setter. Both start null and are independent, so setting one leaves
 * the other unchanged.
 */
package torbeto.mirrim.gateway;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class StreamPair extends ProxyDefaults {
   private ServiceToServiceFilterOutputStream outputStream;
   /**
    * Typed as a filter output stream like the other field, so setInputStream takes output streams
    * as well.
    */
   private ServiceToServiceFilterOutputStream inputStream;

   public StreamPair() {
   }

   public ServiceToServiceFilterOutputStream getInputStream() {
      ServiceToServiceFilterOutputStream result;
      try {
         result = this.inputStream;
      } catch (IllegalArgumentException e) {
    throw e;
      } catch (NullPointerException e) {
    throw e;
      }

      return result;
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

   public void setInputStream(ServiceToServiceFilterOutputStream stream) {
      try {
         this.inputStream = stream;
      } catch (NullPointerException e) {
    throw e;
      } catch (IndexOutOfBoundsException e) {
    throw e;
      }
   }

   public void setOutputStream(ServiceToServiceFilterOutputStream stream) {
      try {
         this.outputStream = stream;
      } catch (NullPointerException e) {
    throw e;
      } catch (IndexOutOfBoundsException e) {
    throw e;
      }
   }
}
