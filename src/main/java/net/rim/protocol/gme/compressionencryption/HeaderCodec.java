/*
 * A HeaderTransform that ignores the key and treats the header as a fixed four bytes: one method
 * strips them and the other reserves them as zeros.
 */
package net.rim.protocol.gme.compressionencryption;

public class HeaderCodec implements HeaderTransform {
   public byte[] removeHeader(byte[] key, byte[] data) {
      // Input shorter than four bytes gives a negative size and a NegativeArraySizeException.
      byte[] result = new byte[data.length - 4];
      System.arraycopy(data, 4, result, 0, result.length);
      return result;
   }

   // Prepends four zero bytes reserved for the header.
   public byte[] addHeader(byte[] key, byte[] data) {
      byte[] result = new byte[data.length + 4];
      System.arraycopy(data, 0, result, 4, data.length);
      return result;
   }

   public String getVersion() {
      return "0.0.0.0";
   }
}
