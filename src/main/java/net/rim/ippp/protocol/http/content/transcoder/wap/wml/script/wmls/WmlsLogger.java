package net.rim.ippp.protocol.http.content.transcoder.wap.wml.script.wmls;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * The WmlsTranscoder specific logger class.
 * 
 * <p>
 * This class handles all the logging specific to the WmlsTranscoder component.
 */
public class WmlsLogger extends TranscoderLogger
{

    /**
     * Category name passed with every message from the methods below, so all WMLScript output is
     * grouped under "wmls".
     */
    private final static String LOG_CATEGORY = "wmls";

    /**
     * Log a message. This method is used to log messages that are specific to
     * the Wmls script components.
     * 
     * @param logmessage The String message that needs to be logged.
     */
    public static void log( String logmessage )
    {
        // Delegates to the inherited TranscoderLogger method that takes a category.
        log( LOG_CATEGORY, logmessage );
    }

    /**
     * Write a log attribute to a pane.
     * 
     * @param logAttribute The attribute to be logged.
     */
    public static void logPaneAttribute(PaneLogAttribute logAttribute)
    {
        log( LOG_CATEGORY, logAttribute );
    }

    /**
     *  Helper method for dumping out stack traces in a human
     *  readable format.
     *
     *  @param t being traced
     *  
     */
    
    public static void logStackTraceOfThrowable( Throwable t )
    {
        // Uses the same category, so stack traces appear beside the messages logged through log.
        logStackTraceOfThrowable( LOG_CATEGORY, t );
    }
}
