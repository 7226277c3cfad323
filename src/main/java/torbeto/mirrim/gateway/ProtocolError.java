/*
 * TransportException subclass that only forwards its message.
 */
package torbeto.mirrim.gateway;

public class ProtocolError extends TransportException {
	public ProtocolError(String message) {
		super(message);
	}
}
