package torbeto.mirrim.gateway;

/**
 * Logging interface. 
 */
public interface MessageLogger { 
	/**
	 * Log an info message.
	 *
	 * @param message  The message.
	 */
	void info(String message);
	/**
	 * Log an error message.
	 *
	 * @param message  The message.
	 * @param cause  the Throwable cause or null
	 */
	void error(String message, Throwable cause);
}
