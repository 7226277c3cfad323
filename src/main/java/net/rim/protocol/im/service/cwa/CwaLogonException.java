/*
 * Serves as the base of the specific logon refusals shown here: a locked account, refused
 * credentials and an expired password.
 */
package net.rim.protocol.im.service.cwa;

import net.rim.protocol.im.exception.CwaException;

/**
 * The CWA server refused the sign-in; the LogonFailure header of its answer tells why.
 */
public class CwaLogonException extends CwaException {

    public CwaLogonException() {
        super();
    }

    public CwaLogonException(String message) {
        super(message);
    }
}
