package net.rim.ippp.core.server.gateway.im.connection.error;

import java.io.IOException;

/**
 * <p>A specialized IOException which signals a timeout.
 */

public class TimeoutIOException extends IOException {
    public TimeoutIOException()
	{
		// The no-argument form always carries the fixed message "TIMEOUT".
		super("TIMEOUT");
	}

    public TimeoutIOException(String msg) {
        super(msg);
    }
}
