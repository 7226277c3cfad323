/*
 * Writes multi-line text to pane logs with a handler column on every line. The text overloads and
 * logStackTraceOfThrowable all go through internallog, which splits the text into lines, tags each
 * line with the handler and an optional event, and logs everything in one call. The
 * MultilinePaneLogAttribute overload instead puts the handler onto each existing line of the
 * attribute.
 */
package net.rim.ippp.logging6;

import java.util.StringTokenizer;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.app.common.util.format.StackTraces;
import net.rim.utility.logging.attribute.MultilinePaneLogAttribute;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class PaneLogger extends LogHelper
{

    private static void internallog(int level, String handler, String event, String arg)
    {
        PaneLogAttribute attribute = new PaneLogAttribute();
        // CR and LF are both delimiters and empty tokens are skipped, so blank lines vanish and a,
        // CR, LF, b yields two lines, not three.
        StringTokenizer token = new StringTokenizer(arg, "\r\n");
        while (token.hasMoreTokens())
        {
            attribute.append(HandlerResources.handlerKey, handler);
            if (event != null)
            {
                attribute.append(HandlerResources.eventKey, event);
            }
            attribute.append(null, token.nextToken());
            attribute.newLine();
        }
        // A single log call carries all the lines; empty text or text made only of line breaks
        // still logs an attribute with no lines.
        log(level, attribute);
    }

    public static void log(int level, String handler, String arg)
    {
        internallog(level, handler, null, arg);
    }

    public static void logStackTraceOfThrowable(String handler, Throwable throwable)
    {
        internallog(4, handler, HandlerResources.EXCEPTION_KEY, StackTraces.stackTraceToString(throwable));
    }

    public static void log(int level, String handler, PaneLogAttribute arg)
    {
        // The attribute is flattened to text and split again, so its columns arrive as plain text
        // beside the handler column.
        internallog(level, handler, null, arg.toString());
    }

    public static void log(int level, String handler, MultilinePaneLogAttribute arg)
    {
        arg.putForAllLines(HandlerResources.handlerKey, handler, true);
        log(level, arg);
    }
}
