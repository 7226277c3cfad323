/*
 * Gates TLS handler debug logging behind one static flag that starts off. log() writes at debug
 * level under the TLS tag only while the flag is set, whereas stack traces are passed on whatever
 * the flag says. Every caller shares the flag, so setLogging affects them all.
 */
package net.rim.protocol.iplayer.connection.handler.device.tls.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLog;
import net.rim.shared.service.log.LogService;

/**
 * Logging for the TLS connection handler, switched on by the TLS logging setting.
 */
public class TlsLog extends HandlerLog
{
    public static final String TAG = "TLS";
    private static boolean logging = false;

    public static boolean isLogging()
    {
        return logging;
    }

    public static void setLogging(boolean logging)
    {
        TlsLog.logging = logging;
    }

    public static void log(String message)
    {
        if (logging)
            HandlerLog.log(LogService.LEVEL_DEBUG, TAG, message);
    }

    public static void logStackTraceOfThrowable(Throwable throwable)
    {
        HandlerLog.logStackTraceOfThrowable(TAG, throwable);
    }
}
