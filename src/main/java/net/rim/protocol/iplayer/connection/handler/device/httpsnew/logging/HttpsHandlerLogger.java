package net.rim.protocol.iplayer.connection.handler.device.httpsnew.logging;

import java.util.StringTokenizer;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpTransmission;
import net.rim.shared.service.log.LogService;

/**
 * Class HttpsHandlerLogger HttpsHandlerLogger is the events logger for all the https events.
 */
public class HttpsHandlerLogger extends HandlerLogger
{
    /** String name of the handler. */
    private static final String thisHandlerName = "HTTPSNEW";

    /**
     * Logs a string.
     * @param status the message to log
     */
    public static void log(String status)
    {
        // Every entry from this class is tagged with the handler name "HTTPSNEW".
        log(LogService.LEVEL_DEBUG, thisHandlerName, status);
    }

    /**
     * Logs a string with an HttpTransmission
     * @param headerString The header string of the log.
     * @param status the transmission to log, one log line per line of the transmission
     * @param deviceAddress The device address associated with the log.
     * @param connectionId Connection Handler ID.
     */
    public static void log(
        String headerString, 
        HttpTransmission status, 
        String deviceAddress, 
        int connectionId)
    {
        // All rows go into one PaneLogAttribute, which is written in a single log call at the end.
        PaneLogAttribute pl = new PaneLogAttribute();
        // split the transmission into lines, one log line each
        StringTokenizer st = new StringTokenizer(status.toString(), "\r\n");
        // CR and LF are both delimiters, so blank lines are dropped. An empty transmission still
        // makes the final log call.
        while (st.hasMoreTokens())
        {
            pl.append(HttpsHandlerLogConstants.Attribute_EVENT, headerString);
            // The device address is logged as given in the PIN attribute. There is no mapping
            // lookup and no null or empty check.
            pl.append(HttpsHandlerLogConstants.Attribute_DEVICEPIN, deviceAddress);
            pl.append(HttpsHandlerLogConstants.Attribute_CONNECTIONID, connectionId);
            pl.append(HttpsHandlerLogConstants.Attribute_HTTPTRANSMISSION, st.nextToken());
            pl.newLine();
        }

        StringBuffer sb = new StringBuffer();
        pl.appendTo(sb);
        log(LogService.LEVEL_DEBUG, thisHandlerName, sb.toString());
     }
     
    /**
     * Logs a PaneLogAttribute.
     * @param status the attributes to log
     */
    public static void log(PaneLogAttribute status)
    {
        log(LogService.LEVEL_DEBUG, thisHandlerName, status);
    }

    /**
     * Logs the stack trace of a throwable.
     * @param t The throwable of which to get the stack trace. 
     */
    public static void logStackTraceOfThrowable(Throwable t)
    {
        logStackTraceOfThrowable(thisHandlerName, t);
    }
}
