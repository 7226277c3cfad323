/*
 * Checked exception with the four usual Exception constructors, each passing its arguments
 * straight to the superclass.
 */
package net.rim.ippp.im.cwa.session;

public class ProxyTimeoutException extends Exception {
	private static final long serialVersionUID = 7786383801279599360L;

	public ProxyTimeoutException() {
		super();
	}

	public ProxyTimeoutException(String message) {
		super(message);
	}

	public ProxyTimeoutException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProxyTimeoutException(Throwable cause) {
		super(cause);
	}
}
