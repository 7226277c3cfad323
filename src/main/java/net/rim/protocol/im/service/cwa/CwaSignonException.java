/*
 * Signals a failed sign-on as a CwaException, a separate type from CwaSignonRefusedException.
 */
package net.rim.protocol.im.service.cwa;

import net.rim.protocol.im.exception.CwaException;

/**
 * The sign-on to the CWA server failed.
 */
public class CwaSignonException extends CwaException {

    public CwaSignonException() {
        super();
    }

    public CwaSignonException(String message) {
        super(message);
    }
}
