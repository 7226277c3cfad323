package net.rim.web.server.service.push.exception;

/**
 * The message could not be delivered (status 3007).
 */
public class DeliveryException extends Exception {

    private static final long serialVersionUID = 1L;
}
