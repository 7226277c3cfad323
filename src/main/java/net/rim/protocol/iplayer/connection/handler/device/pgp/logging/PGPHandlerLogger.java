/*
 * Wraps the shared handler logger for the PGP handler: a static on/off flag gates the string and
 * attribute logs, which go out at debug level under the name "PGP". The flag is static, so
 * setLogging changes it for every caller in the process.
 */
package net.rim.protocol.iplayer.connection.handler.device.pgp.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * Logger for the PGP handler
 */
public class PGPHandlerLogger extends HandlerLogger
{
    /**
     * Starts off, so nothing is logged until setLogging(true) is called.
     */
    private static boolean logging = false;
    private static final String thisHandlerName = "PGP";

    /**
     * Returns whether this handler is logging
     */
    public static boolean isLogging()
    {
        return logging;
    }
    
    /**
     * Sets the handler logging flag
     */
    public static void setLogging(boolean logging)
    {
        PGPHandlerLogger.logging = logging;
    }
    
    /**
     * Logs the string if logging is enabled.
	 * @param logString the String to include in the log message.
	 */
	public static void log(String logString)
	{
        if(!logging)
            return;
            
        log(LogService.LEVEL_DEBUG,thisHandlerName,logString);
	}
    
    /**
     * Logs the attribute if logging is enabled.
	 * @param logAttribute the log attribute to add to the log message.
	 */
	public static void log(PaneLogAttribute logAttribute)
	{
        if(!logging)
            return;
            
        log(LogService.LEVEL_DEBUG,thisHandlerName,
            logAttribute);
	}
    
    /**
     * Logs a throwable
     */
    public static void logStackTraceOfThrowable(Throwable t)
    {
        // Unlike the two log methods, this writes the stack trace whether or not the flag is set.
        logStackTraceOfThrowable(thisHandlerName,t);
    }
}
