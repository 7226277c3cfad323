package net.rim.utility.xml.jaxp.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.service.log.LogEvent;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Logging helpers for the jaxp category.
 */
public class JaxpLog
{
    /** The log service, acquired on first use. */
    private static LogService logService;

    /**
     * Logs a message, split into lines, with the given layer and event, and an optional <code>Throwable</code>.
     * 
     * @param level
     *            The log level under which the log is recorded.
     * @param msg
     *            The message to be logged.
     * @param t
     *            The <code>Throwable</code> of interest. May be <code>null</code>.
     */
    private static void internallog(final int level, final String layer, final String event, final String msg, final Throwable t)
    {
        // The service is looked up on first use. If the lookup fails, this call logs nothing, and
        // the field stays null, so the next call tries again.
        if (logService == null)
        {
            try
            {
                logService = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG"); //$NON-NLS-1$
            }
            catch (final Exception e)
            {
                // no log service available
                System.out.println("No LogService Loaded"); //$NON-NLS-1$
                return;
            }
        }

        final PaneLogAttribute att = new PaneLogAttribute();

        // Splits on CR and LF. Consecutive delimiters produce no empty tokens, so blank lines are
        // dropped.
        final StringTokenizer tokens = new StringTokenizer(msg, "\r\n"); //$NON-NLS-1$

        while (tokens.hasMoreTokens())
        {
            // Fill building blocks of message
            att.appendPair(LogCategories.LAYER_KEY, layer);
            if (event != null)
            {
                att.appendPair(LogCategories.EVENT_KEY, event);
            }
            att.appendPair(null, tokens.nextToken());

            att.newLine();
        }

        // The throwable, which may be null, is attached once after all lines rather than per line.
        logService.logThrowable(level, att, t);
    }

    /**
     * Logs a specified message.
     * 
     * @param level
     *            The log level under which the log is recorded.
     * @param msg
     *            The message to be logged.
     */
    public static void log(final int level, final String msg)
    {
        internallog(level, LogCategories.CATEGORY, null, msg, null);
    }

    /**
     * Logs a Log Attribute.
     * 
     * @param att
     *            The attribute to be logged.
     */
    public static void logAttribute(final PaneLogAttribute att)
    {
        // Fixed level 4. The attribute's text is split into lines again by internallog.
        internallog(LogService.LEVEL_DEBUG, LogCategories.CATEGORY, null, att.toString(), null);
    }

    /**
     * Looks up the resource text for the given key.
     * 
     * @param resourceKey
     *            key to grab resource content for.
     */
    public static String getResource(final String resourceKey)
    {
        return LogEvent.translate(resourceKey);
    }

    /**
     * Logs the stack trace of the specified <code>Throwable</code>.
     * 
     * @param t
     *            The <code>Throwable</code> of interest.
     */
    public static void logStackTraceOfThrowable(final Throwable t)
    {
        final String stackTrace = ThrowableStackTrace.toString(t);

        // Logged at level 1 and tagged with the exception event key.
        internallog(LogService.LEVEL_ERROR, LogCategories.CATEGORY, LogCategories.EXCEPTION_KEY, stackTrace, t);
    }
}
