/*
 * Checked exception for IM server errors; the no-argument form uses a fixed default message.
 */
package net.rim.ippp.proxy.services.messenger.im.error;

public class ServerException extends java.lang.Exception {
	public ServerException(String message) {
		super(message);
	}

	public ServerException() {
		super("SERVER ERROR");
	}
}
