/*
 * String constants used as log entry labels for packet and queue events, each filled once at class
 * load by passing a lookup key to ProxyLog.lookupMessage, so the values are the localized text and
 * not the keys themselves.
 */
package net.rim.ippp.a.b.g.ap.logging;

/** Key strings and default values for specific proxy and
  * application logging entries.
  */
public class LogKeys extends net.rim.ippp.proxy.core.bridge.logging.LogKeys {
    /**
     * Not assigned in this class; ProxyLog appends it as the value beside layerKey at the start of
     * every line it logs.
     */
    public static String defaultValue;

    /**
     * Because lookupMessage runs during static initialization, changing the message catalogue
     * after the class loads does not change these labels.
     */
    public static final String tag = ProxyLog.lookupMessage("TAG");

    public static final String devicePin = ProxyLog.lookupMessage("DEVICEPIN");
    public static final String smpVersion = ProxyLog.lookupMessage("SMP_VERSION");
    public static final String smpPayload = ProxyLog.lookupMessage("SMP_PAYLOAD");
    public static final String smpPayloadLen = ProxyLog.lookupMessage("SMP_PAYLOAD_LEN");
    public static final String receivedFromDevice = ProxyLog.lookupMessage("RECEIVEDFROMDEVICE");
    public static final String sentToDevice = ProxyLog.lookupMessage("SENTTODEVICE");

    public static final String event = ProxyLog.lookupMessage("EVENT");

    public static final String receivedFromEsme = ProxyLog.lookupMessage("RECEIVEDFROMESME");
    public static final String sentToEsme = ProxyLog.lookupMessage("SENTTOESME");

    public static final String createdQueue = ProxyLog.lookupMessage("CREATEDQUEUE");
    public static final String removedQueue = ProxyLog.lookupMessage("REMOVEDQUEUE");

    public static final String dropped = ProxyLog.lookupMessage("DROPPED");
    public static final String cancelledPacket = ProxyLog.lookupMessage("CANCELLEDPACKET");

}
