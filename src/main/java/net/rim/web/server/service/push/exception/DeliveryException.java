/*
 * Marker ServiceException with no detail; the cast to String makes the call pick the message
 * constructor of ServiceException and pass null.
 */
package net.rim.web.server.service.push.exception;

import net.rim.shared.service.ServiceException;

/**
 * The message could not be delivered (status 3007).
 */
public class DeliveryException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public DeliveryException() {
        super((String) null);
    }
}
