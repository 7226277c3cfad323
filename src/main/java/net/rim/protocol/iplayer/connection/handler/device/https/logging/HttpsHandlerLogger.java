package net.rim.protocol.iplayer.connection.handler.device.https.logging;

import java.util.StringTokenizer;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpTransmission;
import net.rim.shared.service.log.LogService;

/**
 * 
 * Class HttpsHandlerLogger HttpsHandlerLogger is the events logger for all the 
 * https events. 
 *
 */
public class HttpsHandlerLogger extends HandlerLogger
{
    private static final String thisHandlerName = "HTTPS";

    /**
     * Logs a string.
     * 
     * @param status the message to log
     */
    public static void log(String status)
    {
        // Every entry from this class is tagged with the handler name "HTTPS".
        log(LogService.LEVEL_DEBUG, thisHandlerName, status);
    }

    /**
     * Logs a string with an HttpTransmission
     *
     * @param headerString The header string of the log.
     * @param status the transmission to log, one log line per line of the transmission
     * @param deviceAddress The device address associated with the log.
     * @param connectionId Connection Handler ID.
     */
    public static void log(String headerString, HttpTransmission status, String deviceAddress, int connectionId)
    {
        // All rows go into one PaneLogAttribute, which is written in a single log call at the end.
        PaneLogAttribute pl = new PaneLogAttribute();
        // split the transmission into lines, one log line each
        StringTokenizer st = new StringTokenizer(status.toString(), "\r\n");
        // CR and LF are both delimiters, so blank lines are dropped. An empty transmission adds no
        // rows but still makes the final log call.
        while (st.hasMoreTokens())
        {
            pl.append(HttpsHandlerLogConstants.Attribute_EVENT, headerString);
            
            // look up the PIN and user id of the device address in the mappings
            if (deviceAddress != null && deviceAddress.length() > 0)
            {
                // The mapping lookup is repeated for every line of the transmission.
                DeviceMappings deviceMappings = DeviceMappings.getInstance();
                String devicePIN = deviceMappings.getPin(deviceAddress, false);
                if (devicePIN != null && devicePIN.length() > 0)
                {
                    pl.append(HttpsHandlerLogConstants.Attribute_DEVICEPIN, devicePIN);
                }
                String userAddress = deviceMappings.getUserId(deviceAddress, false);
                if (userAddress != null && userAddress.length() > 0)
                {
                    pl.append(HttpsHandlerLogConstants.Attribute_USERID, userAddress);
                }
                // The fallback applies only when both lookups return null. An empty PIN or user id
                // is neither logged nor replaced by the raw address.
                if (devicePIN == null && userAddress == null && deviceAddress != null)
                {
                    pl.append(HttpsHandlerLogConstants.Attribute_DEVICEPIN, deviceAddress);
                }
            }
            
            pl.append(HttpsHandlerLogConstants.Attribute_CONNECTIONID, connectionId);
            // One token is taken per pass, matching the hasMoreTokens check.
            pl.append(HttpsHandlerLogConstants.Attribute_HTTPTRANSMISSION, st.nextToken());
            pl.newLine();
        }

        StringBuffer sb = new StringBuffer();
        pl.appendTo(sb);
        log(LogService.LEVEL_DEBUG, thisHandlerName, sb.toString());
     }
     
    /**
     * Logs a PaneLogAttribute.
     * 
     * @param status the attributes to log
     */
    public static void log(PaneLogAttribute status)
    {
        log(LogService.LEVEL_DEBUG, thisHandlerName, status);
    }

    public static void logStackTraceOfThrowable(Throwable t)
    {
        logStackTraceOfThrowable(thisHandlerName, t);
    }
}
