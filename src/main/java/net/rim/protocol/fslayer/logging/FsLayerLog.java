package net.rim.protocol.fslayer.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.fslayer.LayerRegistry;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * This class is responsible for logging messages or throwable objects to the 
 * LogService.
 */
 
public class FsLayerLog
{
	/**
	 * Acquired on the first write while logging is enabled, then reused for later writes.
	 */
	private static LogService logService;
	
	/**
	 * Splits the message on CR and LF and writes each non-empty line as its own pane line. Each
	 * line carries the layer prefix and, when given, the event name. An empty message writes no
	 * lines but still passes the throwable on. A null message fails in the tokenizer.
	 */
	private static void writeLog(String eventName, String message, Throwable t)
	{
	    // Checked first, so disabled logging never touches the service broker.
	    if (!LayerRegistry.isLoggingEnabled())
	        return;
	    
	    // acquire the LogService if not already acquired, return if it cannot be loaded
        try
        {
            if (logService == null)
            {
                logService = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
            }
        }
        catch (Exception e)
        {
            System.out.println("NO LogService Loaded");
            return;
        }
        
        PaneLogAttribute paneAttr = new PaneLogAttribute();        
        StringTokenizer st = new StringTokenizer(message, "\r\n");

	    while (st.hasMoreTokens())
        {
	        paneAttr.appendPair(LogConstants.LAYER_KEY, LogConstants.logPrefix);
	        
	        if (eventName != null)
            {
                paneAttr.appendPair(LogConstants.EVENT_KEY, eventName);
            }
            paneAttr.appendPair(null, st.nextToken());
            paneAttr.newLine();
        }
	    
		logService.logThrowable(LogService.LEVEL_DEBUG, paneAttr, t);		
	}

	/**
	 * Log the specified string to the log service.
	 *
	 * @param msg The string to log.
	 */
	public static void log(String msg) {
		writeLog(null, msg, null);
	}

	/**
	 * The attribute is flattened to text and split again, so each of its lines gains the layer
	 * prefix.
	 */
	public static void logAttribute(PaneLogAttribute paneAttr) {
		writeLog(null, paneAttr.toString(), null);
	}
	
	/**
	 * Log the specified throwable to the log service.  This will write the
	 * full stack trace(s) of the throwable to the log service.
	 *
	 * @param t The throwable to log to the log service.
	 */
	public static void logStackTraceOfThrowable(Throwable t) {
		// The formatted trace is split into lines like any message, and t is also handed to the
		// log service.
		writeLog(LogConstants.EXCEPTION_KEY, 
				ExceptionFormatter.format(t), t);
	}
	
	/**
	 * The status becomes the event name, and the thread pair becomes the message text.
	 */
	public static void logThreadStatus(String threadName, String status) {
		PaneLogAttribute paneAttr = new PaneLogAttribute();
		paneAttr.appendPair(LogConstants.THREAD_KEY, threadName);
		
		String message = paneAttr.toString();
		
		writeLog(status, message, null);
	}
}
