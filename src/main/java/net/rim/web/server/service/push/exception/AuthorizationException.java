/*
 * Carries the given message as a ServiceException; as a PushException cause it yields papCode
 * "2001" and keeps the default state "rejected".
 */
package net.rim.web.server.service.push.exception;

import net.rim.shared.service.ServiceException;

/**
 * Thrown when the push is not authorized.
 */
public class AuthorizationException extends ServiceException
{
    /**
     * The exception constructor.
     * 
     * @param str
     *            The exception message.
     */
    public AuthorizationException(String str)
    {
        super(str);
    }
}
