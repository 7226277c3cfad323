/*
 * Writes IP layer messages to the LOG service, which is obtained lazily from the
 * IPProxyServiceApplication service broker. The public entry points first check
 * IPLayerSharedData.isLoggingOn; logStackTraceOfThrowable is the exception. They then route
 * through internallog, which splits the message into lines and tags each line with the layer name
 * and an optional event category. When no log service is available, calls return without logging.
 */
package net.rim.protocol.iplayer.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.shared.service.log.LogMessage;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.utility.logging.attribute.MultilinePaneLogAttribute;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class IPLayerLogger
{
    protected static LogService logService;
    /**
     * Stays true even if the broker returned null, in which case later calls skip logging without
     * asking the broker again.
     */
    protected static boolean initialized = false;

    protected static void init()
    {
        try
        {
            if (logService == null)
            {
                // Acquired once; later init calls keep the existing service.
                logService = (LogService)IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
            }
        }
        catch (Exception ex)
        {
            // do nothing... logging will be turned off
            System.out.println ("NO LogService Loaded");
            // Returning before initialized is set means the lookup is retried on the next log
            // call.
            return;
        }

        initialized = true;
    }

    private static void internallog(int level, String category, String message, Throwable throwable)
    {
        if (!initialized)
            init();

        if (logService == null)
            return;

        // Each line of the message is appended as its own log line.
        PaneLogAttribute log = new PaneLogAttribute();

        if (message != null)
        {
            // Both \r and \n are delimiters and adjacent delimiters merge, so "a\r\nb" yields two
            // lines and blank lines disappear.
            StringTokenizer st = new StringTokenizer(message, "\r\n");

            while (st.hasMoreTokens())
            {
                // Layer and category are repeated on every line, so each split line carries them.
                log.append(IPLayerLogConstants.Attribute_LAYER, IPLayerLogConstants.Layer);

                if (category != null)
                    log.append(IPLayerLogConstants.Attribute_EVENT, category);

                log.append(null, st.nextToken());
                log.newLine();
            }
        }

        // Also reached when the message was null or held only line breaks; the pane is then empty
        // and only the throwable is passed along.
        logService.log(level, log, throwable);
    }

    public static void log(String message)
    {
        // Level 4 is the default for messages logged without a level.
        if (IPLayerSharedData.isLoggingOn())
            internallog(4, null, message, null);
    }

    public static void log(int level, String message)
    {
        if (IPLayerSharedData.isLoggingOn())
            internallog(level, null, message, null);
    }

    public static void log(int level, PaneLogAttribute log)
    {
        // The pane is flattened to text and split again by internallog, which adds the layer tags
        // per line.
        if (IPLayerSharedData.isLoggingOn())
            internallog(level, null, log.toString(), null);
    }

    public static void log(int level, MultilinePaneLogAttribute log)
    {
        if (IPLayerSharedData.isLoggingOn())
        {
            // Repeats internallog's lazy init because this overload logs the multiline attribute
            // directly rather than through internallog.
            if (!initialized)
                init();

            if (logService == null)
                return;

            log.append(IPLayerLogConstants.Attribute_LAYER, IPLayerLogConstants.Layer, true);
            logService.log(level, log, null);
        }
    }


    /**
     * Unlike the other entry points, this one does not check isLoggingOn, so it logs whenever a
     * log service exists.
     */
    public static void logStackTraceOfThrowable(int level, Throwable throwable)
    {
        // A logged stack trace is shown as an exception event
        internallog(level, IPLayerLogConstants.Value_Exception, ThrowableStackTrace.toString(throwable), throwable);
    }

    public static void logThreadStatus(int level, String threadName, String statusEvent)
    {
        if (IPLayerSharedData.isLoggingOn())
        {
            PaneLogAttribute log = new PaneLogAttribute();

            log.append(IPLayerLogConstants.Attribute_THREAD, threadName);
            // The status event is passed as the category, so it appears as the event attribute on
            // each line.
            internallog(level, statusEvent, log.toString(), null);
        }
    }


    public static String getResource(String key)
    {
         return LogMessage.getMessageForCode(key);
    }
}
