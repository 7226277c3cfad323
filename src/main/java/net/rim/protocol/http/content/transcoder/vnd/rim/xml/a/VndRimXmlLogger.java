/*
 * Sends log text, pane attributes and throwable stack traces to the matching static methods of
 * TranscoderLogger, passing the fixed transcoder name with each.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.xml.a;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class VndRimXmlLogger extends TranscoderLogger {
    /**
     * Passed as the first argument in every forwarding call below.
     */
    private static final String transcoderName = "vnd.rim.xml";

    // This is the class: we don't want instantiatd
    protected VndRimXmlLogger ()
    {
    	super();    	
    }   
    
    public static void log(String data)
    {
    	TranscoderLogger.log(transcoderName,data);
    }

    public static void log(PaneLogAttribute logData)
    {
    	TranscoderLogger.log(transcoderName,logData);
    }

    public static void logStackTraceOfThrowable(Throwable t)
   	{
 		TranscoderLogger.logStackTraceOfThrowable(transcoderName, t);
   	}

}
