/*
 * Writes PGP-tagged messages and attributes through PaneLogger at level 4 while the shared static
 * enabled flag is set. The flag starts false, so nothing is logged until setEnabled(true) is
 * called.
 */
package net.rim.ippp.platform.server.gateway.engine.runtime.service.security.pgp.logging;

import net.rim.ippp.logging6.PaneLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/*
 * Logging for the PGP support code; messages are only
 * written while logging is enabled.
 */

public class PgpLog extends PaneLogger
{
    private static final String TAG = "PGP";
    private static boolean enabled = false;

    public static boolean isEnabled()
    {
        return enabled;
    }

    public static void setEnabled(boolean pgpLoggingEnabled)
    {
        enabled = pgpLoggingEnabled;
    }

    public static void log(String logText)
    {
        if (!enabled) return;
        log(4, TAG, logText);
    }

    public static void logAttribute(PaneLogAttribute logAttribute)
    {
        if (!enabled) return;
        log(4, TAG, logAttribute);
    }

    /**
     * Stack traces are written whatever the enabled flag says.
     */
    public static void logThrowable(Throwable throwable)
    {
        logStackTraceOfThrowable(TAG, throwable);
    }

}
