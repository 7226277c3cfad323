/*
 * Static helpers that send messages, pane attributes or throwable stack traces to TranscoderLogger
 * under the fixed source "vnd.rim.cod".
 */
package torbeto.mirrim.mirrimcod;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class CodLogger extends TranscoderLogger
{
    private static final String logSource = "vnd.rim.cod";
    /**
     * Protected, so only subclasses and this package can create instances; the static methods need
     * no instance.
     */
    protected CodLogger()
    {
        super();
    }
    
    public static void logMessage(String message)
    {
        TranscoderLogger.log(logSource, message);
    }
    
    public static void logAttribute(PaneLogAttribute attribute)
    {
        TranscoderLogger.log(logSource, attribute);
    }
    
    public static void logThrowable(Throwable throwable)
    {
        TranscoderLogger.logStackTraceOfThrowable(logSource, throwable);
    }
    
}
