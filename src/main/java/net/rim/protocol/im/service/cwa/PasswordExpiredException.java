/*
 * Signals an expired password as a CwaLogonException subtype, so a general logon handler also
 * catches it.
 */
package net.rim.protocol.im.service.cwa;

/**
 * The CWA server refused the sign-in as the password has expired (logon failure 12).
 */
public class PasswordExpiredException extends CwaLogonException {

    public PasswordExpiredException() {
        super();
    }

    public PasswordExpiredException(String message) {
        super(message);
    }
}
