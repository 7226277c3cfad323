/*
 * Gives PGP code a single process-wide switch for debug logging and forwards messages to
 * HandlerLog under the PGP tag.
 */
package net.rim.protocol.iplayer.connection.handler.device.pgp.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLog;
import net.rim.shared.service.log.LogService;

public class PgpLog extends HandlerLog
{
    public static final String TAG = "PGP";
    /**
     * Static, so one setLogging call affects every caller.
     */
    private static boolean logging = false;

    /**
     * Determine whether logging of PGP-related operations is enabled.
     *
     * @return boolean value.
     */
    public static boolean isLogging()
    {
        return logging;
    }

    public static void setLogging(boolean logging)
    {
        PgpLog.logging = logging;
    }

    public static void log(String message)
    {
        // Messages are dropped while the flag is off; stack traces below are always forwarded,
        // whatever the flag.
        if (logging)
            HandlerLog.log(LogService.LEVEL_DEBUG, TAG, message);
    }

    public static void logStackTraceOfThrowable(Throwable throwable)
    {
        HandlerLog.logStackTraceOfThrowable(TAG, throwable);
    }

    public static String getName()
    {
        return TAG;
    }
}
