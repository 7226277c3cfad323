/*
 * ServiceException whose no-argument form reads its message from the INVALID_PUSH_ID resource;
 * PushException maps it to papCode "2004".
 */
package net.rim.web.server.service.push.exception;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceException;

public class InvalidPushIdException extends ServiceException
{
    public InvalidPushIdException()
    {
        this(SharedLogger.getResource("INVALID_PUSH_ID"));
    }
    
    public InvalidPushIdException(String errorMessage)
    {
        super(errorMessage);
    }
}
