/*
 * Exception with only the class name, method name and text of GmeException.
 */
package net.rim.protocol.gme.implementation.parsing;

public class GmeDecodeException extends GmeException
    {
    public GmeDecodeException(String className, String methodName, String message)
    {
        super(className, methodName, message);
    }
}
