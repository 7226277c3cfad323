/*
 * Holds localized label strings used as field names in HTTP transmission log entries. Each is
 * looked up once through ProxyLogger.getResource when the class is initialized, and HttpLogger
 * reads them while building its multiline log attributes.
 */
package net.rim.ippp.http2;

import net.rim.ippp.proxy.core.transport.protocol.handler.common.log.HandlerBase;
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;

/**
 * Contains a list of common log attributes that are used frequently throughout 
 * the various log, error, and debug messages.
 */
public class HttpLogResources extends HandlerBase{
    /**
     * These fields are public, static and not final, so assigning one changes the label in every
     * later log entry.
     */
    public static String httpTransmissionLabel              = ProxyLogger.getResource("HTTPTRANSMISSION");  
    public static String httpTranscoderLabel                = ProxyLogger.getResource("HTTP_TRANSCODER");
    public static String receivedFromDeviceLabel            = ProxyLogger.getResource("RECEIVEDFROMDEVICE");
    public static String receivedFromTranscoderLabel        = ProxyLogger.getResource("RECEIVEDFROMTRANSCODER");
    public static String receivedFromServerLabel            = ProxyLogger.getResource("RECEIVEDFROMSERVER");
    public static String sentToTranscoderLabel              = ProxyLogger.getResource("SENTTOTRANSCODER");
    public static String sentToDeviceLabel                  = ProxyLogger.getResource("SENTTODEVICE");
    public static String sentToServerLabel                  = ProxyLogger.getResource("SENTTOSERVER");
    public static String authenticatedWithLabel             = ProxyLogger.getResource("AUTHENTICATEDWITH");
    public static String contentRestoredLabel               = ProxyLogger.getResource("CONTENTRESTORED");
}
