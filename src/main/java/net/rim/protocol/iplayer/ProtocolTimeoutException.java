package net.rim.protocol.iplayer;

import java.io.IOException;

/**
 *         IOException signalling that a timeout expired.
 */
public class ProtocolTimeoutException extends IOException
{
    /**
     * Construct with a custom message
     * @param message the detail message
     */
    public ProtocolTimeoutException(String message)
    {
        super(message);
    }
    
    /**
     * Returns the fixed text "timeout", whatever detail message was given at construction.
     */
    public String describeTimeout()
    {
        return "timeout";
    }
}
