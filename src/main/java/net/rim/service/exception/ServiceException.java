package net.rim.service.exception;

/**
 * Used to report runtime service failures.
 */
public class ServiceException extends Exception {
	/**
	 * Create an exception with state the error message as a String.
	 * 
	 * @param anErrorMessage
	 *            The error message.
	 */
	public ServiceException(final String anErrorMessage) {
		// The message is kept as the detail message that getMessage() returns.
		super (anErrorMessage);
	}
}
