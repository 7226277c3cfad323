/*
 * Gates debug output for the default handler behind one static flag: setLogging turns it on or
 * off, and log passes each message to the inherited three-argument log only while the flag is set.
 */
package net.rim.protocol.iplayer.connection.handler.device.defaulthandler.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.shared.service.log.LogService;

public class DefaultLogger extends HandlerLogger
{

    public DefaultLogger()
    {
    }

    public static boolean isLogging()
    {
        return logging;
    }

    public static void setLogging(boolean state)
    {
        logging = state;
    }

    /**
     * Logs at level 4 under "DEFAULT" only when enabled. Logging starts off and changes only
     * through setLogging.
     */
    public static void log(String message)
    {
        if(!logging)
            return;
        else
        {
            log(LogService.LEVEL_DEBUG, "DEFAULT", message);
            return;
        }
    }

    /**
     * The flag is shared by all instances and callers, because every method that reads or writes
     * it is static.
     */
    private static boolean logging = false;
    private static final String logTag = "DEFAULT";

}
