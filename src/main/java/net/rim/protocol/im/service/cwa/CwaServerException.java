/*
 * Serves as the base for errors the server reports, such as BadRequestException, and itself
 * extends CwaException.
 */
package net.rim.protocol.im.service.cwa;

import net.rim.protocol.im.exception.CwaException;

/**
 * The CWA server answered a request with an error of its own.
 */
public class CwaServerException extends CwaException {

    public CwaServerException() {
        super();
    }

    public CwaServerException(String message) {
        super(message);
    }
}
