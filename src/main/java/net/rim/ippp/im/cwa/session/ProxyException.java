/*
 * Checked exception with the four usual Exception constructors, each passing its arguments
 * straight to the superclass.
 */
package net.rim.ippp.im.cwa.session;

public class ProxyException extends Exception {
	private static final long serialVersionUID = 6576259023491800951L;

	public ProxyException() {
		super();
	}

	public ProxyException(String message) {
		super(message);
	}

	public ProxyException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProxyException(Throwable cause) {
		super(cause);
	}
}
