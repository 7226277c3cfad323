package torbeto.mirrim.mirrimwml;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Static helpers that pass every message, attribute and stack trace to TranscoderLogger with the
 * same WML content type.
 */
public class WmlLogger extends TranscoderLogger{
    
    /**
     * The MIME media type associated with WML Transcoder.
     */
     private static final String CONTENT_TYPE = "vnd.wap.wml";
     
    /**
     * Protected constructor. Use the static methods provided to perform logging.
     */
    protected WmlLogger() {}
    
    
    /**
     * Logs the specified message.
     * 
     * @param message The message to be logged.
     */
    public static void logMessage(String message) {
        // The content type is the subtype alone, with no text/ prefix; all three methods pass the
        // same constant.
        TranscoderLogger.log(CONTENT_TYPE, message);
    }
    
    
    /**
     * Logs the specified attribute.
     * 
     * @param attribute  The log attribute to be logged.
     */
    public static void logAttribute(PaneLogAttribute attribute) {
        TranscoderLogger.log(CONTENT_TYPE, attribute);
    }
    
    
    /** 
     * Logs the stack trace of the specified throwable.
     * 
     * @param throwable The Throwable that caused the error.
     */
    public static void logThrowable(Throwable throwable) {
        TranscoderLogger.logStackTraceOfThrowable(CONTENT_TYPE, throwable);
    }
}
