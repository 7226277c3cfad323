/*
 * Service exception that only wraps the given message.
 */
package net.rim.web.server.service.push;

import net.rim.shared.service.ServiceException;

public class PushRequestException extends ServiceException
{
    public PushRequestException(final String message)
    {
        super(message);
    }
}
