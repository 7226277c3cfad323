/*
 * Static helpers that write debug-level entries under the "DEFAULT" group through HandlerLogger.
 * Connection entries are assembled as a PaneLogAttribute in a fixed key order: event, device
 * identity, connection id, the connection's own attributes, then size. The result is logged as a
 * string. logConnectionEvent resolves the device PIN and user id from a source id. The started and
 * stopped variants instead record the given device id directly.
 */
package torbeto.mirrim.gateway;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

public class MailLogger extends HandlerLogger {
    private static final String DEFAULT_GROUP = "DEFAULT";

    public static void logMessage(String msg) {
        HandlerLogger.log(LogService.LEVEL_DEBUG, DEFAULT_GROUP, msg);
    }

    /**
     * A null or empty srcId skips the DeviceMappings lookup entirely. The PIN and user id are
     * appended only when the lookup returns a non-empty value, so either key may be absent from
     * the entry. pc is dereferenced without a check and must be non-null.
     */
    public static void logConnectionEvent(String eventStr, String srcId, int ConnectionId, ProtocolConnection pc, int size) {
        PaneLogAttribute attr = new PaneLogAttribute();

        attr.append(HandlerLogKeys.Attribute_EVENT, eventStr);

        if (srcId != null && srcId.length() > 0) {
            DeviceMappings dmi = DeviceMappings.getInstance();
            String devicePin = dmi.getPin(srcId, false);
            if (devicePin != null && devicePin.length() > 0) {
                attr.append(HandlerLogKeys.Attribute_DEVICEPIN, devicePin);
            }
            String userId = dmi.getUserId(srcId, false);
            if (userId != null && userId.length() > 0) {
                attr.append(HandlerLogKeys.Attribute_USERID, userId);
            }
        }

        attr.append(HandlerLogKeys.Attribute_CONNECTIONID, ConnectionId);

        pc.appendLogAttributes(attr);

        // Size is appended after the connection's own attributes, so it always comes last in the
        // logged text.
        attr.append(HandlerLogKeys.Attribute_SIZE, size);

        MailLogger.log(LogService.LEVEL_DEBUG, DEFAULT_GROUP, attr.toString());

    }

    /**
     * Passes the attribute object itself rather than its toString() form, unlike the connection
     * helpers.
     */
    public static void logAttribute(PaneLogAttribute attr) {
        HandlerLogger.log(LogService.LEVEL_DEBUG, DEFAULT_GROUP, attr);
    }

    public static void logThrowable(Throwable t) {
        HandlerLogger.logStackTraceOfThrowable(DEFAULT_GROUP, t);
    }

    /**
     * deviceUid is written as the DEVICEPIN value unchanged, with no DeviceMappings lookup and no
     * null or empty check.
     */
    public static void logConnectionStarted(String deviceUid, int connectionId, ProtocolConnection connectionState) {
        PaneLogAttribute attr = new PaneLogAttribute();
        attr.append(HandlerLogKeys.Attribute_EVENT, HandlerLogKeys.Value_Started);
        attr.append(HandlerLogKeys.Attribute_DEVICEPIN, deviceUid);
        attr.append(HandlerLogKeys.Attribute_CONNECTIONID, connectionId);
        connectionState.appendLogAttributes(attr);

        MailLogger.log(LogService.LEVEL_DEBUG, DEFAULT_GROUP, attr.toString());

    }

    public static void logConnectionStopped(String deviceUid, int connectionId, ProtocolConnection connectionState) {
        PaneLogAttribute attr = new PaneLogAttribute();
        attr.append(HandlerLogKeys.Attribute_EVENT, HandlerLogKeys.Value_Stopped);
        attr.append(HandlerLogKeys.Attribute_DEVICEPIN, deviceUid);
        attr.append(HandlerLogKeys.Attribute_CONNECTIONID, connectionId);
        connectionState.appendLogAttributes(attr);

        MailLogger.log(LogService.LEVEL_DEBUG, DEFAULT_GROUP, attr.toString());

    }
}
