/*
 * Service exception taking a message; the no-argument form passes an empty string.
 */
package net.rim.web.server.service.push;

import net.rim.shared.service.ServiceException;

public class PushGenericException extends ServiceException
{
    public PushGenericException()
    {
        this("");
    }

    public PushGenericException(String msg)
    {
        super(msg);
    }
}
