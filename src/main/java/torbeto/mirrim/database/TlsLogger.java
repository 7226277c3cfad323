package torbeto.mirrim.database;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

public class TlsLogger extends HandlerLogger {
    /**
     * Off by default, so messages and attributes are dropped until setTlsEnabled(true).
     */
    private static boolean tlsEnabled = false;
    private static final String TAG = "TLS";

    public static boolean isTlsEnabled() {
        return tlsEnabled;
    }

    public static void setTlsEnabled(boolean tlsEnabledVal) {
        tlsEnabled = tlsEnabledVal;
    }

    public static void logTlsMessage(String message) {
        if (tlsEnabled) {
            log(LogService.LEVEL_DEBUG, TAG, message);
        }
    }

    public static void logTlsAttribute(PaneLogAttribute attribute) {
        if (tlsEnabled) {
            log(LogService.LEVEL_DEBUG, TAG, attribute);
        }
    }

    /**
     * Writes the stack trace of the given throwable to the log.
     *
     * @param t the throwable whose stack trace is written
     */
    public static void logTlsStackTrace(Throwable t) {
        // Unlike the other methods, this ignores the enabled flag and always logs.
        logStackTraceOfThrowable(TAG, t);
    }
}
