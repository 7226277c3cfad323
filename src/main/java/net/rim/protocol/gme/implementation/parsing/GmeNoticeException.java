package net.rim.protocol.gme.implementation.parsing;

/**
 * A GmeException subtype with only class name, method name and message; it adds no fields.
 */
public class GmeNoticeException extends GmeException {
   public GmeNoticeException(String className, String methodName, String message) {
      super(className, methodName, message);
   }
}
