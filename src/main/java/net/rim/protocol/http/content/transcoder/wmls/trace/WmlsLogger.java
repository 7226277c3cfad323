/*
 * Static helpers that forward WMLScript messages, attributes and stack traces to the inherited
 * TranscoderLogger methods, always under the transcoder name "wmls".
 */
package net.rim.protocol.http.content.transcoder.wmls.trace;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * This class provides utility methods to log information for the WMLScript transcoder
 *
 */
public class WmlsLogger extends TranscoderLogger {

	// only the static methods are meant to be used
	protected WmlsLogger() {
	}
	
	private static final String transcoderName = "wmls";

	/**
	 * Logs the input string
	 * @param message the message to log
	 * @see TranscoderLogger#log(String, String)
	 */
	public static void log(String message) {
		// Calls the inherited two-argument static log with the fixed name.
		log(transcoderName, message);
	}
	
	/**
	 * logs the input <code>PaneLogAttribute</code>
	 * @param attribute <code>PaneLogAttribute</code> that you wish to log
	 * @see TranscoderLogger#log(String, PaneLogAttribute)
	 */
	public static void logAttribute(PaneLogAttribute attribute) {
		log(transcoderName, attribute);
	}
	
	/**
	 * Logs the stack trace of the input <code>Throwable</code>
	 * @param throwable Throwable object whose stack trace is logged
	 * @see TranscoderLogger#logStackTraceOfThrowable(String, Throwable)
	 */
	public static void logStackTraceOfThrowable(Throwable throwable) {
		logStackTraceOfThrowable(transcoderName, throwable);
	}
}
