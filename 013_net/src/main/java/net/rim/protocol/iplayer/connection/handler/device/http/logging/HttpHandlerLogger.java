package net.rim.protocol.iplayer.connection.handler.device.http.logging;

import java.util.StringTokenizer;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpTransmission;

/**
 * Class for logging HTTP specific information and events.
 *
 * <p>This class uses the services provided by HandlerLogger and filters the data to
 * be sent to the log file based on a private static boolean variable loggingEnabled
 * (set to false by default).</p>
 */
public class HttpHandlerLogger extends HandlerLogger {
    // The facility name for logging purposes
    private static final String LOG_TAG = "HTTP";
    
    private static final String AUTHORIZATION_HEADER = "authorization:";
    private static final String PROXY_AUTHORIZATION_HEADER = "proxy-authorization:";

    // Master setting to turn on/off logging. This defaults to false
    private static boolean loggingEnabled = false;

    /**
     * Logs the specified message at level 4, provided logging is enabled.
     *
     * @param message the message to log
     */
    public static void log(String message) {
        // Fixed level 4; nothing is logged while loggingEnabled is false.
        if (loggingEnabled) {
            log(4, LOG_TAG, message);
        }
    }
    
    /**
     * Logs the specified HTTP transmission, provided logging is enabled.
     *
     * @param logLevel the logging level
     * @param event the event to be logged
     * @param transmission the http transmission encapsulated in an 
     * <code>HttpTransmission</code>
     * @param deviceIdentifier the device ID, could be any one of a device's 
     * PIN, cuid or user ID
     * @param connectionId the device connection ID
     */
    public static void log(int logLevel, String event, HttpTransmission transmission, String deviceIdentifier, int connectionId) {
        if (loggingEnabled) {
            PaneLogAttribute pla = new PaneLogAttribute();
            PaneLogAttribute current = pla;
            // CR and LF are separate delimiters, so blank lines vanish and each header becomes its
            // own row.
            StringTokenizer tokenizer = new StringTokenizer(transmission.toString(), "\r\n");
            while (tokenizer.hasMoreTokens()) {
                // Every row repeats the event, device fields and connection ID, and the device
                // lookups rerun per row.
                current.append(HttpHandlerLogConstants.Attribute_EVENT, event);
                if (deviceIdentifier != null && deviceIdentifier.length() > 0) {
                    DeviceMappings mappings = DeviceMappings.getInstance();
                    String pin = mappings.getPin(deviceIdentifier, false);
                    // skip a null or empty PIN
                    if (pin != null && pin.length() > 0) {
                        current.append(HttpHandlerLogConstants.Attribute_DEVICEPIN, pin);
                    }
                    
                    String username = mappings.getUserId(deviceIdentifier, false);
                    // skip a null or empty user ID
                    if (username != null && username.length() > 0) {
                        current.append(HttpHandlerLogConstants.Attribute_USERID, username);
                    }
                    
                    // If we don't have either of these then use the device identifier
                    if (pin == null && username == null && deviceIdentifier != null) {
                        current.append(HttpHandlerLogConstants.Attribute_DEVICEPIN, deviceIdentifier);
                    }
                }
                current.append(HttpHandlerLogConstants.Attribute_CONNECTIONID, connectionId);
                
                // handle the case of Authorization / Proxy-Authorization Header that contains a base64
                // encoded text of the user name and password information
                String theLine = tokenizer.nextToken();
                // Header names match case-insensitively. "Authorization: Basic abc" is logged as
                // "Authorization:", dropping the credentials after the first space.
                if (theLine.toLowerCase().startsWith(AUTHORIZATION_HEADER) ||
                        theLine.toLowerCase().startsWith(PROXY_AUTHORIZATION_HEADER)) {
                    // don't log beyond the Authorization or Proxy-Authorization header
                    int index = theLine.indexOf(' ');
                    // The colon is always present here because both prefixes end with one, so the
                    // cut index is never 0.
                    if (index < 0) {
                        // no space after the header name: stop right after the colon
                        index = theLine.indexOf(':') + 1;
                    }
                    current.append(HttpHandlerLogConstants.Attribute_HTTPTRANSMISSION, theLine.substring(0, index));
                } else {
                    current.append(HttpHandlerLogConstants.Attribute_HTTPTRANSMISSION, theLine);
                }
                current.newLine();
            }
            // All rows go out together as one log entry at the requested level.
            StringBuffer buffer = new StringBuffer();
            pla.appendTo(buffer);
            log(logLevel, LOG_TAG, buffer.toString());
        }
    }

    /**
     * Logs the stack trace of the specified <code>Throwable</code>.
     *
     * @param throwable the <code>Throwable</code> with the stack trace to log
     */
    public static void logStackTraceOfThrowable(Throwable throwable) {
        // Stack traces are logged even when loggingEnabled is false.
        logStackTraceOfThrowable(LOG_TAG, throwable);
    }

    /**
     * Logs the specified PaneLogAttribute event, provided logging is enabled.
     *
     * @param logLevel the logging level
     * @param pla the PaneLogAttribute to be logged
     */
    public static void log(int logLevel, PaneLogAttribute pla) {
        if (loggingEnabled) {
            log(logLevel, LOG_TAG, pla);
        }
    }

    /**
     * @return whether HTTP handler logging is on or off
     */
    public static boolean isLogging() {
        return loggingEnabled;
    }

    /**
     * Turns on/off the ability to log HTTP messages.
     *
     * @param logging on/off flag
     */
    public static void setLogging(boolean logging) {
        // Takes effect for the next log call; loggingEnabled starts false, so nothing is logged
        // until this is called with true.
        loggingEnabled = logging;
    }
}
