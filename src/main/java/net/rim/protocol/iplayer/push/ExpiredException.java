/*
 * Timeout exception for a push that has expired, carrying only a message.
 */
package net.rim.protocol.iplayer.push;

import net.rim.protocol.iplayer.TimeoutException;

public class ExpiredException extends TimeoutException
{

    public ExpiredException(String message)
    {
        super(message);
    }

   

}
