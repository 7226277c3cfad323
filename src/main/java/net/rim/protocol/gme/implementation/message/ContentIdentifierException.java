/*
 * GmeException subtype that passes the class name, method name and message to GmeException
 * unchanged.
 */
package net.rim.protocol.gme.implementation.message;

/**
 * Thrown while a message is read when the content identifier attribute is not where the format
 * puts it.
 */
public class ContentIdentifierException extends GmeException
{
    public ContentIdentifierException( String className, String methodName, String message )
    {
        super( className, methodName, message );
    }
}
