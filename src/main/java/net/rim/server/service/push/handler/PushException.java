package net.rim.server.service.push.handler;

/**
 * A push transport (the JMS senders and receivers) failed to start, stop or receive.
 */
public class PushException extends Exception {
    private static final long serialVersionUID = 1L;

    public PushException(String message) {
        super(message);
    }

    public PushException(String message, Throwable cause) {
        super(message, cause);
    }
}
