package torbeto.mirrim.mirrimxml;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Logging for this package. Every call goes to the static TranscoderLogger methods with one fixed
 * tag.
 */
public class XmlLogger extends TranscoderLogger
{
    /**
     * Every message logged through this class carries this tag. Changing it moves all entries from
     * these methods to another tag.
     */
    private final static String logTag = "vnd.rim.xml";

    //Forbid the XmlLogger class from being instantiated. All methods in this class are static.
    protected XmlLogger() {}

    /**
    * Log information.
    * @param msg a String containing the message to be logged.
    */
    public static void logInfo(String msg)
    {
        log(logTag, msg);
    }

    /**
    * Log pane log attributes of information.
    * @param msg a PaneLogAttribute containing the message to be logged.
    */
    public static void logAttribute(PaneLogAttribute msg)
    {
        log(logTag, msg);
    }

    /**
     * Log the stack trace of a Throwable object.
     * @param e A Throwable to be logged.
     */
    public static void logThrowable(Throwable e)
    {
        // The stack trace is logged, not just the message, and it goes under the same tag.
        logStackTraceOfThrowable(logTag, e);
    }
}
