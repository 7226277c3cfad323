/*
 * Gates the CRL handler's log output behind one static flag. The flag is read from configuration
 * when the class loads and can be changed later through setLogging; each call then checks it
 * before passing the message to the inherited HandlerLogger methods under the "CRL" tag.
 */
package net.rim.protocol.iplayer.connection.handler.device.crl.handler;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.shared.service.log.LogService;

public class CrlLogger extends HandlerLogger
{

    /**
     * Logs at level 4 under the "CRL" tag, and only while logging is on.
     */
    public static void log(String message)
    {
        if(!logging)
            return;
        else
        {
            log(LogService.LEVEL_DEBUG, message);
            return;
        }
    }

    public static void log(int threshold, String message)
    {
        if(!logging)
            return;
        else
        {
            // Calls the inherited three-argument log, so every line carries the CRL tag.
            log(threshold, "CRL", message);
            return;
        }
    }

    public static void logStackTraceOfThrowable(Throwable error)
    {
        // This call does not check the flag, so stack traces are written even when logging is off.
        logStackTraceOfThrowable("CRL", error);
    }

    public static boolean isLogging()
    {
        return logging;
    }

    public static void setLogging(boolean state)
    {
        // The change applies from the next log call on; the property is never read again.
        logging = state;
    }

    public static String getName()
    {
        return "CRL";
    }

    private static boolean logging = false;
    private static final String loggingKey = "application.handler.crl.logging";
    private static final String logTag = "CRL";

    /**
     * Reads the switch once, when the class loads. Any failure while reading leaves logging off.
     */
    static 
    {
        try
        {
            logging = RimPublicProperties.getInstance().getBooleanProperty("application.handler.crl.logging", false);
        }
        catch(Throwable tx)
        {
        }
    }
}
