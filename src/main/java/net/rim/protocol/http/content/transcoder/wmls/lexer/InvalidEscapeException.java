package net.rim.protocol.http.content.transcoder.wmls.lexer;

/**
 * Exception thrown when a string contains an invalid escape sequence.
 *
 */

public class InvalidEscapeException extends LineException	{
	public InvalidEscapeException(int line, String message)	{
		// Same truncation rule: escape text over 10 characters keeps its first 10 and gains "...".
		super(line, message.length() > 10 ? message.substring(0, 10) + "..." : message);
	}

	/** Return the associated error message */
	@Override
	public String getErrorMessage()	{
		return "Invalid string escape \"" + message + "\"";
	}
};
