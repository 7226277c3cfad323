/*
 * Checked marker exception with no fields, built only through the implicit no-argument
 * constructor.
 */
package net.rim.web.server.service.push.exception;

/**
 * A pending push could not be cancelled.
 */
public class PushCancelFailedException extends Exception {

    private static final long serialVersionUID = 1L;
}
