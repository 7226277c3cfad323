package net.rim.ippp.core.base.gme.messaging.transport.message;

import net.rim.protocol.gme.implementation.message.GmeException;

/**
 * Exception for an invalid message.
 */
public class InvalidMessageException extends GmeException {
	/**
	 * 
	 * @param className
	 *            name of class where exception occurred
	 * @param methodName
	 *            name of method where exception occurred
	 * @param details
	 *            details on the exception
	 */
	public InvalidMessageException(String className, String methodName, String details) {
		// Passes all three strings unchanged to GmeException; this class holds no state of its
		// own.
		super(className, methodName, details);
	}
}
