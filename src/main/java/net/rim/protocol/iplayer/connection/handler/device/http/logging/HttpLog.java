package net.rim.protocol.iplayer.connection.handler.device.http.logging;

import java.io.IOException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.iplayer.connection.handler.logging.HandlerLog;
import net.rim.protocol.iplayer.connection.handler.logging.HandlerResources;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.utility.logging.attribute.MultilinePaneLogAttribute;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;
import net.rim.shared.service.log.LogService;

public class HttpLog extends HandlerLog {

    public static final String PROTOCOL_TAG = "HTTP";

    /**
     * Off by default. Until setLogging(true) is called, log(String) and log(int, PaneLogAttribute)
     * drop everything.
     */
    private static boolean     logging      = false;
    private static boolean     latencyLogging;

    static {
        // Read once when the class loads, so a later change to Latency.logging is not picked up.
        latencyLogging = RimPublicProperties.getInstance().getBooleanProperty("Latency.logging", false);
    }

    public static void log(String s) {
        if (!logging)
            return;
        // Always written at level 4, whatever level the caller of logTransmission passed.
        log(LogService.LEVEL_DEBUG, PROTOCOL_TAG, s);
    }

    public static void logTransmission(int level, String event, HttpTransmission transmission, String id,
                                       int connectionId, boolean online) {
        logTransmission(level, event, transmission, null, id, connectionId, online, null);
    }

    public static void logTransmission(int level, String event, HttpTransmission transmission,
                                       HttpRequest httprequest, String id, int connectionId, boolean online) {
        logTransmission(level, event, transmission, httprequest, id, connectionId, online, null);
    }

    /**
     * Writes a latency entry when that is enabled. Then, if logging is on, it writes either the
     * whole transmission plus each content line, or a one-line event entry when the transmission
     * is null. A null firstLineOnly means all lines.
     */
    public static void logTransmission(int level, String event, HttpTransmission transmission,
                                       HttpRequest httprequest, String id, int connectionId, boolean online,
                                       Boolean firstLineOnly) {
        
        //
        // Latency logging
        //
        if(latencyLogging && transmission != null && id != null && id.length() > 0) {
                       
            // This entry goes through log(int, PaneLogAttribute), which returns when logging is
            // off, so it appears only when both flags are set.
            PaneLogAttribute transmissionAttr = new PaneLogAttribute(ResourceKeys.logPrefix);
            transmissionAttr.appendPair(HandlerResources.handlerText, PROTOCOL_TAG);
            transmissionAttr.appendPair(HttpLogLabels.EVENT_KEY, event);
            
            //  Log the PIN and user ID mapped to the device, if known
            DeviceMappings mappings = DeviceMappings.getInstance();
            String pin = mappings.lookupPin(id, false);
            if (pin != null && pin.length() > 0)
                transmissionAttr.appendPair(HttpLogLabels.devicePinKey, pin);
            String userId = mappings.lookupUserId(id, false);
            if (userId != null && userId.length() > 0)
                transmissionAttr.appendPair(HttpLogLabels.userIdKey, userId);
            // The raw id stands in under the PIN key only when both lookups return null.
            if (pin == null && userId == null && id != null)
                transmissionAttr.appendPair(HttpLogLabels.devicePinKey, id);

            //  Identifier for the connection
            transmissionAttr.appendInt(HttpLogLabels.connectionIdKey, connectionId);

            /*
             * Log the content length, content type, and destination URL for the transmission.
             */
            if(transmission instanceof HttpResponse) {
                HttpResponse response = (HttpResponse) transmission;

                //  Content type
                String contentType = "";
                // A missing header leaves the content type empty rather than null.
                HttpHeader header = transmission.getHeader("Content-Type");
                if (header != null)
                    contentType = header.getValue();

                transmissionAttr.appendLong(HttpLogLabels.contentLengthKey, response.getContentLength());
                transmissionAttr.appendPair(HttpLogLabels.contentTypeKey, contentType);

                if (httprequest != null) {
                    String destination = "?";
                    // An IOException from getURL logs the destination as "E" instead of abandoning
                    // the entry.
                    try {
                        destination = httprequest.getURL().toString();
                    }
                    catch (IOException ioe) {
                        destination = "E";
                    }
                    transmissionAttr.appendPair(HttpLogLabels.DESTINATION_KEY, destination);
                }

            }
            else if(transmission instanceof HttpRequest) {
                // Requests log no content length or type here, only the destination.
                HttpRequest request = (HttpRequest) transmission;

                String destination = "?";
                try {
                    destination = request.getURL().toString();
                }
                catch (IOException ioe) {
                    destination = "E";
                }

                transmissionAttr.appendPair(HttpLogLabels.DESTINATION_KEY, destination);
            }

            log(level, transmissionAttr);
        }

        // Everything below is the regular transmission log and needs the logging flag.
        if (!logging) return;
        
        if (transmission != null) {

            /*
             * Build a multiline attribute for the whole transmission and a single-line attribute
             * that prefixes each logged content line. The PIN, connection ID, and destination URL
             * are appended to both.
             */
            StringBuilder content = transmission.toStringBuilder(online, false);
            MultilinePaneLogAttribute transmissionAttr = new MultilinePaneLogAttribute(
                    HttpLogLabels.transmissionLabel, content);
            PaneLogAttribute paneLogAttr = new PaneLogAttribute();
            transmissionAttr.appendString(HttpLogLabels.EVENT_KEY, event, false);
            paneLogAttr.appendPair(HttpLogLabels.EVENT_KEY, event);

            //
            // Check and log PIN and userId for the device
            //
            if (id != null && id.length() > 0) {
                DeviceMappings mappings = DeviceMappings.getInstance();
                String pin = mappings.lookupPin(id, false);                
                if (pin != null && pin.length() > 0) {
                    transmissionAttr.appendString(HttpLogLabels.devicePinKey, pin, false);                    
                    paneLogAttr.appendPair(HttpLogLabels.devicePinKey, pin);
                }
                String userId = mappings.lookupUserId(id, false);
                if (userId != null && userId.length() > 0) {
                    transmissionAttr.appendString(HttpLogLabels.userIdKey, userId, false);                    
                    paneLogAttr.appendPair(HttpLogLabels.userIdKey, userId);
                }
                if(pin == null && userId == null && id != null) {
                    transmissionAttr.appendString(HttpLogLabels.devicePinKey, id, false);                    
                    paneLogAttr.appendPair(HttpLogLabels.devicePinKey, id);
                }
            }
            
            //
            // Log connection ID
            //
            transmissionAttr.appendInt(HttpLogLabels.connectionIdKey, connectionId, false);
            paneLogAttr.appendInt(HttpLogLabels.connectionIdKey, connectionId);

            //
            // Log transmission destination
            //
            if (httprequest != null) {
                String destination = "?";
                try {
                    destination = httprequest.getURL().toString();
                }
                catch (IOException ioe) {
                    destination = "E";
                }
                
                transmissionAttr.appendString(
                        HttpLogLabels.DESTINATION_KEY, destination, false);
                paneLogAttr.appendPair(
                        HttpLogLabels.DESTINATION_KEY, destination);
            }

            /*
             * Log the transmission as a multiline entry.
             */
            logMultiline(level, PROTOCOL_TAG, transmissionAttr);
                                             
            //
            // Append content delimiter
            //
            paneLogAttr.appendPair("CONTENT", "");
            
            //
            // Log the content line by line, stopping after the first line when firstLineOnly is set
            //
            while (true) {
                // getNextLine advances through the transmission, and null ends the content. Each
                // line goes through log(String), so it is written at level 4 and only while
                // logging is on.
                StringBuilder line = transmission.getNextLine();
                if (line == null)
                    break;

                // Each line reads as ", ", then the prefix pairs ending with the empty CONTENT
                // pair, then the line text.
                log(", " +
                    paneLogAttr.toString() +
                    line.toString());
                
                // A null firstLineOnly counts as false; the null check keeps it from being
                // unboxed.
                if (firstLineOnly != null && firstLineOnly)
                    break;
            }
        }
        
        else {

            //
            // Without a transmission only the event, device and connection are logged
            //
            PaneLogAttribute transmissionAttr = new PaneLogAttribute(ResourceKeys.logPrefix);
            transmissionAttr.appendPair(HandlerResources.handlerText, PROTOCOL_TAG);
            transmissionAttr.appendPair(HttpLogLabels.EVENT_KEY, event);

            /*
             * Log the device PIN and user ID, if known.
             */
            if (id != null && id.length() > 0) {
                DeviceMappings mappings = DeviceMappings.getInstance();
                String pin = mappings.lookupPin(id, false);
                if (pin != null && pin.length() > 0)
                    transmissionAttr.appendPair(HttpLogLabels.devicePinKey, pin);
                String userId = mappings.lookupUserId(id, false);
                if (userId != null && userId.length() > 0)
                    transmissionAttr.appendPair(HttpLogLabels.userIdKey, userId);
                if (pin == null && userId == null && id != null)
                    transmissionAttr.appendPair(HttpLogLabels.devicePinKey, id);
            }

            /*
             * Log the connection ID for tracking and troubleshooting
             */
            transmissionAttr.appendInt(HttpLogLabels.connectionIdKey, connectionId);

            log(level, transmissionAttr);
        }
    }

