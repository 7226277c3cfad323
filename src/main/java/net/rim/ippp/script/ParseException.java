package net.rim.ippp.script;

/**
 * Thrown by the parser when an error is encountered during the WMLScript
 * compilation. It contains a describeError() method to return an error string.
 */
public class ParseException extends java.lang.Exception {
    /**
     * See describeError()
     */
    public String message;

    /**
     * The line number at which the error occurred
     */
    public int line;

    /**
     * Marks whether the exception is fatal or potentially recoverable
     */
    public boolean recoverable;

    /**
     * Basic exception constructor
     * @param line Line number at which the error occurred
     * @param message Reason for the exception
     */
    public ParseException(int line, String message) {
        // The text also goes to the superclass, so getMessage returns the same string.
        super(message);
        this.message = message;
        this.line = line;
        recoverable = false;
    }

    /**
     * Exception constructor with additional ability to indicate that the parser
     * may be able to recover
     * @param line Line number at which the error occurred
     * @param recoverable Whether the error is recoverable
     * @param message Reason for the exception
     */
    public ParseException(int line, boolean recoverable, String message) {
        super(message);
        this.message = message;
        this.line = line;
        this.recoverable = recoverable;
    }

    /**
     * Describe the error that occurred as a string
     */
    public String describeError() {
        // Subclasses override this with their own wording, and toString picks that up.
        return message;
    }

    /**
     * Whether the error is recoverable
     */
    public boolean isRecoverable() {
        return recoverable;
    }

    /**
     * Mark the error as recoverable
     */
    public void markRecoverable() {
        // This is one-way: nothing in this class clears the flag again.
        recoverable = true;
    }

    /* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
        // For example, line 3 with message "bad" gives "Line 3: Error!: bad".
        return "Line "+line+": Error!: "+describeError();
    }
}
