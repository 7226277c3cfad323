package net.rim.protocol.gme.implementation.message;

/**
 * Thrown while a message is read when its version number is not the one this implementation
 * speaks.
 */
public class VersionMismatchException extends GmeException
{
    public VersionMismatchException( String className, String methodName, String message )
    {
        super( className, methodName, message );
    }
}
