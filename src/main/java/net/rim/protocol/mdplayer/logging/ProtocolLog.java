/*
 * Sends protocol log text to a LogService at debug level. The public methods turn a message,
 * attribute, stack trace or thread status into a string and pass it to writeLog. writeLog splits
 * the string into lines, tags each line with the layer and an optional event, and logs them. The
 * service is looked up on first use and kept in a static field shared by all callers.
 */
package net.rim.protocol.mdplayer.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.service.log.LogEvent;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ProtocolLog
{
    /**
     * Stays null until the first writeLog; while it is null, each call tries the lookup again.
     */
    private static LogService logService = null;
        
    private static void writeLog( String event, String msg, Throwable throwable)
    {        
        try
        {
            if( logService == null )
            {
                logService = (LogService)
                    IPProxyServiceApplication.getServiceBroker().acquireService( "LOG" ); //$NON-NLS-1$
            }
        }
        catch(Exception e)
        {
            System.out.println("NO LogService Loaded"); //$NON-NLS-1$
            // If the lookup fails, the message is dropped.
            return;
        }

        PaneLogAttribute attribute = new PaneLogAttribute();
        // Either CR or LF splits the text, and blank lines disappear: "a\r\n\r\nb" gives two
        // lines. An empty message still logs, with an empty attribute.
        StringTokenizer lt = new StringTokenizer(msg, "\r\n");  //$NON-NLS-1$
        while( lt.hasMoreTokens() )
        {
            attribute.appendPair( LogKeys.LAYER_KEY, LogKeys.logComponent);
            if( event != null )
                attribute.appendPair( LogKeys.EVENT_KEY, event);
            attribute.appendPair( null, lt.nextToken() );
            attribute.newLine();
        }
        logService.logThrowable( LogService.LEVEL_DEBUG, attribute, throwable);
    }

    public static void log( String msg )
    {
        writeLog(null, msg, null);
    }
    
    public static void logAttribute( PaneLogAttribute attribute )
    {
       writeLog(null, attribute.toString(), null);         
    }

    public static void logStackTraceOfThrowable( Throwable throwable )
    {
        String stackTrace = ExceptionFormatter.getStackTrace( throwable );
        // The exception key becomes the event, and the throwable is passed on as well as its
        // formatted trace.
        writeLog(LogKeys.EXCEPTION_KEY, stackTrace, throwable);
    }     

    /**
     * Logs the status of a thread
     *
     */
    public static void logThreadStatus( String threadName, String threadStatus )
    {
        PaneLogAttribute attribute = new PaneLogAttribute();
        attribute.appendPair( LogKeys.THREAD_KEY, threadName);
        // The thread status goes in as the event label.
        writeLog( threadStatus, attribute.toString(), null); 
    }

    public static String getResource( String key )
    {
        return LogEvent.translate(key);
    }
}
