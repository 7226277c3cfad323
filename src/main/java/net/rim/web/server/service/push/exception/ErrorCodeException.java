package net.rim.web.server.service.push.exception;

import net.rim.shared.service.ServiceException2;

/**
 * ErrorCodeException carries a push status code as its message.
 */
public class ErrorCodeException extends ServiceException2
{
    public ErrorCodeException(String message)
    {
        super(message);
    }
    
    /**
     * Returns the message unchanged; PushException reads this text as the status code itself.
     */
    public String getErrorMessage()
    {
        return getMessage();
    }
}
