/*
 * Static logging front end that tags every message with OCSP and drops plain messages unless
 * logging is enabled. The flag is read once at class load from a boolean property that defaults to
 * false, and setLoggingEnabled can change it later.
 */
package net.rim.ippp.ocsp.status.log;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.logging6.PaneLogger;

public class OcspLogger extends PaneLogger {

	private static boolean loggingEnabled = false;

    private static final String LOG_TAG = "OCSP";
    private static final String LOGGING_PROPERTY = "application.handler.ocsp.logging";

    static {
		try {
			// If reading the property throws, the empty catch leaves logging off.
			loggingEnabled = RimPublicProperties.getInstance().getBooleanProperty(LOGGING_PROPERTY, false);
		} catch (Throwable t) { /* ignore, not logging */}
	}

	public static void log(String msg) {
		// Messages logged without a level use level 4.
		log(4, msg);
	}

	public static void log(int level, String msg) {
		if (loggingEnabled) {
			log(level, LOG_TAG, msg);
		}
	}

	public static void logThrowable(Throwable t) {
		// Stack traces are written whether or not logging is enabled.
		logStackTraceOfThrowable(LOG_TAG, t);
	}

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static void setLoggingEnabled(boolean en) {
        loggingEnabled = en;
    }

}
