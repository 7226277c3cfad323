package net.rim.web.server.service.push.exception;

/**
 * The destinations of a request do not match those of the push it names (status 2003).
 */
public class DestinationMismatchException extends Exception {

    private static final long serialVersionUID = 1L;
}
