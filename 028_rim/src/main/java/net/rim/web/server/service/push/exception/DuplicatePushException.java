package net.rim.web.server.service.push.exception;

/**
 * A push with the same push id is already pending (status 2004).
 */
public class DuplicatePushException extends Exception {

    private static final long serialVersionUID = 1L;
}
