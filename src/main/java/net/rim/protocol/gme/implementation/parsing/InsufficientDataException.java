/*
 * A GmeException subtype that passes its class name, method name and message unchanged.
 */
package net.rim.protocol.gme.implementation.parsing;

public class InsufficientDataException extends GmeException {
  public InsufficientDataException(String className, String functionName, String message) {
    super(className, functionName, message);
  }
}
