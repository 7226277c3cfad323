/*
 * An IOException for connection timeouts, with a default message of TIMEOUT.
 */
package net.rim.protocol.im.connection.exception;

import java.io.IOException;

// Thrown when a connection times out
public class TimeoutException extends IOException
{
    
    public TimeoutException()
    {
        super("TIMEOUT");
    }
    
    public TimeoutException(String s)
    {
        super(s);
    }

}
