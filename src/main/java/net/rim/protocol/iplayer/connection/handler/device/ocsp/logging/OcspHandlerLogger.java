package net.rim.protocol.iplayer.connection.handler.device.ocsp.logging;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.shared.service.log.LogService;

/**
 * OCSP Record Filter logger
 */
public class OcspHandlerLogger extends HandlerLogger
{
    private static boolean logging = false;

    private static final String thisHandlerName       = "OCSP";
    private static final String KEY_DEBUG_LOGGING     = "application.handler.ocsp.logging";

    /**
     * Read once when the class loads. Any failure, including a missing property, is ignored, so
     * logging stays off until setLogging is called.
     */
    static
    {
        try
        {
            RimPublicProperties rimPublicProperties = RimPublicProperties.getInstance();
            logging = rimPublicProperties.getBooleanProperty(OcspHandlerLogger.KEY_DEBUG_LOGGING, false);
        }
        catch (Throwable t) {}
    }

    /**
     * Logging method using the default log level
     */
    public static void log(String logMsg)
    {
        // Uses the fixed level 4, so these messages are also dropped while the flag is off.
        log(LogService.LEVEL_DEBUG, logMsg);
    }

    /**
     * Logging method used for writing messages with the given level
     */
    public static void log(int errorClass, String logMsg)
    {
        // Messages are dropped while the flag is off. setLogging can change the flag at runtime.
        if (logging)
        {
            log(errorClass, thisHandlerName, logMsg);
        }
    }

    /**
     * Logs and prints to the standard output the stack trace of the given
     * throwable.
     *
     * @param t The throwable whose stack trace should be logged.
     */
    public static void logStackTraceOfThrowable(Throwable t)
    {
        // Unlike log, this does not check the logging flag.
        logStackTraceOfThrowable(thisHandlerName, t);
    }

    /**
     * Returns the logger's current status. (True means enabled.)
     *
     * @return logging The logger's current status.
     */
    public static boolean isLogging()
    {
        return logging;
    }

    /**
     * Sets the flag that indicates whether the logger is enabled or not.
     *
     * @param logging The new flag that will be used.
     */
    public static void setLogging(boolean logging)
    {
        OcspHandlerLogger.logging = logging;
    }
}
