package net.rim.ippp.engine.core.gateway.mail.log;

import net.rim.application.logging.ApplicationLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Logging helpers for the CMIME module
 */
public class CmimeLogger extends ApplicationLogger {
    /**
     * Every entry written through this class is tagged with this module name.
     */
    private static final String moduleName = "CMIME";

    public static void logMessage(int level, String message) {
        log(level, moduleName, message);
    }

    public static void logAttribute(PaneLogAttribute logAttribute) {
        log(moduleName, logAttribute);
    }

    /**
     * Logs the full stack trace, not just the message.
     */
    public static void logThrowable(Throwable throwable) {
        logStackTraceOfThrowable(moduleName, throwable);
    }

}
