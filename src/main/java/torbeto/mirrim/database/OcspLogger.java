package torbeto.mirrim.database;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.shared.service.log.LogService;

/**
 * This utility class allows the OCSP handler to conditionally log.
 * If logging has been enabled through the "application.handler.ocsp.logging"
 * property, the message will be logged, otherwise it will be
 * ignored.
 */

public class OcspLogger extends HandlerLogger {
    // Static variable which holds whether or not Logging is enabled for this particular handler
    private static boolean enabled;
    
    // Constant which contains the tag used when logging messages.
    private static final String ocspTag = "OCSP";
    
    // Constant for the LOGGING_PROPERTY property name.  Set it to "true" to enable logging.
    private static final String LOGGING_PROPERTY = "application.handler.ocsp.logging";
    
    static {
        enabled = false;
        try {
            enabled = RimPublicProperties.getInstance().getBooleanProperty(LOGGING_PROPERTY, false);
        } catch (Throwable e) {}
    }
    
    /**
    * Log at level 4 if OCSP logging is enabled.
    * @param message Message Text
    */
    public static void logInfo(String message) {
        logIfEnabled(LogService.LEVEL_DEBUG, message);
    }
    
    /**
     * Check if logging is enabled and if it is, log the specified message
     * at the given level.
     * @param messageLevel contains the message level
     * @param message contains the message to log
     */
    public static void logIfEnabled(int messageLevel, String message) {
        // first check whether logging is enabled
        if (enabled) {
            // this is a subclass of HandlerLogger so its log method can be called directly
            log(messageLevel, ocspTag, message);
        }
    }
    
    // Log the stack trace of a Throwable under the OCSP tag.
    public static void logThrowable(Throwable throwable) {
        logStackTraceOfThrowable(ocspTag, throwable);
    }
    
    // Wrapping for the enabled variable.
    public static boolean isEnabled() {
        return enabled;
    }
    
    // Wrapping for the enabled variable.
    public static void setEnabled( boolean e) {
        enabled = e;
    }
}
