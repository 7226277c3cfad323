/*
 * Checked marker exception with no message or state; only the implicit no-argument constructor
 * exists.
 */
package net.rim.web.server.service.push.exception;

/**
 * The client ended the push connection before it completed (status 2008).
 */
public class ClientAbortException extends Exception {

    private static final long serialVersionUID = 1L;
}
