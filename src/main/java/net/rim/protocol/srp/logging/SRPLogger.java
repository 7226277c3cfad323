package net.rim.protocol.srp.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.srp.SRPprotocolSharedData;
import net.rim.shared.service.log.LogMessage;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * <code>SRPLogger</code> is used to log messages for the SRP protocol service.
 * Messages are only logged when logging is turned on in <code>SRPprotocolSharedData</code>.
 * 
 *
 */
public class SRPLogger
{
    /**
     * Looked up on the first message logged while logging is on; stays null if the lookup fails.
     */
    private static LogService logService;
    
    ///////////////////////////////////////////////////////////////////////////
    //Protected Class Methods
    /////////////////////////////////////////////////////////////////////////// 
    
    /**
     * <code>internallog</code> logs the given message, one line per log entry, to the log service.
     * 
     * @param level defines the message log severity
     * @param event defines an event from the set of event predefined in <code>SRPLogConstants</code>
     * @param msg message to be logged
     * @param exception the <code>Throwable</code> associated with the logged event
     */
    private static void internallog(int level, String event, String msg, Throwable exception)
    {
        // While logging is off nothing is logged and the log service is not looked up.
        if (!SRPprotocolSharedData.isLoggingOn())
        {
            return;
        }
        if ( logService == null )
        {
            try
            {
                logService = (LogService)IPProxyServiceApplication.getServiceBroker().acquireService( "LOG" );
            }
            catch ( Exception e)
            {
                // The failure is only printed to standard output; because logService is still
                // null, the lookup is tried again on the next call.
                System.out.println( "NO LogService Loaded");
            }
        }
        if ( logService == null )
        {
            return;
        }
        
        PaneLogAttribute log = new PaneLogAttribute( );
        if ( msg != null )
        {
            // Each line of a multi-line message becomes its own log line, prefixed with the layer
            // and, if given, the event. Consecutive line breaks give no token, so empty lines are
            // dropped.
            StringTokenizer st = new StringTokenizer(msg, "\r\n");
            while (st.hasMoreTokens())
            {
                log.append( SRPLogConstants.Attribute_LAYER, SRPLogConstants.Layer );
                if ( event != null )
                {
                    log.append( SRPLogConstants.Attribute_EVENT, event );
                }
                log.append( null, st.nextToken() );
            
                log.newLine();
            }            
        }
        
        // Reached even when msg is null, so the Throwable is still passed on with an empty
        // attribute.
        logService.log( level, log, exception );  
    }

    
    ///////////////////////////////////////////////////////////////////////////
    //Public Class Methods
    /////////////////////////////////////////////////////////////////////////// 
    
    /**
     * <code>log</code> logs the given message to the log service by calling <code>internallog</code>.
     * 
     * @param level defines the message log severity
     * @param msg the message to be logged
     */
    public static void log(int level, String msg)
    {
        internallog(level, null, msg, null );
    }
    
    /**
     * <code>log</code> logs the given attribute to the log service by calling <code>internallog</code>.
     * 
     * @param level defines the message log severity
     * @param log defines a <code>PaneLogAttribute</code> object to be logged
     */
    public static void log(int level, PaneLogAttribute log)
    {
        // The attribute is flattened to text here and split again on line breaks in internallog.
        internallog(level, null, log.toString(), null);
    }

    
    /**
     * <code>logStackTraceOfThrowable</code> logs stack trace of the given <code>exception</code> to the log service
     * by calling <code>internallog</code>.
     * 
     * @param level defines the message log severity
     * @param e the <code>Throwable</code> associated with the logged event
     */
    public static void logStackTraceOfThrowable(int level, Throwable e)
    {
        // The stack trace text is logged line by line, and the Throwable itself also goes to the
        // log service.
        internallog(level, SRPLogConstants.Value_Exception, ThrowableStackTrace.toString(e), e);
    }

    /**
     * Logs the thread ID as an attribute, using the thread status as the event name.
     */
    public static void logThreadStatus(int level, String threadID, String threadStatus)
    {
        PaneLogAttribute log = new PaneLogAttribute();
        log.append( SRPLogConstants.Attribute_THREAD, threadID );

        internallog(level, threadStatus, log.toString(), null);
    }


    /**
     * SRPLogConstants calls this from its static initialisers, so it must not rely on those
     * constants.
     */
    public static String getResource(String key )
    {
        return LogMessage.getMessageForCode(key);
    }
}
