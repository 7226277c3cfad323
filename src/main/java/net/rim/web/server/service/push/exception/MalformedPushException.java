/*
 * ServiceException with no detail; the one constructor passes a null message, the String cast
 * deciding which superclass constructor runs.
 */
package net.rim.web.server.service.push.exception;

import net.rim.shared.service.ServiceException;

/**
 * The push request is malformed (status 3001).
 */
public class MalformedPushException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public MalformedPushException() {
        super((String) null);
    }
}
