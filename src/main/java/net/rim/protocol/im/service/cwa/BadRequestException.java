/*
 * Signals a 400 or 404 answer as a CwaServerException subtype, with or without a message.
 */
package net.rim.protocol.im.service.cwa;

/**
 * The CWA server answered a request with 400 or 404.
 */
public class BadRequestException extends CwaServerException {

    public BadRequestException() {
        super();
    }

    public BadRequestException(String message) {
        super(message);
    }
}
