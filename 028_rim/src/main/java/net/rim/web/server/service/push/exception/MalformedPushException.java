package net.rim.web.server.service.push.exception;

/**
 * The push request is malformed (status 3001).
 */
public class MalformedPushException extends Exception {

    private static final long serialVersionUID = 1L;
}
