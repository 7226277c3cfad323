/*
 * Extends ObjectPoolException, so handlers for the parent also catch a timeout; it carries only a
 * message.
 */
package net.rim.shared.core;

/**
 * Thrown when no pooled object becomes available within the pool's timeout.
 */
public class ObjectPoolTimeoutException extends ObjectPoolException {

    private static final long serialVersionUID = 1L;

    public ObjectPoolTimeoutException(String msg) {
        super(msg);
    }
}
