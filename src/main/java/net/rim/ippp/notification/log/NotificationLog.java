/*
 * Builds structured log entries for notification traffic and for diagnostics, and hands them to a
 * log service taken from the proxy application's service broker under the name "LOG". Most entry
 * points first ask GmeSession.isActive() and do nothing when it is false; logAttributes,
 * logException and logRaw skip that check. Each event method starts its entry with the layer
 * attribute set to NotificationLogKeys.logSourceName, then an event label, then that event's own
 * fields. Byte arrays are turned into text with the platform default charset, and a null array is
 * logged as the text "null". The static logService is fetched on first use and then shared by
 * every method; if fetching throws, the entry is dropped and the next call tries again.
 */
package net.rim.ippp.notification.log;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.gme.dispatch.GmeSession;
import net.rim.ippp.logging2.LogTarget2;
import net.rim.utility.logging.attribute.IntegerLogAttribute;
import net.rim.utility.logging.attribute.LogAttributes;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.logging.attribute.QuatedStringLogAttribute;
import net.rim.utility.logging.attribute.StringLogAttribute;

public class NotificationLog {
    /**
     * Stays null until an acquisition succeeds. Once set it is never cleared, so later calls go
     * straight to log().
     */
    private static LogTarget2 logService;

    /**
     * The key and message go into a PaneLogAttribute after the layer pair, rather than into
     * separate typed attributes. logMessage and logError both route through here.
     */
    public static void logPane(int level, String key, String msg) {
        if (GmeSession.isActive()) {
            PaneLogAttribute fields = new PaneLogAttribute();
            fields.append(NotificationLogKeys.layerKey, NotificationLogKeys.logSourceName);
            fields.append(key, msg);
            // The attributes are already built by this point. If acquisition fails they are
            // discarded and nothing reaches the caller.
            if (logService == null) {
                try {
                    logService = (LogTarget2) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
                } catch (Exception e) {
                    return;
                }
            }
            logService.log(level, fields);
        }
        return;
    }

    public static void logMessage(String key, String msg) {
        // Uses the fixed level 4, the same level that every event method below uses.
        logPane(4, key, msg);
    }

    public static void logError(String key, String msg) {
        // Differs from logMessage only in passing level 1.
        logPane(1, key, msg);
    }

