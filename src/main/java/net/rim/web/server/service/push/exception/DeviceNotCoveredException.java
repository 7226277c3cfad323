/*
 * ServiceException with an optional message: the no-argument form passes a null message, cast to
 * String to choose that overload, while the other passes the caller's text.
 */
package net.rim.web.server.service.push.exception;

import net.rim.shared.service.ServiceException;

/**
 * A push names a destination that maps to no device served here (status 2002).
 */
public class DeviceNotCoveredException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public DeviceNotCoveredException() {
        super((String) null);
    }

    public DeviceNotCoveredException(String message) {
        super(message);
    }
}
