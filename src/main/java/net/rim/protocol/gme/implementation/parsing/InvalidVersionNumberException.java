/*
 * Thrown by GmeMessage.create when the first byte of a message is not 32.
 */
package net.rim.protocol.gme.implementation.parsing;

public class InvalidVersionNumberException extends GmeException {
    public InvalidVersionNumberException(String className, String functionName, String message)
    {
        super(className, functionName, message);
    }
}
