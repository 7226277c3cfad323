package net.rim.protocol.http.content.transcoder.vnd.rim.ucs.logging;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Subclass of {@link TranscoderLogger} that logs under the transcoder name
 * vnd.rim.ucs, so callers do not have to pass that name themselves.
 */

public class UcsTranscoderLogger extends TranscoderLogger {

	/**
	 * Protected so the class is used through its static methods, while subclasses can still call
	 * it.
	 */
	protected UcsTranscoderLogger() {
	}

	private static final String transcoderName = "vnd.rim.ucs";

	public static void log(String string) {
		log(transcoderName, string);
	}

	public static void logPaneAttribute(PaneLogAttribute paneLogAttribute) {
		log(transcoderName, paneLogAttribute);
	}

	/**
	 * Resolves to the inherited two-argument overload, not to this method.
	 */
	public static void logStackTraceOfThrowable(Throwable t) {
		logStackTraceOfThrowable(transcoderName, t);
	}
}
