/*
 * Sends XML content, pane attributes and throwable stack traces to the static transcoder logging
 * methods, passing the same XML MIME type with each.
 */
package torbeto.mirrim.xmllog;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class XmlLogger extends TranscoderLogger
{
    /**
     * All three methods pass this as the first argument, so their entries share one type.
     */
    private static final String XML_MIME_TYPE = "vnd.rim.xml";

    protected XmlLogger()
    {
    }
    
    public static void logXml(String content)
    {
        TranscoderLogger.log(XML_MIME_TYPE, content);
    }

    public static void logAttribute(PaneLogAttribute attribute)
    {
        TranscoderLogger.log(XML_MIME_TYPE, attribute);
    }

    public static void recordThrowable(Throwable throwable)
    {
        TranscoderLogger.logStackTraceOfThrowable(XML_MIME_TYPE, throwable);
    }
    
}
