/*
 * ApplicationException subclass for protocol errors that carries only a message string.
 */
package torbeto.mirrim.protocol;

import net.rim.application.exception.ApplicationException;

public class ProtocolException extends ApplicationException {

	public ProtocolException(final String str) {
		super(str);
	}
}
