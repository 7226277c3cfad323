/*
 * ServiceException with a fixed message from the PUSH_SERVICE_UNAVAILABLE resource; PushException
 * maps it to papCode "4001".
 */
package net.rim.web.server.service.push.exception;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceException;

public class PushServiceUnavailableException extends ServiceException
{
    public PushServiceUnavailableException()
    {
        super(SharedLogger.getResource("PUSH_SERVICE_UNAVAILABLE"));
    }
}
