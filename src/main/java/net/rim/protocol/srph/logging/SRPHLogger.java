package net.rim.protocol.srph.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.service.log.LogEvent;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * The client interface to logging for messages from this protocol.
 */
public class SRPHLogger
{
    /**
     * The Log Service.
     */
    protected static LogService logService;

    /**
     * The indication of successful initialization.
     */
    protected static boolean initialized;

    /**
     * Starts false so the first internallog call runs init().
     */
    static
    {
        initialized = false;
    }

    /**
     * Initialize the Logger.
     *
     */
    protected static void init()
    {
       /**
         * Get the LogService.
         */
        try
        {
        	// A service that was already acquired is kept. The broker is asked only while none is
        	// held.
        	if(logService == null){
        		logService = ((LogService)(IPProxyServiceApplication.getServiceBroker().acquireService("LOG")));
        	}
        }
        catch (Exception e)
        {
        	// initialized stays false here, so every later internallog call tries init() again.
        	System.out.println("NO LogService Loaded");
            return;
        }

        /**
         * Indicate success.
         */
        initialized = true;
    }

    /**
     * Internal method for logging errors along with other information.
     *
     * @param logType The level of the message.
     * @param event   The name of the event.
     * @param str     String to be logged.
     * @param t       The throwable to be logged.
     */
    private static void internallog(int logType, String event, String str, Throwable t)
    {
        if (!initialized)
        {
            init();
        }
        if ( logService == null )
        {
            return;
        }

        PaneLogAttribute msg = new PaneLogAttribute();

        if (str != null)
        {
            // CR and LF both split, so each line becomes its own log line, each tagged with layer
            // and event. Blank lines produce no token and are dropped.
            StringTokenizer st = new StringTokenizer(str, "\r\n");

            while (st.hasMoreTokens())
            {
                msg.append(SRPHLogConstants.Attribute_LAYER, SRPHLogConstants.Layer);

                if (event != null)
                {
                    msg.append(SRPHLogConstants.Attribute_EVENT, event);
                }

                msg.append(null, st.nextToken());

                msg.newLine();
            }
        }

        // Runs even for a null or blank string, with an empty message. t may be null.
        logService.log( logType, msg, t );
    }

    /**
     * Log the specified string at level 4.
     *
     * @param s The string to log.
     */
    public static void log(String s)
    {
        internallog(LogService.LEVEL_DEBUG, null, s, null);
    }

    /**
     * Log the specified object at the specified log level.
     *
     * @param logType The level at which to log the object.
     * @param s       The string to use when the object is written.
     */
    public static void log(int logType, String s)
    {
        // Like internallog, this calls init() first and drops the message if no LogService is
        // available.
        if (!initialized)
        {
            init();
        }
        if ( logService == null )
        {
            return;
        }
        logService.log( logType, s, null );
    }

    /**
     * Log the specified object at the specified log level.
     *
     * @param logType The level at which to log the object.
     * @param content The object to be logged.
     */
    public static void log(int logType, PaneLogAttribute content)
    {
        // The content is flattened to text and split per line like a plain string. Null content
        // throws.
        internallog(logType, null, content.toString(), null);
    }

    /**
     * Log the specified exception's stack trace at the specified log level.
     *
     * @param logType The level at which to log the exception.
     * @param t       The exception to be logged.
     */
    public static void logStackTraceOfThrowable(int logType,
                                                Throwable t)
    {
        String tempString = ThrowableStackTrace.toString(t);

        // The throwable is passed as well as its text, so the service receives both.
        internallog(logType, SRPHLogConstants.Value_Exception, tempString, t);
    }

    /**
     * Log the current status of the specified thread (i.e., created, running,
     * stopped).
     *
     * @param logType   The level at which to log the status.
     * @param logThread The thread whose current status is required.
     * @param event     The nature of the status.
     */
    public static void logThreadStatus(int logType, String logThread, String event)
    {
        PaneLogAttribute msg = new PaneLogAttribute();

        msg.append(SRPHLogConstants.Attribute_THREAD, logThread);

        // The event becomes the EVENT attribute on every line.
        internallog(logType, event, msg.toString(), null);
    }
    
    public static String getResource(String code)
    {
        return LogEvent.translate( code );
    }
}
