/*
 * ServiceException with a fixed message from the PUSHSERVICE_NOT_SUPPORTED resource; PushException
 * maps it to papCode "3001".
 */
package net.rim.web.server.service.push.exception;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceException;

public class NotSupportedException extends ServiceException
{
    public NotSupportedException()
    {
        super(SharedLogger.getResource("PUSHSERVICE_NOT_SUPPORTED"));
    }
}
