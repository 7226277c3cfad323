/*
 * Holds the attribute names and event labels that NotificationLog uses, most of them looked up
 * once at class initialization through SharedLogger.getResource. Keys that NotificationLog reads
 * but that are not declared here, such as layerKey, eventKey and sizeKey, are inherited from
 * LogKeys or its supertypes.
 */
package net.rim.ippp.notification.log;

import net.rim.ippp.proxy.core.bridge.logging.LogKeys;

public class NotificationLogKeys extends LogKeys {
    public static final String gmeId = net.rim.shared.SharedLogger.getResource("GMEID");
    public static final String gmeTag = net.rim.shared.SharedLogger.getResource("GMETAG");
    public static final String notificationType = net.rim.shared.SharedLogger.getResource("NOTIFICATION_TYPE");
    public static final String confirm = net.rim.shared.SharedLogger.getResource("CONFIRM");
    public static final String content = net.rim.shared.SharedLogger.getResource("CONTENT");
    public static final String source = net.rim.shared.SharedLogger.getResource("SOURCE");
    public static final String destination = net.rim.shared.SharedLogger.getResource("DESTINATION");
    public static final String className = net.rim.shared.SharedLogger.getResource("CLASS");
    /**
     * A fixed literal, unlike the resource-resolved keys around it.
     */
    public static final String guid = "GUID";
    /**
     * Not final and not initialized here, so it stays null until some other code assigns it.
     * NotificationLog uses it as the value of the layer attribute in every entry.
     */
    public static String logSourceName;
    public static String logTargetName;
    public static final String sentUp = net.rim.shared.SharedLogger.getResource("SENT_UP");
    public static final String sentDown = net.rim.shared.SharedLogger.getResource("SENT_DOWN");;
    public static final String receivedFromBelow = net.rim.shared.SharedLogger.getResource("RECEIVED_FROM_BELOW");
    public static final String receivedFromAbove = net.rim.shared.SharedLogger.getResource("RECEIVED_FROM_ABOVE");

}
