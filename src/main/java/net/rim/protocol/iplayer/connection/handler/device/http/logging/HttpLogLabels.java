/*
 * Supplies the display labels used when logging HTTP transmissions; each value is looked up once
 * from the logging resources when the class is loaded.
 */
package net.rim.protocol.iplayer.connection.handler.device.http.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerResources;
import net.rim.protocol.iplayer.base.LogHelper;

/**
 * <p>Contains the log labels for the HTTP handler. These labels indicate various tags
 * used while logging the request and response objects.</p>
 * 
 */
public class HttpLogLabels extends HandlerResources {

    /* The display labels for each head of section in the log file. */
    public static String transmissionLabel = LogHelper.getResource("HTTPTRANSMISSION");
    /**
     * Public and not final, so any later assignment changes the label that every subsequent reader
     * sees.
     */
    public static String transcoderLabel = LogHelper.getResource("HTTP_TRANSCODER");
    /**
     * Labels naming the direction of a transfer between the device, the transcoder and the server.
     */
    public static String receivedFromDeviceLabel = LogHelper.getResource("RECEIVEDFROMDEVICE");
    public static String receivedFromTranscoderLabel = LogHelper.getResource("RECEIVEDFROMTRANSCODER");
    public static String receivedFromServerLabel = LogHelper.getResource("RECEIVEDFROMSERVER");
    public static String sentToTranscoderLabel = LogHelper.getResource("SENTTOTRANSCODER");
    public static String sentToDeviceLabel = LogHelper.getResource("SENTTODEVICE");
    public static String sentToServerLabel = LogHelper.getResource("SENTTOSERVER");
    /**
     * Labels for authentication, restored content and handler lifecycle events.
     */
    public static String authenticatedWithLabel = LogHelper.getResource("AUTHENTICATEDWITH");
    public static String contentRestoredLabel = LogHelper.getResource("CONTENTRESTORED");
    public static String eventLabel = LogHelper.getResource("EVENT");
    public static String startedLabel = LogHelper.getResource("STARTED");
    public static String stoppedLabel = LogHelper.getResource("STOPPED");
    /**
     * Aliases of the keys inherited from the handler resources, so these labels equal those keys
     * rather than a looked-up resource.
     */
    public static String devicePinLabel = devicePinKey;
    public static String userIdLabel = userIdKey;
    public static String connectionIdLabel = connectionIdKey;
    /**
     * The key under which transmission logging records a request's destination URL.
     */
    public static String DESTINATION_KEY = LogHelper.getResource("DESTINATION");
}
