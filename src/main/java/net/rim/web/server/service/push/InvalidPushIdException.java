/*
 * Service exception for an invalid push id; the no-argument form uses the text
 * SharedLogger.getResource returns for INVALID_PUSH_ID as its message.
 */
package net.rim.web.server.service.push;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceException;

public class InvalidPushIdException extends ServiceException
{
    public InvalidPushIdException()
    {
        this(SharedLogger.getResource("INVALID_PUSH_ID"));
    }

    public InvalidPushIdException(String s)
    {
        super(s);
    }
}
