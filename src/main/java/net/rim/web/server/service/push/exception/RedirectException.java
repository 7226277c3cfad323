/*
 * ServiceException whose message doubles as its papCode, which PushException copies; a message of
 * "3000" also marks the push "undeliverable".
 */
package net.rim.web.server.service.push.exception;

import net.rim.shared.service.ServiceException;

public class RedirectException extends ServiceException
{
    public RedirectException(String message)
    {
        super(message);
    }
    
    public String getPapCode()
    {
        return getMessage();
    }
    
}
