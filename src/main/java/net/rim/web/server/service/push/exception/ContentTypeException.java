/*
 * Checked marker exception holding no message or state, built only through the implicit
 * constructor.
 */
package net.rim.web.server.service.push.exception;

/**
 * The push content has a type the device does not accept (status 2006).
 */
public class ContentTypeException extends Exception {

    private static final long serialVersionUID = 1L;
}
