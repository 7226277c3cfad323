package net.rim.protocol.iplayer.connection.handler.device.crl.logging;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.shared.service.log.LogService;

public class CrlHandlerLogger extends HandlerLogger {
    /**
     * Logging stays off unless the property below enables it or setLogging is called.
     */
    private static boolean logging = false;

    private static final String thisHandlerName = "CRL";

    private static final String KEY_DEBUG_LOGGING = "application.handler.crl.logging";

    static {
        try {
            // Any failure while reading properties, even an Error, leaves logging off instead of
            // failing class initialization.
            logging = RimPublicProperties.getInstance().getBooleanProperty( KEY_DEBUG_LOGGING, false );
        } catch ( Throwable t ) {
            // we couldn't get properties for some reason.
        }
    }

    /*--------------------------------- Methods --------------------------------*/
    public static void log( String s ) {
        if ( !logging ) {
            return;
        }
        // Messages given without a level are logged at level 4.
        log( LogService.LEVEL_DEBUG, s );
    }

    public static void log( int level, String s ) {
        if ( !logging ) {
            return;
        }
        log( level, thisHandlerName, s );
    }

    /**
     * This method does not check the logging flag itself. Stack traces go straight to the base
     * logger under the CRL name.
     */
    public static void logStackTraceOfThrowable( Throwable t ) {
        logStackTraceOfThrowable( thisHandlerName, t );
    }

    /**
     * @return Returns whether or not logging is enabled.
     */
    public static boolean isLogging() {
        return logging;
    }

    /**
     * Sets whether or not logging is enabled. Overrides preference-based logging.
     * 
     * @param logging
     *            The logging to set.
     */
    public static void setLogging( boolean logging ) {
        // The flag is static, so this changes logging for every CRL handler and replaces the
        // property value.
        CrlHandlerLogger.logging = logging;
    }
}
