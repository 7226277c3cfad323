/*
 * A ServiceException with a fixed message saying SecurID authentication is required; it takes no
 * arguments.
 */
package net.rim.protocol.iplayer.exception;

import net.rim.service.exception.ServiceException;

public class SecurIDNotAuthenticatedException extends ServiceException
{
    public SecurIDNotAuthenticatedException()
    {
        super("SecurID authentication required");
    }

}
