/*
 * Sends text to a logging service obtained from the application's service broker, formatting it as
 * a pane of keyed lines. Every public entry point funnels into writeLog, which does nothing unless
 * SrpSession reports that logging is enabled. writeLog then looks up the service on first use,
 * splits the text on line breaks and logs one pane line per piece, holding the layer key, the
 * optional event tag and the text. The service reference is cached in a static field shared by all
 * callers.
 */
package net.rim.ippp.a.b.g.M.log;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.logging2.LogMessage;
import net.rim.ippp.logging2.LogTarget2;
import net.rim.ippp.srp.session.SrpSession;
import net.rim.ippp.app.common.util.format.StackTraces;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class Log
{
    /**
     * Null until the "LOG" service is acquired; once set it is reused and never cleared.
     */
    private static LogTarget2 logService;

    private static void writeLog(int level, String tag, String log, Throwable exception)
    {
        if (SrpSession.isLoggingEnabled())
        {
            try
            {
                if (logService == null)
                {
                    // Because the field stays null after a failed lookup, the broker is asked
                    // again on the next logging call.
                    logService = (LogTarget2)IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
                }
            }
            catch (Exception ex)
            {
                System.out.println("NO LogService Loaded");
            }
            if (logService == null)
            {
                // Without a service the message is dropped, and only the console line printed when
                // the lookup threw gives any sign of it.
                return;
            }

            PaneLogAttribute pane = new PaneLogAttribute();
            if (log != null)
            {
                // CR and LF are separate delimiters, so "a\r\nb" yields two lines and blank lines
                // produce none; a null log still sends an empty pane along with any exception.
                StringTokenizer st = new StringTokenizer(log, "\r\n");
                while (st.hasMoreTokens())
                {
                    pane.append(LogKeys.layerKey, LogKeys.defaultTag);
                    if (tag != null)
                    {
                        pane.append(LogKeys.eventKey, tag);
                    }
                    pane.append(null, st.nextToken());
                    pane.newLine();
                }
            }

            logService.log(level, pane, exception);
        }
    }

    public static void logMessage(int level, String log)
    {
        writeLog(level, null, log, null);
    }

    public static void logAttribute(int level, PaneLogAttribute pane)
    {
        // The pane is flattened to a string and re-split in writeLog, so each of its lines gets
        // the layer key added again.
        writeLog(level, null, pane.toString(), null);
    }

    public static void logException(int level, Throwable exception)
    {
        writeLog(level, LogKeys.exceptionKey, StackTraces.stackTraceToString(exception), exception);
    }

    /**
     * The text goes under the thread key, and the tag becomes the event key of each line.
     */
    public static void logTagged(int level, String log, String tag)
    {
        PaneLogAttribute pane = new PaneLogAttribute();
        pane.append(LogKeys.threadKey, log);
        writeLog(level, tag, pane.toString(), null);
    }

    public static String getResource(String key)
    {
        return LogMessage.localize(key);
    }
}
