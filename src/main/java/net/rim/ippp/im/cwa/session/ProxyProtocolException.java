/*
 * Checked exception with the four usual Exception constructors, each passing its arguments
 * straight to the superclass.
 */
package net.rim.ippp.im.cwa.session;

public class ProxyProtocolException extends Exception {
	private static final long serialVersionUID = -3129436047954435195L;

	public ProxyProtocolException() {
		super();
	}

	public ProxyProtocolException(String message) {
		super(message);
	}

	public ProxyProtocolException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProxyProtocolException(Throwable cause) {
		super(cause);
	}
}
