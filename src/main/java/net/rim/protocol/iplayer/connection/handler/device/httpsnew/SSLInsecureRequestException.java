package net.rim.protocol.iplayer.connection.handler.device.httpsnew;

/**
 * Exception thrown whenever the server certificate CA is not trusted by the user
 * and untrusted servers are not allowed.
 */
public class SSLInsecureRequestException extends Exception
{
    /** Exception constructor. */
    public SSLInsecureRequestException()
    {
       super();
    }
    
    /**
     * Exception constructor.
     * @param message to be passed during exception instantiation.
     */
    public SSLInsecureRequestException(String message)
    {
        // Exception stores the message and getMessage() returns it. The no-argument form leaves it
        // null.
        super(message);
    }
}
