/*
 * A GmeException subtype with only class name, method name and message; it adds no state.
 */
package net.rim.protocol.gme.implementation.parsing;

public class GmeStatusException extends GmeException {
   public GmeStatusException(String className, String methodName, String message) {
      super(className, methodName, message);
   }
}
