package net.rim.application.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.service.log.LogRecord;
import net.rim.shared.service.log.LogService;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * This ApplicationLogger class provides logging facilities for the IP Proxy in whole.
 * This class logs the following:
 *		- Logical Message
 *		- Assertion attribute information
 *		- Exception
 */

public abstract class ApplicationLogger
{
    /**
     * Acquired on the first write and then reused. If acquisition throws, that message is dropped
     * and the next write tries again.
     */
    private static LogService logService;

	/**
	 * This method writes log to the log service
	 * @param i log level
	 * @param tag - Information given to layer
	 * @param event
	 * @param message
	 * @param throwable
	 */
    private static void writeLog(int i, String tag, String event, String message, Throwable throwable)
    {
        try
        {
            if(logService == null )
            {
            	// 1. Get LOG service from the service broker.
                logService = (LogService)IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
            }
        }
        catch (Exception e)
        {
            System.out.println("NO LogService Loaded");
            return;
        }
        PaneLogAttribute logAttribute = new PaneLogAttribute();

        // CR and LF are both delimiters, and StringTokenizer skips empty tokens, so blank lines
        // disappear. Each remaining line becomes its own row, repeating LAYER, and EVENT when it
        // is given.
        StringTokenizer stringtokenizer = new StringTokenizer(message, "\r\n");
        while(stringtokenizer.hasMoreTokens())
        {
            logAttribute.append("LAYER", tag);
            if(event != null)
            {
            	logAttribute.append("EVENT", event);
            }
            // 2. Attribute appended to table.
            logAttribute.append(null, stringtokenizer.nextToken());
            logAttribute.newLine();
        }

        // 3. Log message and attribute to log service.
        logService.log(i, logAttribute, throwable);
    }

    protected static void logMessage(int i, String tag, String message)
    {
        writeLog(i, tag, null, message, null);
    }
	/**
     * This method will log attribute to file. For new line in string of attribute we use "\r\n"
     * @param tag - Information given to layer
     * @param logAttribute
	 */
    protected static void logAttribute(String tag, PaneLogAttribute logAttribute)
    {
        String message = logAttribute.toString();
        // Attribute dumps are always written at level 4.
        writeLog(4, tag, null, message, null);
    }

    protected static void logException(String tag, Throwable throwable)
    {
        // Only the message text is split into rows; the throwable itself is passed to the log
        // service unchanged, at level 1.
        String message = throwable.getMessage();
        if(message == null)
        {
            message = throwable.toString();
        }
        writeLog(1, tag, "Exception", message, throwable);
    }

    public static String getResource(String key)
    {
        return LogRecord.getResource(key);
    }

}
