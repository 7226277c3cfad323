package net.rim.protocol.iplayer.connection.handler.device.defaulthandler.log;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLog;
import net.rim.shared.service.log.LogService;

/**
 * Defines an object for handling debug logging for the Default and DefaultNio connections.<p>
 */
public class DefaultHandlerLog extends HandlerLog {

    /**
     * The flag is static, so it is shared by every handler; it starts off, and log() discards
     * everything until setLogging(true) is called.
     */
    private static final String logTag = "DEFAULT";
    private static boolean logging = false;

    /**
     * Returns whether the logging is enabled.
     */
    public static boolean isLogging() {
        return logging;
    }

    /**
     * Sets whether logging is enabled.
     */
    public static void setLogging(boolean logging) {
        DefaultHandlerLog.logging = logging;
    }

    /**
     * Logs the given text when logging is enabled.
     */
    public static void log(String input) {
        if (!isLogging()) {
            return;
        }
        // Entries are written at level 4 with the "DEFAULT" tag.
        HandlerLog.log(LogService.LEVEL_DEBUG, logTag, input);
    }

}
