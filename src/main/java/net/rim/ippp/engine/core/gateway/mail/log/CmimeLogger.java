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

    /**
     * Same as logMessage, under the name the message parser and the TLV reader use.
     */
    public static void log(int level, String message) {
        logMessage(level, message);
    }

    /**
     * Same as logThrowable, under the name the message parser uses.
     */
    public static void logException(Throwable throwable) {
        logThrowable(throwable);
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
