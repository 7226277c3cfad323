package net.rim.protocol.iplayer.connection.handler.logging;

import java.util.StringTokenizer;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.utility.logging.attribute.MultilinePaneLogAttribute;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * Logger class used by the connection handlers.
 * 
 * @see LogHelper
 */
public class HandlerLogger extends LogHelper {
    /**
     * Constructs a HandlerLogger instance.
     */
    protected HandlerLogger() {
        // do nothing
    }

    /**
     * Handler logging. Each line of the message is logged together with the
     * handler name and, if given, the event.
     * 
     * @param level
     *        The logging level
     * @param handlerName
     *        The name of the handler
     * @param event
     *        The name of the event
     * @param message
     *        The message to be logged
     */
    private static void internallog( final int level, final String handlerName, final String event, final String message ) {
        PaneLogAttribute logAttribute = new PaneLogAttribute();
        // CR and LF both count as delimiters, so blank lines vanish, and "a\r\n\r\nb" logs two
        // lines. The message must not be null. If it has no tokens, an empty attribute is still
        // logged.
        StringTokenizer st = new StringTokenizer( message, "\r\n" ); //$NON-NLS-1$

        while ( st.hasMoreTokens() ) {
            // The handler name, and the event if given, are repeated on every line so that each
            // output line can be read on its own.
            logAttribute.append( HandlerLogConstants.Attribute_HANDLER, handlerName );
            if ( event != null ) {
                logAttribute.append( HandlerLogConstants.Attribute_EVENT, event );
            }
            logAttribute.append( null, st.nextToken() );
            logAttribute.newLine();
        }
        log( level, logAttribute );
    }

    /**
     * Log message.
     * 
     * @param level
     *        The logging level
     * @param handlerName
     *        The name of the handler
     * @param message
     *        The message to be logged
     */
    public static void log( final int level, final String handlerName, final String message ) {
        internallog( level, handlerName, null, message );
    }

    /**
     * Log a stack trace of a <code>Throwable</code>.
     * 
     * @param handlerName
     *        The name of the handler
     * @param throwable
     *        The exception to be logged
     */
    protected static void logStackTraceOfThrowable( final String handlerName, final Throwable throwable ) {
        // Always logs at level 4 with the exception event, one logged line per stack trace line.
        internallog( LogService.LEVEL_DEBUG, handlerName, HandlerLogConstants.Value_Exception, ThrowableStackTrace.toString( throwable ) );
    }

    /**
     * Log log attribute.
     * 
     * @param level
     *        The logging level
     * @param handlerName
     *        The name of the handler
     * @param logAttribute
     *        The attributes to be logged
     */
    public static void log( final int level, final String handlerName, final PaneLogAttribute logAttribute ) {
        // The attribute is flattened to text, so each of its lines is split apart and prefixed
        // with the handler name like a plain message.
        internallog( level, handlerName, null, logAttribute.toString() );
    }

    /**
     * Log message or log attribute.
     * 
     * @param level
     *        The logging level
     * @param handlerName
     *        The name of the handler
     * @param logAttribute
     *        The multiple panes of attributes to be logged
     */
    public static void log( final int level, final String handlerName, final MultilinePaneLogAttribute logAttribute ) {
        // This appends to the caller's attribute. Passing the same instance again appends the
        // handler entry a second time.
        logAttribute.appendString( HandlerLogConstants.Attribute_HANDLER, handlerName, true );
        logMultiline( level, logAttribute );
    }
}
