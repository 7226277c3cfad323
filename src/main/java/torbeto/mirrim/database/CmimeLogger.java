/*
 * Sends log attributes, exception stack traces and leveled messages to ApplicationLogger under the
 * fixed tag CMIME, so callers never pass a tag themselves.
 */
package torbeto.mirrim.database;

import net.rim.application.logging.ApplicationLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class CmimeLogger extends ApplicationLogger {
    private static final String LOG_TAG = "CMIME";

    public static void logAttribute(PaneLogAttribute attribute) {
        log(LOG_TAG, attribute);
    }

    public static void logException(Throwable ex) {
        logStackTraceOfThrowable(LOG_TAG, ex);
    }

    public static void logMessage(int level, String message) {
        log(level, LOG_TAG, message);
    }
}
