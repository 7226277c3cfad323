package net.rim.web.server.service.push.exception;

/**
 * No pending push has the given push id.
 */
public class PushNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;
}
