/*
 * Same shape as GmeDecodeException: passes class name, method name and text through unchanged.
 */
package net.rim.protocol.gme.implementation.parsing;

public class GmeEncodeException extends GmeException
    {
    public GmeEncodeException(String className, String methodName, String message)
    {
        super(className, methodName, message);
    }
}
