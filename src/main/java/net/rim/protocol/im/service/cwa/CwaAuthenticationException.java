/*
 * Signals an authentication failure as a CwaException; both constructors pass straight to the
 * superclass, with or without a message.
 */
package net.rim.protocol.im.service.cwa;

import net.rim.protocol.im.exception.CwaException;

/**
 * The user could not be authenticated to the CWA server.
 */
public class CwaAuthenticationException extends CwaException {

    public CwaAuthenticationException() {
        super();
    }

    public CwaAuthenticationException(String message) {
        super(message);
    }
}
