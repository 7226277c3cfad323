/*
 * Static facade that sends text messages to a LOG service obtained lazily from the IP proxy
 * application's service broker and cached in logService. Every public log method passes through
 * internallog. It splits the message on CR and LF characters and writes one pane line per
 * non-empty piece, each tagged with layer SCM and, when one is given, an event name. If the
 * service cannot be acquired, a notice is printed to standard output and the message is dropped.
 */
package net.rim.service.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.service.log.LogEvent;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ServiceControlManagerLogger
{
    private static LogService logService = null;

    /**
     * Defaults to debug level; only the stack-trace path uses this overload.
     */
    private static void internallog(String event, String message, Throwable exception)
    {
        internallog(LogService.LEVEL_DEBUG, event, message, exception);
    }

    private static void internallog(int level, String event, String message, Throwable exception)
    {
        try
        {
            // A failed acquisition leaves logService null, so each later call tries again until
            // one succeeds.
            if(logService == null)
                logService = (LogService)IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
        }
        catch(Exception e)
        {
            System.out.println("NO LogService Loaded");
        }
        if(logService == null)
            return;

        PaneLogAttribute attr = new PaneLogAttribute();
        // Consecutive delimiters yield no empty lines: "a\r\n\r\nb" gives the tokens a and b. An
        // empty message adds no lines, but the empty attribute is still logged.
        StringTokenizer tokens = new StringTokenizer(message, "\r\n");

        while(tokens.hasMoreTokens())
        {
            //set layer to SCM
            attr.appendPair(ServiceLogConstants.Attribute_LAYER, "SCM");

            if(event != null)
                attr.appendPair(ServiceLogConstants.Attribute_EVENT, event);

            attr.appendPair(null, tokens.nextToken());
            attr.newLine();
        }

        logService.log(level, attr, exception);
        return;
    }

    public static void log(String message)
    {
        log(LogService.LEVEL_DEBUG, message);
    }

    public static void log(int level, String message)
    {
        internallog(level, null, message, null);
    }

    public static void log(PaneLogAttribute attr)
    {
        log(LogService.LEVEL_DEBUG, attr);
    }

    public static void log(int level, PaneLogAttribute attr)
    {
        // The attribute is flattened to text and split again, so each of its line breaks becomes a
        // separate SCM-tagged line.
        internallog(level, null, attr.toString(), null);
    }

    public static void logStackTraceOfThrowable(Throwable t)
    {
        // The stack-trace text is logged line by line with the Exception event on each line, and
        // the throwable itself is also passed to the service.
        internallog(ServiceLogConstants.Value_Exception, ThrowableStackTrace.toString(t), t);
    }

    public static String getResource(String code)
    {
        return LogEvent.translate(code);
    }

}
