package net.rim.web.server.service.push;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceException;

/**
 * Exception thrown when a push cancelation can't be performed.
 */
public class CancellationNotPossibleException extends ServiceException
{
    /**
     * The default message comes from SharedLogger under CANCELLATION_NOT_POSSIBLE; the other
     * constructor takes specific text.
     */
    public CancellationNotPossibleException()
    {
        this(SharedLogger.getResource("CANCELLATION_NOT_POSSIBLE"));
    }

    public CancellationNotPossibleException(final String msg)
    {
        super(msg);
    }
}
