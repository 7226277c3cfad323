package torbeto.mirrim.database;

import java.util.StringTokenizer;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpTransmission;
import net.rim.shared.service.log.LogService;

/**
 * This class contains static methods used to log HTTPS messages, transmissions, attributes and the stack trace
 * of a Throwable.
 */
// HttpsLogger is a subclass of HandlerLogger so it can use HandlerLogger's logging specific methods
public class HttpsLogger extends HandlerLogger {
    // Constant which contains the protocol tag for use in logging HTTPS specific messages
    private static final String protocolTag = "HTTPS";
    
    /**
     * This method logs a given message at level 4 under the HTTPS tag.
     * @param message contains the message to be logged 
     */
    public static void logHttps(String message) {
        log(LogService.LEVEL_DEBUG, protocolTag, message);
    }
    
    // Logs every line of a transmission together with the event, device and connection information
    public static void logTransmission(String eventTag, HttpTransmission transmission, String pin, int id) {
        PaneLogAttribute attribute = new PaneLogAttribute();
        // split the transmission at its line endings so that each line is logged on a line of its own
        StringTokenizer tokenizer = new StringTokenizer(transmission.toString(), "\r\n");
        while ( tokenizer.hasMoreTokens() ) {
            // append the EVENT attribute to the PaneLogAttribute object
            attribute.append(HttpLogConstantsAlias.Attribute_EVENT, eventTag);
            if ( pin != null && pin.length() > 0 ) {
                // add the mapped PIN and the mapped user ID wherever the device mappings can resolve them
                DeviceMappings mappings = DeviceMappings.getInstance();                    
                String deviceID = mappings.getPin(pin, false);
                if ( deviceID != null && deviceID.length() > 0 ) 
                    attribute.append(HttpLogConstantsAlias.Attribute_DEVICEPIN, deviceID);
                String userID = mappings.getUserId(pin, false);
                if ( userID != null && userID.length() > 0 ) 
                    attribute.append(HttpLogConstantsAlias.Attribute_USERID, userID);
                    
                // if neither mapping returned a value, the given value is logged as the PIN
                if (deviceID == null && userID == null && pin != null) 
                    attribute.append(HttpLogConstantsAlias.Attribute_DEVICEPIN, pin);
            }
            // append the ConnectionID attribute to the PaneLogAttribute object
            attribute.append(HttpLogConstantsAlias.Attribute_CONNECTIONID, id);

            // append the Transmission attribute to the PaneLogAttribute object
            String line = tokenizer.nextToken();
            if (line.toLowerCase().startsWith("authorization:")) {
                // keep Authorization credentials out of the log
                int sp = line.indexOf(' ');
                line = line.substring(0, sp != -1 ? sp : "authorization:".length());
            }
            attribute.append(HttpLogConstantsAlias.Attribute_HTTPTRANSMISSION, line);
            // append a new line to the PaneLogAttribute object so that the data for the next iterative token is on a new line
            attribute.newLine();
        }
        // create a new string buffer to hold all the data in the PaneLogAttribute
        StringBuffer buffer = new StringBuffer();        
        // append the data in the PaneLogAttribute to the StringBuffer
        attribute.appendTo(buffer);
        // the full-formatted StringBuffer is logged at level 4
        log(LogService.LEVEL_DEBUG, protocolTag, buffer.toString());
    }
    
    // Logs a prebuilt attribute under the HTTPS tag
    public static void logAttribute(PaneLogAttribute attribute) {
        log(LogService.LEVEL_DEBUG, protocolTag, attribute);
    }
    
    // Logs the stack trace of a Throwable under the HTTPS tag
    public static void logThrowable(Throwable throwable) {
        logStackTraceOfThrowable(protocolTag, throwable);
    }
    
}
