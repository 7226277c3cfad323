package net.rim.ippp.app.core.protocol.mds.handlers.servicebook;

/**
 * Exception thrown for errors encountered processing or creating push data.
 *
 */
public class PushException extends Exception {

	/**
	 * Creates a new PushException.
	 */
	public PushException() {
		super();
	}

	/**
	 * Creates a new PushException.
	 *
	 * @param message The error message.
	 */
	public PushException(String message) {
		super(message);
	}

	/**
	 * Creates a new PushException.
	 *
	 * @param message The error message.
	 * @param cause Root cause.
	 */
	public PushException(String message, Throwable cause) {
		// Keeps the cause, so getCause() and printed stack traces show the underlying failure.
		super(message, cause);
	}

	/**
	 * Creates a new PushException.
	 *
	 * @param cause Root cause.
	 */
	public PushException(Throwable cause) {
		// As with Throwable, the message becomes the cause's toString(), or null when the cause is
		// null.
		super(cause);
	}

}
