/*
 * ServiceException whose no-argument form reads its message from the CANCELLATION_NOT_POSSIBLE
 * resource; PushException maps it to papCode "2008".
 */
package net.rim.web.server.service.push.exception;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceException;

public class CancellationNotPossibleException extends ServiceException
{
    public CancellationNotPossibleException()
    {
        this(SharedLogger.getResource("CANCELLATION_NOT_POSSIBLE"));
    }
    
    public CancellationNotPossibleException(String errorMessage)
    {
        super(errorMessage);
    }
}
