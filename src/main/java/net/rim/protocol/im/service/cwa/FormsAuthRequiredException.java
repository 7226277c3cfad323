/*
 * Signals that only forms-based sign-in is accepted; it extends CwaException directly, outside the
 * CwaLogonException hierarchy.
 */
package net.rim.protocol.im.service.cwa;

import net.rim.protocol.im.exception.CwaException;

/**
 * The CWA server accepts forms-based sign-in only.
 */
public class FormsAuthRequiredException extends CwaException {

    public FormsAuthRequiredException() {
        super();
    }

    public FormsAuthRequiredException(String message) {
        super(message);
    }
}
