package net.rim.protocol.http.content.transcoder.wmls.lexer;

/**
 * Exception thrown when an error occurs and an index to the current line is known.
 *
 */

public class LineException extends Exception {
	/** The current line */
	protected int line;
	/** Message associated with the exception */
	protected String message;

	/**
	 * Constructor
	 *
	 * @param line the current line
	 * @param message a message associated with the exception
	 */
	public LineException(int line, String message) {
		// The raw message goes to getMessage; subclasses reword it only through getErrorMessage.
		super(message);
		this.line = line;
		// Kept separately so getErrorMessage and toString can use the possibly truncated text that
		// subclasses pass up.
		this.message = message;
	}

	/** Return the associated error message */
	public String getErrorMessage() {
		return message;
	}

	/** Return the line number */
	public int getLine() {
		return line;
	}

	/** Return a string representation of the exception */
	@Override
	public String toString() {
		// Calls the overridable getErrorMessage, so subclass wording appears here.
		return "Line: " + line + ": Error!: " + getErrorMessage();
	}
};
