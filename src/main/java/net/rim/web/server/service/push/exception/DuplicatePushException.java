/*
 * Detail-free ServiceException: the sole constructor gives the superclass a null message, cast to
 * String so the String constructor is the one called.
 */
package net.rim.web.server.service.push.exception;

import net.rim.shared.service.ServiceException;

/**
 * No push with the requested push id (and destination) is known (status 2004).
 */
public class DuplicatePushException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public DuplicatePushException() {
        super((String) null);
    }
}
