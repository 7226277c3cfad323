package net.rim.web.server.service.push.exception;

/**
 * The same message was already received (status 2007).
 */
public class DuplicateMessageException extends Exception {

    private static final long serialVersionUID = 1L;
}
