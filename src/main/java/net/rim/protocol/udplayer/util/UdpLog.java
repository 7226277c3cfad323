package net.rim.protocol.udplayer.util;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.log.LogEvent;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * <code>UdpLog</code> is a helper class for centralized logging through the
 * LogService.
 */
public class UdpLog
{
    /**
     * The LogService used for logging
     */
    private static LogService logService;

    /**
     * log a message to the LogService
     * @param event the logEvent assigned
     * @param message the message to be logged
     * @param throwable the message being logged by a catch block
     */

    private static void logMessage(String event, String message, Throwable throwable)
    {
        try
        {
            // The log service is acquired lazily and cached. If acquisition throws, it stays null
            // and the next call tries again.
            if (logService == null)
                logService =
                    (LogService) IPProxyServiceApplication
                        .getServiceBroker()
                        .acquireService("LOG");
        }
        catch (Exception e)
        {
            System.out.println("NO LogService Loaded");
        }
        if (logService == null)
            return;
        PaneLogAttribute attr = new PaneLogAttribute();
        // The message is split on CR and LF with empty pieces skipped, so "a\r\nb" gives two log
        // lines and no blank one.
        StringTokenizer stk = new StringTokenizer(message, "\r\n");

        // one log line per line of the message
        while (stk.hasMoreTokens())
        {
            // Layer and event are repeated on every line, so each line stands alone in the log.
            attr.appendPair(ServiceInfo.LAYER_KEY, ServiceInfo.serviceName);
            if (event != null)
                attr.appendPair(ServiceInfo.EVENT_KEY, event);
            attr.appendPair(null, stk.nextToken());
            attr.newLine();
        }

        // Every message from this class is sent at the same level. A null throwable means that no
        // stack trace is attached.
        logService.logThrowable(LogService.LEVEL_DEBUG, attr, throwable);
    }

    /**
     * default logging for Layers
     * @param message the message to be logged
     */

    public static void log(String message)
    {
        logMessage(null, message, null);
    }

    /**
     * log with attributes
     * @param attr the layer's attributes logged
     */
    public static void logAttributes(PaneLogAttribute attr)
    {
        logMessage(null, attr.toString(), null);
    }

    /**
     * log the stack trace of a throwable
     * @param throwable the message being logged by a catch block
     */

    public static void logStackTraceOfThrowable(Throwable throwable)
    {
        logMessage(
            ServiceInfo.EXCEPTION_KEY,
            ExceptionFormatter.getStackTrace(throwable),
            throwable);
    }

    /**
     * log the status of a Thread based on the task
     * @param threadName the thread to be logged
     * @param status the thread status logged
     */
    public static void logThreadStatus(String threadName, String status)
    {
        PaneLogAttribute attr = new PaneLogAttribute();
        attr.appendPair(ServiceInfo.THREAD_KEY, threadName);
        // The status is passed as the event, so it is paired with EVENT_KEY ahead of the thread
        // name.
        logMessage(status, attr.toString(), null);
    }

    /**
     * @param key the resource key
     * @return the translated resource
     */
    public static String getResource(String key)
    {
        return LogEvent.translate(key);
    }

}
