package net.rim.ippp.log;

import net.rim.ippp.logging6.HandlerResources;
import net.rim.protocol.iplayer.base.LogHelper;

/**
 * Contains log attributes used by the HTTP logging.
 */
public class HttpLogAttributes extends HandlerResources {

    /**
     * Each name is resolved once, when the class loads. The fields are public and not final, so
     * reassigning one changes every later HTTP log entry.
     */
    public static String transmission = LogHelper.getResource("HTTPTRANSMISSION");

    /* Logging Transcoder */
    public static String transcoder = LogHelper.getResource("HTTP_TRANSCODER");

    /**
     * Attribute indicating reception from the device.
     */
    public static String receivedFromDevice = LogHelper.
        getResource("RECEIVEDFROMDEVICE");

    /**
     * Attribute indicating reception from the transcoder.
     */
    public static String receivedFromTranscoder = LogHelper.
        getResource("RECEIVEDFROMTRANSCODER");

    /**
     * Attribute indicating reception from the server.
     */
    public static String receivedFromServer = LogHelper.
        getResource("RECEIVEDFROMSERVER");

    /**
     * Attribute indicating send to transcoder.
     */
    public static String sentToTranscoder = LogHelper.
        getResource("SENTTOTRANSCODER");

    /**
     * Attribute indicating send to device.
     */
    public static String sentToDevice = LogHelper.getResource("SENTTODEVICE");

    /**
     * Attribute indicating send to server.
     */
    public static String sentToServer = LogHelper.getResource("SENTTOSERVER");

    /**
     * Attribute indicating authentication.
     */
    public static String authenticatedWith = LogHelper.
        getResource("AUTHENTICATEDWITH");

    /**
     * Attribute indicating restored content.
     */
    public static String contentRestored = LogHelper.
        getResource("CONTENTRESTORED");
}
