package net.rim.ippp.ucs.logging;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Static helpers that send entries to TranscoderLogger under the tag "vnd.rim.ucs".
 */
public class UcsTranscoderLogger extends TranscoderLogger
{
	/**
	 * Constant String storing the tag for logging in this package.
	 */
	private static final String UCS_LOG_TAG = "vnd.rim.ucs";

	/**
	 * Convenience method to log basic messages.
	 * Equivalent to log(UCS_LOG_TAG, message)
	 *
	 * @param message   Message to log
	 */
	public static void log(String message)
	{
		// The tag is fixed, so every entry from this package is grouped under the same name.
		TranscoderLogger.log(UCS_LOG_TAG, message);
	}

	/**
	 * Convenience method to log Pane messages.
	 * Equivalent to log(UCS_LOG_TAG, eventAttr)
	 *
	 * @param eventAttr 	   Attribute defining the event (e.g. ASTATUS, RSTATUS, etc.)
	 */
	public static void logAttribute(PaneLogAttribute eventAttr)
	{
		TranscoderLogger.log(UCS_LOG_TAG, eventAttr);
	}

	/**
	 * Convenience method to log a stack trace.
	 * Equivalent to TranscoderLogger.logStackTraceOfThrowable(UCS_LOG_TAG, throwable)
	 *
	 * @param throwable  Throwable instance which generated the stack trace
	 */
	public static void logStackTraceOfThrowable(Throwable throwable)
	{
		TranscoderLogger.logStackTraceOfThrowable(UCS_LOG_TAG, throwable);
	}
}