    /**
     * The byte notification type is widened to int with its sign kept. For example, a type byte of
     * (byte) 0xFF is logged as -1, not 255.
     */
    public static void logBinaryEvent(byte notificationType, int gmeId, byte[] data) {
        if (GmeSession.isActive()) {
            LogAttributes fields = new LogAttributes();
            // Any Throwable raised while building or sending the entry is printed to standard
            // error and swallowed, so logging never throws into the caller.
            try {
                StringLogAttribute layerKey = new StringLogAttribute(NotificationLogKeys.layerKey, NotificationLogKeys.logSourceName);
                StringLogAttribute eventttt = new StringLogAttribute(NotificationLogKeys.eventKey, NotificationLogKeys.notificationKey);
                IntegerLogAttribute notifType = new IntegerLogAttribute(NotificationLogKeys.notificationType, notificationType);
                IntegerLogAttribute gmeID = new IntegerLogAttribute(NotificationLogKeys.gmeTag, gmeId);
                StringLogAttribute content = null;
                // A null payload becomes the four-character text "null", so the content attribute
                // is present in every entry.
                if (data != null) {
                    content = new StringLogAttribute(NotificationLogKeys.content, new String(data));
                } else {
                    content = new StringLogAttribute(NotificationLogKeys.content, "null");
                }
                fields.add(layerKey);
                fields.add(eventttt);
                fields.add(notifType);
                fields.add(gmeID);
                fields.add(content);
                if (logService == null) {
                    try {
                        logService = (LogTarget2) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
                    } catch (Exception e) {
                        return;
                    }
                }
                // Sent at level 4 with five attributes in a fixed order: layer, event, type, GME
                // tag and content.
                logService.log(4, fields);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
        return;
    }

    /**
     * Same as logBinaryEvent, except that the notification type is logged as a string attribute
     * instead of an integer.
     */
    public static void logStringEvent(String notificationType, int gmeId, byte[] data) {
        if (GmeSession.isActive()) {
            LogAttributes fields = new LogAttributes();
            try {
                StringLogAttribute layerKey = new StringLogAttribute(NotificationLogKeys.layerKey, NotificationLogKeys.logSourceName);
                StringLogAttribute eventttt = new StringLogAttribute(NotificationLogKeys.eventKey, NotificationLogKeys.notificationKey);
                StringLogAttribute notifType = new StringLogAttribute(NotificationLogKeys.notificationType, notificationType);
                IntegerLogAttribute gmeID = new IntegerLogAttribute(NotificationLogKeys.gmeTag, gmeId);
                StringLogAttribute content = null;
                if (data != null) {
                    content = new StringLogAttribute(NotificationLogKeys.content, new String(data));
                } else {
                    content = new StringLogAttribute(NotificationLogKeys.content, "null");
                }
                fields.add(layerKey);
                fields.add(eventttt);
                fields.add(notifType);
                fields.add(gmeID);
                fields.add(content);
                if (logService == null) {
                    try {
                        logService = (LogTarget2) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
                    } catch (Exception e) {
                        return;
                    }
                }
                logService.log(4, fields);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
        return;
    }

    /**
     * Has no outer catch, unlike the other event methods. An exception from GmeSession or from
     * building the first attributes therefore reaches the caller.
     */
    public static void logReceivedFromBelow(byte[] socketSocketId, int dataLength, int hashcode) {
        if (GmeSession.isActive()) {
            LogAttributes fields = new LogAttributes();

            StringLogAttribute layerKey = new StringLogAttribute(NotificationLogKeys.layerKey, NotificationLogKeys.logSourceName);
            StringLogAttribute eventttt = new StringLogAttribute(NotificationLogKeys.eventKey, NotificationLogKeys.receivedFromBelow);
            StringLogAttribute source = null;
            if (socketSocketId != null) {
                source = new StringLogAttribute(NotificationLogKeys.source, new String(socketSocketId));
            } else {
                source = new StringLogAttribute(NotificationLogKeys.source, "null");
            }
            IntegerLogAttribute size = null;
            try {
                size = new IntegerLogAttribute(NotificationLogKeys.sizeKey, hashcode);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // add and append return the attribute list itself, which lets one statement chain all
            // four attributes.
            fields.add(layerKey).add(eventttt).append(source).append(size);

            if (logService == null) {
                try {
                    logService = (LogTarget2) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
                } catch (Exception e) {
                    return;
                }

            }
            logService.log(4, fields);
        }
        return;
    }

    /**
     * The GUID is recorded under the destination key, and remoteHashCode under the size key.
     */
    public static void logReceivedWithGuid(byte[] socketId, byte[] guid, int gmeId, byte[] data, boolean original, int remoteHashCode) {
        if (GmeSession.isActive()) {

            try {
                LogAttributes fields = new LogAttributes();
                StringLogAttribute layerKey = new StringLogAttribute(NotificationLogKeys.layerKey, NotificationLogKeys.logSourceName);
                StringLogAttribute eventttt = new StringLogAttribute(NotificationLogKeys.eventKey, NotificationLogKeys.receivedFromAbove);
                StringLogAttribute source = null;
                if (guid != null) {
                    source = new StringLogAttribute(NotificationLogKeys.destination, new String(guid));
                } else {
                    source = new StringLogAttribute(NotificationLogKeys.destination, "null");
                }
                IntegerLogAttribute gmeID = new IntegerLogAttribute(NotificationLogKeys.gmeTag, gmeId);
                StringLogAttribute content = null;
                if (data != null) {
                    content = new StringLogAttribute(NotificationLogKeys.content, new String(data));
                } else {
                    content = new StringLogAttribute(NotificationLogKeys.content, "null");
                }
                StringLogAttribute confirm = null;
                // The flag is logged as the text "TRUE" or "FALSE" rather than as a boolean
                // attribute.
                if (original) {
                    confirm = new StringLogAttribute(NotificationLogKeys.confirm, "TRUE");
                } else {
                    confirm = new StringLogAttribute(NotificationLogKeys.confirm, "FALSE");

                }
                IntegerLogAttribute size = new IntegerLogAttribute(NotificationLogKeys.sizeKey, remoteHashCode);
                fields.add(layerKey);
                fields.add(eventttt);
                fields.add(source);
                fields.add(gmeID);
                fields.add(content);
                fields.add(confirm);
                fields.add(size);
                if (logService == null) {
                    try {
                        logService = (LogTarget2) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
                    } catch (Exception e) {
                        return;
                    }
                }
                logService.log(4, fields);
            } catch (Throwable e) {
                e.printStackTrace();
                return;
            }

        }
        return;
    }

    /**
     * The data array fills the destination attribute and pin fills the source attribute.
     * dataLength is logged as the size.
     */
    public static void logSentDown(byte[] data, int GMEID, int dataLength, byte[] pin, byte[] guid) {
        if (GmeSession.isActive()) {

            try {
                LogAttributes fields = new LogAttributes();
                StringLogAttribute layerKey = new StringLogAttribute(NotificationLogKeys.layerKey, NotificationLogKeys.logSourceName);
                StringLogAttribute eventttt = new StringLogAttribute(NotificationLogKeys.eventKey, NotificationLogKeys.sentDown);
                StringLogAttribute destination = null;
                if (data != null) {
                    destination = new StringLogAttribute(NotificationLogKeys.destination, new String(data));
                } else {
                    destination = new StringLogAttribute(NotificationLogKeys.destination, "null");
                }
                IntegerLogAttribute gmeIDD = new IntegerLogAttribute(NotificationLogKeys.gmeTag, GMEID);
                IntegerLogAttribute size = new IntegerLogAttribute(NotificationLogKeys.sizeKey, dataLength);
                StringLogAttribute pinn = null;
                if (pin != null) {
                    pinn = new StringLogAttribute(NotificationLogKeys.source, new String(pin));
                } else {
                    pinn = new StringLogAttribute(NotificationLogKeys.source, "null");
                }
                StringLogAttribute guidd = null;
                if (guid != null) {
                    guidd = new StringLogAttribute(NotificationLogKeys.guid, new String(guid));
                } else {
                    guidd = new StringLogAttribute(NotificationLogKeys.guid, "null");
                }
                fields.add(layerKey);
                fields.add(eventttt);
                fields.add(destination);
                fields.add(gmeIDD);
                fields.add(size);
                fields.add(pinn);
                fields.add(guidd);
                if (logService == null) {
                    try {
                        logService = (LogTarget2) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
                    } catch (Exception e) {
                        return;
                    }
                }
                logService.log(4, fields);
            } catch (Throwable e) {
                e.printStackTrace();
                return;
            }

        }
        return;
    }

    /**
     * Carries the most attributes of any event, nine in total, added in order: layer, event,
     * source (pin), destination, GUID, GME tag, content, confirm flag and size (hashCode).
     */
    public static void logReceivedFromAbove(byte[] pin, byte[] destinationId, byte[] guid, int gmeID, byte[] data, boolean original, int hashCode) {
        if (GmeSession.isActive()) {

            try {
                LogAttributes fields = new LogAttributes();
                StringLogAttribute layerKey = new StringLogAttribute(NotificationLogKeys.layerKey, NotificationLogKeys.logSourceName);
                StringLogAttribute eventttt = new StringLogAttribute(NotificationLogKeys.eventKey, NotificationLogKeys.receivedFromAbove);
                StringLogAttribute source = null;
                if (pin != null) {
                    source = new StringLogAttribute(NotificationLogKeys.source, new String(pin));
                } else {
                    source = new StringLogAttribute(NotificationLogKeys.source, "null");
                }
                StringLogAttribute guidd = null;
                if (guid != null) {
                    guidd = new StringLogAttribute(NotificationLogKeys.guid, new String(guid));
                } else {
                    guidd = new StringLogAttribute(NotificationLogKeys.guid, "null");
                }
                StringLogAttribute destination = null;
                if (destinationId != null) {
                    destination = new StringLogAttribute(NotificationLogKeys.destination, new String(destinationId));
                } else {
                    destination = new StringLogAttribute(NotificationLogKeys.destination, "null");
                }
                IntegerLogAttribute gmeIDD = new IntegerLogAttribute(NotificationLogKeys.gmeTag, gmeID);
                StringLogAttribute content = null;
                if (data != null) {
                    content = new StringLogAttribute(NotificationLogKeys.content, new String(data));
                } else {
                    content = new StringLogAttribute(NotificationLogKeys.content, "null");
                }
                StringLogAttribute confirm = null;
                if (original) {
                    confirm = new StringLogAttribute(NotificationLogKeys.confirm, "TRUE");
                } else {
                    confirm = new StringLogAttribute(NotificationLogKeys.confirm, "FALSE");

                }
                IntegerLogAttribute size = new IntegerLogAttribute(NotificationLogKeys.sizeKey, hashCode);

                fields.add(layerKey);
                fields.add(eventttt);
                fields.add(source);
                fields.add(destination);
                fields.add(guidd);
                fields.add(gmeIDD);
                fields.add(content);
                fields.add(confirm);
                fields.add(size);
                if (logService == null) {
                    try {
                        logService = (LogTarget2) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
                    } catch (Exception e) {
                        return;
                    }
                }
                logService.log(4, fields);
            } catch (Throwable e) {
                e.printStackTrace();
                return;
            }

        }
        return;
    }

    /**
     * Only the throwable's message is logged, not its type or stack trace. A throwable with no
     * message therefore produces an entry without a message attribute.
     */
    public static void logException(String className, String method, Throwable e) {
        logAttributes(className, method, e.getMessage());
    }

    /**
     * Runs whether or not a GME session is active.
     */
    public static void logAttributes(String className, String method, String message) {
        String desc = message;
        if (desc == null) {
            desc = "null";
        }
        LogAttributes fields = new LogAttributes();
        fields.add(new StringLogAttribute(NotificationLogKeys.layerKey, NotificationLogKeys.logSourceName));
        fields.append(new StringLogAttribute(NotificationLogKeys.classKey, className));
        fields.append(new StringLogAttribute(NotificationLogKeys.methodKey, method));

        // Both a null message and the literal text "null" leave out the message attribute, because
        // null is first mapped to "null".
        if (!desc.equals("null")) {
            // The message is the only attribute added with the quoted string type, while the class
            // and method are plain strings.
            fields.append(new QuatedStringLogAttribute(NotificationLogKeys.messageKey, desc));
        }
        if (logService == null) {
            try {
                logService = (LogTarget2) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
            } catch (Exception e) {
                return;
            }
        }

        logService.log(4, fields);
        // Runs only after log() has returned. It does not run on the early return taken when
        // acquisition fails.
        fields.clear();

        return;
    }

    /**
     * This method acquires the service itself if no earlier call has set logService, and drops
     * the entry if acquisition throws.
     */
    public static void logRaw(int priority, String message) {
        if (logService == null) {
            try {
                logService = (LogTarget2) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
            } catch (Exception e) {
                return;
            }
        }
        // Logs the raw text with the caller's priority and no attribute list, and it is not gated
        // on an active GME session.
        logService.log(priority, message, null);
    }
}
