/*
 * Static helpers that pass log entries, pane attributes and throwable stack traces to
 * ApplicationLogger, each tagged with LogConfig.category.
 */
package net.rim.ippp.logging;

import net.rim.application.logging.ApplicationLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class AppLogger
extends ApplicationLogger
{
    static public void logMessage ( int logEntryType, String data )
    {
        // LogConfig.category is read on every call, so a change to it applies to later messages.
        ApplicationLogger.log( logEntryType, LogConfig.category, data );
    }

    static public void logPane( PaneLogAttribute pane )
    {
        ApplicationLogger.log( LogConfig.category, pane );
    }

    static public void logThrowable ( Throwable e )
    {
        ApplicationLogger.logStackTraceOfThrowable( LogConfig.category, e );
    }
}
