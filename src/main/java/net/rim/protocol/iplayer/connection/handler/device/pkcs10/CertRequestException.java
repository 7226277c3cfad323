/*
 * Exception that carries a numeric code next to its message, with UNKNOWN (-1) used when only a
 * message is given.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

public class CertRequestException extends Exception {
   public static final int UNKNOWN = -1;
   int code;

   public CertRequestException(int code) {
      this(code, "");
   }

   public CertRequestException(String message) {
      this(-1, message);
   }

   public CertRequestException(int code, String message) {
      super(message);
      this.code = code;
   }

   public int getCode() {
      return this.code;
   }
}
