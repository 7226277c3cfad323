/*
 * TransportException subtype that only passes a message to its parent.
 */
package torbeto.mirrim.gateway;

public class ValidationException extends TransportException {

	public ValidationException(String message) {
		super(message);
	}
}
