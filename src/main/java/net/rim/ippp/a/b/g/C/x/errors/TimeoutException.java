/*
 * IOException for timeouts; the no-argument form uses the message TIMEOUT.
 */
package net.rim.ippp.a.b.g.C.x.errors;

import java.io.IOException;

public class TimeoutException extends IOException {
    public TimeoutException() {
        super("TIMEOUT");
    }

    public TimeoutException(String message) {
        super(message);
    }
}
