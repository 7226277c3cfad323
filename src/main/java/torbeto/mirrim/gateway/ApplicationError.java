/*
 * Checked exception that only passes its message to ApplicationException.
 */
package torbeto.mirrim.gateway;

import net.rim.application.exception.ApplicationException;

public class ApplicationError extends ApplicationException {
	public ApplicationError(String message) {
		super(message);
	}
}
