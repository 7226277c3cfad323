/*
 * ServiceException without detail; its only constructor passes a null String message, the cast
 * choosing the message overload of ServiceException.
 */
package net.rim.web.server.service.push.exception;

import net.rim.shared.service.ServiceException;

/**
 * The same message was already received (status 2007).
 */
public class DuplicateMessageException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public DuplicateMessageException() {
        super((String) null);
    }
}
