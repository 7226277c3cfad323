/*
 * Checked exception that must be built with a message, since its only constructor takes one and
 * passes it to Exception.
 */
package net.rim.web.server.service.push.exception;

/**
 * The pushing party may not push to the destination (status 2001).
 */
public class ForbiddenException extends Exception {

    private static final long serialVersionUID = 1L;

    public ForbiddenException(String message) {
        super(message);
    }
}
