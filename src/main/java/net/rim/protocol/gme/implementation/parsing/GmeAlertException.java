/*
 * A GmeException subtype carrying only class name, method name and message, with no extra context.
 */
package net.rim.protocol.gme.implementation.parsing;

public class GmeAlertException extends GmeException {
   public GmeAlertException(String className, String methodName, String message) {
      super(className, methodName, message);
   }
}
