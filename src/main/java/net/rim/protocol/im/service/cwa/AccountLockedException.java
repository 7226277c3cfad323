/*
 * Signals a locked account as a CwaLogonException subtype, so a caller that catches
 * CwaLogonException also catches it.
 */
package net.rim.protocol.im.service.cwa;

/**
 * The CWA server refused the sign-in as the account is locked (logon failure 11).
 */
public class AccountLockedException extends CwaLogonException {

    public AccountLockedException() {
        super();
    }

    public AccountLockedException(String message) {
        super(message);
    }
}
