package net.rim.web.server.service.push.exception;

/**
 * A push that could be delivered to none of its devices.
 */
public class UndeliverableException extends Exception {
}
