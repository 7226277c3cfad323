/*
 * ByteArrayOutputStream subclass that can adopt a caller's array and hands back its internal
 * buffer directly.
 */
package torbeto.mirrim.gateway;

import java.io.ByteArrayOutputStream;

public class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
   public ExposedByteArrayOutputStream() {
   }

   public ExposedByteArrayOutputStream(int size) {
      super(size);
   }

   /**
    * Uses the given array itself as the buffer, treating its first count bytes as already written.
    */
   public ExposedByteArrayOutputStream(byte[] buffer, int count) {
      this.buf = buffer;
      this.count = count;
   }

   public byte[] getBuffer() {
      byte[] result;
      try {
         result = this.buf;
      } catch (IllegalArgumentException e) {
    throw e;
      } catch (NullPointerException e) {
    throw e;
      }

      return result;
   }
}
