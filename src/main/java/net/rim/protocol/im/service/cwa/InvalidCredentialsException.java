/*
 * Signals refused credentials as a CwaLogonException subtype, so a general logon handler also
 * catches it.
 */
package net.rim.protocol.im.service.cwa;

/**
 * The CWA server refused the user name or password (logon failure 2).
 */
public class InvalidCredentialsException extends CwaLogonException {

    public InvalidCredentialsException() {
        super();
    }

    public InvalidCredentialsException(String message) {
        super(message);
    }
}
