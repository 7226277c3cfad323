/*
 * Application exception that only forwards its message to ApplicationException.
 */
package torbeto.mirrim.database;

import net.rim.application.exception.ApplicationException;

public class MobitexException extends ApplicationException {
    public MobitexException(String message) {
        super(message);
    }
}
