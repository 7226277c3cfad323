/*
 * IOException whose default message is "TIMEOUT"; the other constructor takes a custom message.
 */
package torbeto.mirrim.database;

import java.io.IOException;

public class TimeoutException extends IOException {
	public TimeoutException() {
		super("TIMEOUT");
	}

	public TimeoutException(String aMessage) {
		super(aMessage);
	}
}
