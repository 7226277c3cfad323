/*
 * Static logging helpers tagged "PGP" on top of HandlerLogger. Debug output depends on one
 * class-wide switch, while throwable reports are written regardless of it.
 */
package torbeto.mirrim.database;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

public class PgpLogger extends HandlerLogger
{
    /**
     * Shared by every caller and off at start, so debug and debugAttribute log nothing until
     * setEnabled(true) is called.
     */
    private static boolean debugEnabled = false;
    private static final String logTag = "PGP";
    
    public static boolean isEnabled() {
        return PgpLogger.debugEnabled;
    }
    
    public static void setEnabled(final boolean debugEnabled) {
        PgpLogger.debugEnabled = debugEnabled;
    }
    
    public static void debug(final String s) {
        if (PgpLogger.debugEnabled) {
            HandlerLogger.log(LogService.LEVEL_DEBUG, "PGP", s);
        }
    }
    
    public static void debugAttribute(final PaneLogAttribute paneLogAttribute) {
        if (PgpLogger.debugEnabled) {
            HandlerLogger.log(LogService.LEVEL_DEBUG, "PGP", paneLogAttribute);
        }
    }
    
    /**
     * Not gated by debugEnabled: stack traces are logged even when debugging is off.
     */
    public static void reportThrowable(final Throwable throwable) {
        HandlerLogger.logStackTraceOfThrowable("PGP", throwable);
    }
}
