package net.rim.protocol.iplayer.connection.handler.device.ldap.logging;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.logging.HandlerLog;
import net.rim.shared.service.log.LogService;

/**
 * Utility class to support LDAP Handler specific debugging.
 * 
 */
public class LdapLogger extends HandlerLog
{
    private static boolean logging = false;
    private static final String TAG = "LDAP";
    private static final String LOGGING_PROPERTY = "application.handler.ldap.logging";

    static
    {
        try
        {
            // Any failure while reading the property leaves logging off. The empty catch keeps
            // class initialization from failing because of it.
            logging = RimPublicProperties.getInstance().getBooleanProperty(LOGGING_PROPERTY, false);
        } catch (Throwable t)
        {
        }
    }

    /**
     * Log the given String.
     * 
     * @param s
     *            String to log
     */
    public static void log(String s)
    {
        // Messages without an explicit level are logged at level 4.
        log(LogService.LEVEL_DEBUG, s);
    }

    /**
     * Log the given String at the specified log level.
     * 
     * @param level
     *            the log level
     * @param s
     *            String to log
     */
    public static void log(int level, String s)
    {
        // When the flag is off, messages are dropped here and never reach HandlerLog.
        if (logging)
        {
            log(level, TAG, s);
        }
    }

    /**
     * Log the stack trace of the given Throwable.
     * 
     * @param t
     *            the Throwable to log
     */
    public static void logStackTraceOfThrowable(Throwable t)
    {
        logStackTraceOfThrowable(TAG, t);
    }

    public static boolean isLogging()
    {
        return logging;
    }

    public static void setLogging(boolean _logging)
    {
        LdapLogger.logging = _logging;
    }
}
