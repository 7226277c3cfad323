/*
 * Static helpers that forward messages, attributes and exception stack traces to the inherited
 * ApplicationLogger methods, tagging every entry with one fixed pane name.
 */
package torbeto.mirrim.protocol;

import net.rim.application.logging.ApplicationLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class CmimeLogger extends ApplicationLogger {

	private static final String LOG_PANE = "CMIME";

	public static void logMessage(final int logLevel, final String message) {
		log(logLevel, CmimeLogger.LOG_PANE, message);
	}

	public static void logAttribute(final PaneLogAttribute nla) {
		log(CmimeLogger.LOG_PANE, nla);
	}

	public static void logException(final Throwable throwable) {
		logStackTraceOfThrowable(CmimeLogger.LOG_PANE, throwable);
	}

}
