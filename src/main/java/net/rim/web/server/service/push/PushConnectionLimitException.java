/*
 * Service exception with a fixed message, the text SharedLogger.getResource returns for
 * PUSH_CONNECTION_LIMIT_EXCEEDED.
 */
package net.rim.web.server.service.push;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceException;

public class PushConnectionLimitException extends ServiceException
{
    public PushConnectionLimitException()
    {
        super(SharedLogger.getResource("PUSH_CONNECTION_LIMIT_EXCEEDED"));
    }
}
