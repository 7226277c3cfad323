/*
 * Service exception whose no-argument form delegates to the message constructor with an empty
 * string.
 */
package net.rim.web.server.service.push;

import net.rim.shared.service.ServiceException;

public class PushDefaultException extends ServiceException
{
    public PushDefaultException()
    {
        this("");
    }

    public PushDefaultException(String message)
    {
        super(message);
    }
}
