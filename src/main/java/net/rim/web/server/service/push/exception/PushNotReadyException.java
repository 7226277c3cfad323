/*
 * ServiceException raised without detail: the only constructor passes null, cast to String to pick
 * the message overload, so callers learn the cause from the type alone.
 */
package net.rim.web.server.service.push.exception;

import net.rim.shared.service.ServiceException;

/**
 * Thrown when a push cannot be accepted now (the push queue is full or the service is not
 * ready); the pusher may try again later.
 */
public class PushNotReadyException extends ServiceException {

    public PushNotReadyException() {
        super((String) null);
    }
}
