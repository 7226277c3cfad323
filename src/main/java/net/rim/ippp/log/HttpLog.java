package net.rim.ippp.log;

import net.rim.ippp.admin.DeviceMappingCache;
import net.rim.ippp.logging6.PaneLogger;
import net.rim.utility.logging.attribute.MultilinePaneLogAttribute;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpTransmission;

/**
 * This is a logging facility for HTTP transmissions. Entries are only
 * written while logging is enabled through setLogging.
 */
public class HttpLog extends PaneLogger {

    /* Log Tag */
    private static final String LOG_TAG = "HTTP";
    /**
     * Shared by all callers and false by default. Every log method except logStackTraceOfThrowable
     * does nothing until setLogging(true).
     */
    private static boolean logging = false;

    /**
     * Log a simple entry at level 4 once logging is enabled.
     * 
     * @param msg - The contents of the log entry.
     */
    public static void log(final String msg) {
        if (!logging) {
            return;
        }
        log(4, LOG_TAG, msg);
    }

    /**
     * Log an HTTP transmission together with the device's PIN and user id
     * when they are known.
     * 
     * @param level The logging level.
     * @param logEventName The name of the logged event.
     * @param transmission The transmission to log.
     * @param deviceIdentifier The PIN or user id of the device.
     * @param resultCode The result code of the transmission.
     */
    public static void log(final int level, final String logEventName,
                           final HttpTransmission transmission,
                           final String deviceIdentifier, final int resultCode) {
        if (!logging) {
            return;
        }
        // The flag is checked before this so the transmission text is not built when logging is
        // off.
        final StringBuilder buf = transmission.toStringBuilder(false);
        final MultilinePaneLogAttribute att =
            new MultilinePaneLogAttribute(HttpLogAttributes.transmission, buf);
        att.addAttribute(HttpLogAttributes.eventName, logEventName, false);

        // Lookups happen only for a non-empty identifier. The result code is still logged without
        // one.
        if (deviceIdentifier != null && deviceIdentifier.length() > 0) {

            DeviceMappingCache mappings = DeviceMappingCache.getInstance();

            // Log the PIN if it is known. at this point the device identifier
            //  is a PIN, or is is a UserId.
            String pin = mappings.lookupPin(deviceIdentifier, false);
            if (pin != null && pin.length() > 0) {
                att.addAttribute(HttpLogAttributes.pinName, pin, false);
            }

            // The fallback below tests only for null. An empty pin or user id from a lookup counts
            // as known and suppresses logging the identifier as the PIN.
            String userId = mappings.lookupUserId(deviceIdentifier, false);
            if (userId != null && userId.length() > 0) {
                att.addAttribute(HttpLogAttributes.userIdName, userId, false);
            }

            // If neither mapping is known, the device identifier is taken
            //  to be the pin.

            if (pin == null && userId == null && deviceIdentifier != null) {
                // Log what we believe to be the PIN
                att.addAttribute(HttpLogAttributes.pinName, deviceIdentifier, false);
            }
        }

        att.addAttribute(HttpLogAttributes.resultCode, resultCode, false);
        log(level, LOG_TAG, att);
    }

    /**
     * Logs the stack trace for a given throwable object.
     * 
     * @param t The subject throwable. 
     */
    public static void logStackTraceOfThrowable(final Throwable t) {
        // Logs regardless of the logging flag.
        logStackTraceOfThrowable(LOG_TAG, t);
    }

    public static void log(final int logLevel,
                           final PaneLogAttribute attribute) {
        if (!logging) {
            return;
        }
        // Uses the caller's level and the HTTP tag, and only while logging is on.
        log(logLevel, LOG_TAG, attribute);
    }

    /**
     * @return Returns the logging.
     */
    public static boolean isLogging() {
        return logging;
    }

    /**
     * @param logging The logging to set.
     */
    public static void setLogging(final boolean logging) {
        HttpLog.logging = logging;
    }
}
