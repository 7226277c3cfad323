package net.rim.protocol.iplayer;

import java.io.IOException;

/**
 * This is an exception that should be thrown when a timeout occurs.
 */
public class TimeoutException extends IOException
{
    /**
     * Extends IOException, so callers that catch IOException also catch timeouts.
     */
    public TimeoutException( String msg )
    {
        super(msg);
    }
}
