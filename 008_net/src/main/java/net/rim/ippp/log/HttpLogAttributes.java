package net.rim.ippp.log;

import net.rim.ippp.logging6.HandlerResources;
import net.rim.ippp.lowerlayer.logging.AppLog;

/**
 * Contains log attributes used by the HTTP logging.
 */
public class HttpLogAttributes extends HandlerResources {

    /**
     * Each name is resolved once, when the class loads. The fields are public and not final, so
     * reassigning one changes every later HTTP log entry.
     */
    public static String transmission = AppLog.getResource("HTTPTRANSMISSION");

    /* Logging Transcoder */
    public static String transcoder = AppLog.getResource("HTTP_TRANSCODER");

    /**
     * Attribute indicating reception from the device.
     */
    public static String receivedFromDevice = AppLog.
        getResource("RECEIVEDFROMDEVICE");

    /**
     * Attribute indicating reception from the transcoder.
     */
    public static String receivedFromTranscoder = AppLog.
        getResource("RECEIVEDFROMTRANSCODER");

    /**
     * Attribute indicating reception from the server.
     */
    public static String receivedFromServer = AppLog.
        getResource("RECEIVEDFROMSERVER");

    /**
     * Attribute indicating send to transcoder.
     */
    public static String sentToTranscoder = AppLog.
        getResource("SENTTOTRANSCODER");

    /**
     * Attribute indicating send to device.
     */
    public static String sentToDevice = AppLog.getResource("SENTTODEVICE");

    /**
     * Attribute indicating send to server.
     */
    public static String sentToServer = AppLog.getResource("SENTTOSERVER");

    /**
     * Attribute indicating authentication.
     */
    public static String authenticatedWith = AppLog.
        getResource("AUTHENTICATEDWITH");

    /**
     * Attribute indicating restored content.
     */
    public static String contentRestored = AppLog.
        getResource("CONTENTRESTORED");
}
