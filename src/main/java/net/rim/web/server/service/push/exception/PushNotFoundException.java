/*
 * Detail-free ServiceException whose sole constructor passes null, cast to String, to the
 * superclass as its message.
 */
package net.rim.web.server.service.push.exception;

import net.rim.shared.service.ServiceException;

/**
 * No pending push has the given push id.
 */
public class PushNotFoundException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public PushNotFoundException() {
        super((String) null);
    }
}
