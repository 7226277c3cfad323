/*
 * Signals a refused sign-on; it extends CwaException directly, so a catch of CwaSignonException
 * does not catch it.
 */
package net.rim.protocol.im.service.cwa;

import net.rim.protocol.im.exception.CwaException;

/**
 * The CWA server refused the sign-on of this user.
 */
public class CwaSignonRefusedException extends CwaException {

    public CwaSignonRefusedException() {
        super();
    }

    public CwaSignonRefusedException(String message) {
        super(message);
    }
}
