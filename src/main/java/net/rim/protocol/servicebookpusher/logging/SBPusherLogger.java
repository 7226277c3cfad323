/*
 * Static logging front end for the service book pusher. Every public method ends in internallog.
 * On first use it acquires the "LOG" service from the application's service broker. It then splits
 * the message on CR and LF and logs one pane line per piece, at the requested level with an
 * optional Throwable. Each line is tagged with the layer and, when one is given, an event. Without
 * a log service, messages are dropped.
 */
package net.rim.protocol.servicebookpusher.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.service.log.LogEvent;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.utility.logging.attribute.LogAttributes;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class SBPusherLogger
    {
    protected static LogService logService;
    protected static boolean initialized = false;
    
    protected static void init()
        {
        try
            {
            if (logService == null)
                {
                logService =
                        (LogService) IPProxyServiceApplication.getServiceBroker()
                                .acquireService("LOG");
                }
            }
        catch (Exception e)
            {
            System.out.println("NO LogService Loaded");
            return;
            }
        // Reached only when acquisition did not throw. After a failure, initialized stays false,
        // so the next log call tries again.
        initialized = true;
        }
    
    private static void internallog(int level, String event, String event2,
            Throwable t)
        {
        if (!initialized)
            {
            init();
            }
        // Without a log service there is nowhere to send the pane, so the message is discarded.
        if (logService == null)
            {
            return;
            }
        PaneLogAttribute p = new PaneLogAttribute();
        if (event2 != null)
            {
            // Consecutive delimiters yield no empty tokens, so blank lines are dropped. A null
            // event2 still logs an empty pane.
            StringTokenizer st = new StringTokenizer(event2, "\r\n");
            while (st.hasMoreTokens())
                {
                p.append(SBPusherLogConstants.Attribute_LAYER,
                        SBPusherLogConstants.Layer);
                if (event != null)
                    {
                    p.append(SBPusherLogConstants.Attribute_EVENT, event);
                    }
                p.append(null, st.nextToken());
                p.newLine();
                }
            }
        logService.log(level, p, t);
        }
    
    public static void log(LogAttributes l)
        {
        log(l.toString());
        }
    
    public static void log(String message)
        {
        internallog(LogService.LEVEL_DEBUG, null, message, null);
        }
    
    public static void log(int level, String message)
        {
        internallog(level, null, message, null);
        }
    
    public static void log(int level, PaneLogAttribute p)
        {
        internallog(level, null, p.toString(), null);
        }
    
    public static void logStackTraceOfThrowable(Throwable throwable)
        {
        internallog(LogService.LEVEL_ERROR, SBPusherLogConstants.Value_Exception,
                ThrowableStackTrace.toString(throwable), throwable);
        }
    
    public static String getResource(String key)
        {
        return LogEvent.translate(key);
        }
    
    /**
     * status becomes the event attribute and the thread entry becomes the body, so both end up on
     * the same logged line.
     */
    public static void logThreadStatus(int type, String event, String status)
        {
        PaneLogAttribute pane = new PaneLogAttribute();
        pane.append(SBPusherLogConstants.Attribute_THREAD, event);
        internallog(type, status, pane.toString(), null);
        }
    }
