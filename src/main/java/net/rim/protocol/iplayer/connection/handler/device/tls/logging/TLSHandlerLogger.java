/*
 * Sends TLS handler messages at debug level through the inherited HandlerLogger methods, tagging
 * each one with the name "TLS". Ordinary messages are sent only while one static flag is on.
 */
package net.rim.protocol.iplayer.connection.handler.device.tls.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

public class TLSHandlerLogger
    extends HandlerLogger
{

    public static boolean isLogging()
    {
        return logging;
    }

    public static void setLogging(boolean log)
    {
        logging = log;
    }

    /**
     * Static, so one switch covers every caller of this class. It starts false, so nothing is
     * logged until setLogging(true) runs.
     */
    private static boolean logging = false;

    private static final String thisHandlerName = "TLS";

    public TLSHandlerLogger()
    {
    }

    public static void log(String text)
    {
        if(logging == false)
            return;
        log(LogService.LEVEL_DEBUG, thisHandlerName, text);
    }

    public static void log(PaneLogAttribute at)
    {
        if(logging == false)
            return;
        log(LogService.LEVEL_DEBUG, thisHandlerName, at);
    }

    /**
     * Unlike both log overloads, this method does not check the logging flag, so stack traces are
     * passed on even while logging is off.
     */
    public static void logStackTraceOfThrowable(Throwable t)
    {
        logStackTraceOfThrowable(thisHandlerName, t);
    }
}
