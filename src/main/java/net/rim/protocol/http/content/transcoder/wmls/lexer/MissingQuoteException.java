package net.rim.protocol.http.content.transcoder.wmls.lexer;

/**
 * Exception thrown when a string is missing the end quote character.
 *
 */

public class MissingQuoteException extends LineException {
	/** Constructor */
	public MissingQuoteException(int line, String message) {
		// Text over 10 characters is cut: a 15-character string becomes its first 10 plus "...",
		// 13 in all.
		super(line, message.length() > 10 ? message.substring(0, 10) + "..." : message);
	}

	/** Return the associated error message */
	@Override
	public String getErrorMessage() {
		return "Missing end quote for \"" + message + "\"";
	}
};