    /**
     * Logs the stack trace of the specified <code>Throwable</code>.
     * 
     * @param throwable an instance of any <code>Throwable</code>, such as an <code>Exception</code>
     *            or an <code>Error</code>.
     * 
     * @see #log(int,PaneLogAttribute)
     * @see #log(int,Throwable)
     */
    public static void logStackTraceOfThrowable(Throwable throwable) {
        logStackTraceOfThrowable(PROTOCOL_TAG, throwable);
    }

    /**
     * Logs the specified log attribute at log level <code>level</code> if logging is enabled.
     * 
     * @param level the log level at which the log is logged
     * @param paneattr the log attribute
     */
    public static void log(int level, PaneLogAttribute paneattr) {
        if (!logging)
            return;
        LogHelper.log(level, paneattr);
    }

    /**
     * Logs the specified <code>Throwable</code> at log level <code>level</code> if that level is enabled.
     * 
     * @param level the log level at which the log is logged
     * @param throwable the <code>Throwable</code> to be logged
     */
    public static void log(int level, Throwable throwable) {
        // Gated by the handler's level check rather than the logging flag, so throwables are
        // logged even while logging is off.
        if (HandlerLog.isLoggingEnabled(level))
            logService.logObject(level, (Object) ExceptionFormatter.format(throwable));
    }

    /**
     * Returns <code>true</code> if logging is enabled.
     * 
     * @return <code>true</code> if logging is enabled
     */
    public static boolean isLogging() {
        return logging;
    }

    /**
     * Sets the flag for enabling logging.
     * 
     * @param flag <code>true</code> to enable logging
     */
    public static void setLogging(boolean flag) {
        HttpLog.logging = flag;
        // Turning HTTP logging on or off does the same for transcoder logging.
        TranscoderLogger.setLoging(flag);
    }
}
