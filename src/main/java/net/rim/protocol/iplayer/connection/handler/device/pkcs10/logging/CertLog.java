/*
 * Sends debug messages tagged "PKCS10" to the shared handler log, but only while a static flag is
 * set. The flag is read once, at class load, from the "application.handler.pkcs10.logging"
 * property. Callers can later override it through the setter. Stack traces go out under the same
 * tag without this class checking the flag.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10.logging;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.logging.HandlerLog;
import net.rim.shared.service.log.LogService;

public class CertLog extends HandlerLog {

    private static boolean logging;

    private static final String TAG = "PKCS10";

    private static final String LOGGING_PROPERTY = "application.handler.pkcs10.logging";

    static {
        logging = false;

        // Any throwable from the property lookup is swallowed, so logging stays disabled.
        try {
            logging = RimPublicProperties.getInstance().getBooleanProperty(LOGGING_PROPERTY, false);

        } catch (Throwable t) {
            // Ignore, events just won't be logged
        }
    }

    public static void log(final String message) {
        log(LogService.LEVEL_DEBUG, message);
    }

    public static void log(final int level, final String message) {
        // The flag is checked on every call, so messages are dropped until logging is enabled.
        if (logging) {
            log(level, TAG, message);
        }
    }

    public static void logStackTraceOfThrowable(final Throwable t) {
        logStackTraceOfThrowable(TAG, t);
    }

    /**
     * @return Whether logging is enabled
     */
    public static boolean isLogging() {
        return logging;
    }

    /**
     * Sets logging
     *
     * @param logging whether logging is enabled
     */
    public static void setLogging(boolean logging) {
        // The flag is static, so this changes logging for every caller in the process.
        CertLog.logging = logging;
    }

}
