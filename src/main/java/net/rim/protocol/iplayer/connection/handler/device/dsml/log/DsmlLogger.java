/*
 * Keeps one process-wide flag that gates DSML handler logging. The flag is read once from a
 * boolean property when the class loads and defaults to off. Log calls reach the inherited tagged
 * logger only while it is on, and callers can check or override it.
 */
package net.rim.protocol.iplayer.connection.handler.device.dsml.log;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.logging.HandlerLog;
import net.rim.shared.service.log.LogService;

public class DsmlLogger extends HandlerLog
{
    private static boolean logging = false;
    private static final String TAG = "DSML";
    private static final String LOGGING_PROPERTY = "application.handler.dsml.logging";

    static {
        try {
            // Any failure reading the property leaves logging off instead of failing class
            // loading.
            logging = RimPublicProperties.getInstance().getBooleanProperty(LOGGING_PROPERTY, false);
        } catch (Throwable t) {}
    }

    public static void log(String message) {
        // Messages logged without a priority use level 4.
        log(LogService.LEVEL_DEBUG, message);
    }

    public static void log(int priority, String message) {
        // Messages logged while the flag is off are dropped without error.
        if (logging) {
            log(priority, TAG, message);
        }
    }

    public static void logStackTraceOfThrowable(Throwable e) {
        logStackTraceOfThrowable(TAG, e);
    }

    public static boolean isLogging() {
        return logging;
    }

    /**
     * Replaces the property-derived setting for every caller in the process.
     */
    public static void setLogging(boolean value) {
        logging = value;
    }
}
