/*
 * ServiceException raised without detail: the no-argument constructor hands over a null message,
 * cast to String so the message overload of ServiceException is chosen.
 */
package net.rim.web.server.service.push.exception;

import net.rim.shared.service.ServiceException;

/**
 * The destinations of a request do not match those of the push it names (status 2003).
 */
public class DestinationMismatchException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public DestinationMismatchException() {
        super((String) null);
    }
}
