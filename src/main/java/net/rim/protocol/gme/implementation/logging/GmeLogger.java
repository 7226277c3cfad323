/*
 * Builds structured debug log records for the GME layer and hands them to a LogService obtained
 * from the IP proxy service broker. Each message-tracing method first checks
 * MessageActions.isDebugEnabled(). It then collects attributes, starting with the layer name from
 * LogKeys.categoryName and an event key, turns byte-array fields into text with "null" standing
 * for an absent array, and passes the whole set to logObject. One static LogService is shared by
 * all methods and is looked up under "LOG" the first time it is needed. When that lookup throws,
 * the current call returns without logging, and a later call tries again. logErrorDetails,
 * logException and log skip the debug check.
 */
package net.rim.protocol.gme.implementation.logging;

import static net.rim.protocol.gme.implementation.logging.LogKeys.*;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.gme.implementation.MessageActions;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.utility.logging.attribute.IntegerLogAttribute;
import net.rim.utility.logging.attribute.LogAttributes;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.logging.attribute.QuatedStringLogAttribute;
import net.rim.utility.logging.attribute.StringLogAttribute;

public class GmeLogger  {
    
    /**
     * Starts null and is filled by the first logging call that needs it, then reused by every
     * later call. isLoggable only reads it, so it reports false until some logging method has
     * completed a lookup.
     */
    private static LogService logService;
    
    /**
     * Logs a single key/value pair in a pane.
     * 
     * @param level
     *            the log level
     * @param key
     *            the attribute key
     * @param value
     *            the attribute value
     */
    public static void logPane(int level, String key, String value) {
        // The debug switch is tested before anything is built, so no attribute objects are created
        // while debug logging is off.
        if (MessageActions.isDebugEnabled()) {
            PaneLogAttribute pane = new PaneLogAttribute();
            // The layer pair goes in first so each pane is tagged with the GME category. LogKeys
            // leaves categoryName null until something assigns it.
            pane.appendPair(LAYER_KEY, LogKeys.categoryName);
            pane.appendPair(key, value);
            // The lookup happens only after the pane has been built. If the broker throws an
            // Exception, the pane is dropped and nothing is reported.
            if (logService == null) {
                try {
                    logService = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
                } catch (Exception e) { return; }
            }
            // Unlike the tracing methods below, which always use LEVEL_DEBUG, this call passes on
            // the caller's level unchanged.
            logService.logObject(level, pane);
        }
    }
    
    public static void logInfo(String key, String value) {
        // Passes the fixed number 4 to logPane. The record is still dropped whenever debug logging
        // is off.
        int level = 4;
        logPane(level, key, value);
    }
    
    public static void logDebug(String key, String value) {
        // Same as logInfo but with level 1. The same debug gate applies.
        int level = 1;
        logPane(level, key, value);
    }
    
    /**
     * Logs a notification with a numeric type.
     * 
     * @param type
     * @param tag
     * @param content
     */
    public static void logNotification(byte type, int tag, byte[] content) {
        // Each record holds five attributes in a fixed order: layer, event, notification type, tag
        // and content.
        if (MessageActions.isDebugEnabled()) {
            LogAttributes la = new LogAttributes();
            // The outer catch takes any Throwable, including one from logObject, prints its stack
            // trace and keeps it from reaching the caller.
            try {
                StringLogAttribute layer = new StringLogAttribute(LAYER_KEY,
                        LogKeys.categoryName);
                StringLogAttribute event = new StringLogAttribute(EVENT_KEY,
                        NOTIFICATION_KEY);
                // The byte is widened to int with its sign kept, so a type of (byte)0xFF is
                // recorded as -1.
                IntegerLogAttribute notType = new IntegerLogAttribute(
                        notificationTypeKey, type);
                IntegerLogAttribute tagAttr = new IntegerLogAttribute(gmeTagKey,
                        tag);
                
                StringLogAttribute contentAttr;
                
                // new String(byte[]) decodes with the platform default charset. A null array is
                // recorded as the text "null", which cannot be told apart from content that
                // actually reads "null".
                if (content != null)
                    contentAttr = new StringLogAttribute(contentKey, new String(
                        content));
                else
                    contentAttr = new StringLogAttribute(contentKey, "null");
                
                la.append2(layer);
                la.append2(event);
                la.append2(notType);
                la.append2(tagAttr);
                la.append2(contentAttr);
                    // This lookup has its own catch, so a failed lookup returns quietly instead of
                    // reaching the printStackTrace handler below.
                    if (logService == null) {
                        try {
                            logService = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
                        } catch (Exception e) { return; }
                    }
                // The record is always logged at LEVEL_DEBUG, whatever level the service is set
                // to.
                logService.logObject(LogService.LEVEL_DEBUG, la);
            } 
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Logs a notification with a named type.
     * 
     * @param type
     * @param tag
     * @param content
     */
    public static void logNamedNotification(String type, int tag, byte[] content) {
        // Builds the same five-attribute record as logNotification, except that the type is given
        // as text.
        if (MessageActions.isDebugEnabled()) {
            LogAttributes la = new LogAttributes();
            try {
                StringLogAttribute layer = new StringLogAttribute(LAYER_KEY,
                        LogKeys.categoryName);
                StringLogAttribute event = new StringLogAttribute(EVENT_KEY,
                        NOTIFICATION_KEY);
                // The type string is used as given. Unlike the byte arrays, a null here is not
                // replaced with "null".
                StringLogAttribute notType = new StringLogAttribute(
                        notificationTypeKey, type);
                IntegerLogAttribute tagAttr = new IntegerLogAttribute(gmeTagKey,
                        tag);
                
                StringLogAttribute contentAttr;
                
                if (content != null)
                    contentAttr = new StringLogAttribute(contentKey, new String(
                        content));
                else
                    contentAttr = new StringLogAttribute(contentKey, "null");
                
                la.append2(layer);
                la.append2(event);
                la.append2(notType);
                la.append2(tagAttr);
                la.append2(contentAttr);
                    if (logService == null) {
                        try {
                            logService = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
                        } catch (Exception e) { return; }
                    }
                logService.logObject(LogService.LEVEL_DEBUG, la);
            } 
            catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Logs data received from the layer below.
     * 
     * @param receiver
     * @param length
     * @param includes
     */
    public static void logReceivedFromBelow(byte[] receiver, int length, int includes) {
        // No try surrounds this body, so an exception from building the attributes or from
        // logObject reaches the caller. Only the size attribute below is guarded.
        if (MessageActions.isDebugEnabled()) {
            LogAttributes la = new LogAttributes();
            StringLogAttribute layer = new StringLogAttribute(LAYER_KEY,
                    LogKeys.categoryName);
            StringLogAttribute event = new StringLogAttribute(EVENT_KEY,
                    receivedFromBelowKey);
            
            // Receiver Attribute
            StringLogAttribute receiverString;

            // In this record the receiver bytes are stored under SOURCE_KEY.
            if (receiver != null) {
                receiverString = new StringLogAttribute(SOURCE_KEY, new String(
                        receiver));
            } else {
                receiverString = new StringLogAttribute(SOURCE_KEY, "null");
            }
            
            // The recorded size comes from includes. If building it throws, the stack trace is
            // printed and lengthAttr stays null, and that null is still passed to add below.
            IntegerLogAttribute lengthAttr = null;
            try {
                lengthAttr = new IntegerLogAttribute(SIZE_KEY, includes);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            
            la.append2(layer).append2(event).add(receiverString).add(
                lengthAttr);
            
            if (logService == null) {
                try {
                    logService = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
                } catch (Exception e) { return; }
            }
            
            logService.logObject(LogService.LEVEL_DEBUG, la);
        }
    }
    
    /**
     * Logs a message received from the layer above.
     * 
     * @param sender
     * @param receiver
     * @param tag
     * @param content
     * @param confirmed
     * @param includes
     */
    public static void logMessageFromAbove(byte[] sender, byte[] receiver, int tag,
            byte[] content, boolean confirmed, int includes) {
        // Records seven attributes: layer, event, destination, tag, content, confirm flag and
        // size.
        if (MessageActions.isDebugEnabled()) {
            try {
                LogAttributes la = new LogAttributes();
                StringLogAttribute layer = new StringLogAttribute(LAYER_KEY,
                        LogKeys.categoryName);
                StringLogAttribute event = new StringLogAttribute(EVENT_KEY,
                        receivedFromAboveKey);
                
                // Receiver Attribute
                StringLogAttribute receiverString;

                // Here the receiver is stored under DESTINATION_KEY, which differs from
                // logReceivedFromBelow.
                if (receiver != null) {
                    receiverString = new StringLogAttribute(DESTINATION_KEY,
                            new String(receiver));
                } else {
                    receiverString = new StringLogAttribute(DESTINATION_KEY, "null");
                }
                
                // GMETag
                IntegerLogAttribute tagAttr = new IntegerLogAttribute(gmeTagKey, tag);

                // Content Attribute
                StringLogAttribute contentAttr;

                if (content != null)
                    contentAttr = new StringLogAttribute(contentKey, new String(content));
                else
                    contentAttr = new StringLogAttribute(contentKey, "null");
                
                // Confirm Attribute
                StringLogAttribute confirmedAttr;

                // The flag is written as the uppercase strings "TRUE" or "FALSE", not as
                // Boolean.toString output.
                if (confirmed)
                    confirmedAttr = new StringLogAttribute(confirmKey, "TRUE");
                else
                    confirmedAttr = new StringLogAttribute(confirmKey, "FALSE");

                // As in logReceivedFromBelow, the size is taken from includes.
                IntegerLogAttribute lengthAttr = new IntegerLogAttribute(SIZE_KEY,
                        includes);
                
                la.append2(layer).append2(event).append2(receiverString).append2(tagAttr).append2(
                    contentAttr).append2(confirmedAttr).append2(lengthAttr);
                    
                    if (logService == null) {
                        try {
                            logService = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
                        } catch (Exception e) { return; }
                    }
                logService.logObject(LogService.LEVEL_DEBUG, la);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Logs a message sent to the layer below.
     * 
     * @param sender
     * @param tag
     * @param length
     * @param imName
     * @param guid
     */
    public static void logSentDown(byte[] sender, int tag,
            int length, byte[] imName, byte[] guid) {
        // Records seven attributes in append order: layer, event, sender, tag, size, IM name and
        // GUID.
        if (MessageActions.isDebugEnabled()) {
            try {
                LogAttributes la = new LogAttributes();
                StringLogAttribute layer = new StringLogAttribute(LAYER_KEY,
                        LogKeys.categoryName);
                StringLogAttribute event = new StringLogAttribute(EVENT_KEY,
                        sentDownKey);
                
                // Sender Attribute
                StringLogAttribute senderAttr;

                if (sender != null) {
                    senderAttr = new StringLogAttribute(DESTINATION_KEY,
                            new String(sender));
                } else {
                    senderAttr = new StringLogAttribute(DESTINATION_KEY, "null");
                }
                
                // GMETag
                IntegerLogAttribute tagAttr = new IntegerLogAttribute(gmeTagKey,
                        tag);

                // Length Attribute
                IntegerLogAttribute lengthAttr = new IntegerLogAttribute(SIZE_KEY,
                        length);
                    
                // IMName Attribute
                StringLogAttribute nameAttr;

                if (imName != null)
                    nameAttr = new StringLogAttribute(SOURCE_KEY, new String(imName));
                else
                    nameAttr = new StringLogAttribute(SOURCE_KEY, "null");
                
                // Guid Attribute
                StringLogAttribute guidAttr;

                // guidKey is the literal "GUID" rather than a resource lookup, so the key reads
                // the same in every locale.
                if (guid != null)
                    guidAttr = new StringLogAttribute(guidKey, new String(guid));
                else
                    guidAttr = new StringLogAttribute(guidKey, "null");
                
                la.append2(layer).append2(event).append2(senderAttr).append2(
                    tagAttr).append2(lengthAttr).append2(nameAttr).append2(guidAttr);
                    if (logService == null) {
                        try {
                            logService = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
                        } catch (Exception e) { return; }
                    }
                logService.logObject(LogService.LEVEL_DEBUG, la);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Logs a message sent to the layer above.
     * 
     * @param sender
     * @param receiver
     * @param guid
     * @param tag
     * @param content
     * @param confirmed
     * @param includes
     */
    public static void logSentUp(byte[] sender, byte[] receiver,
            byte[] guid, int tag, byte[] content,
            boolean confirmed, int includes) {
        // Records nine attributes. They are appended in a different order from the one they are
        // built in.
        if (MessageActions.isDebugEnabled()) {
            try {
                LogAttributes la = new LogAttributes();
                StringLogAttribute layer = new StringLogAttribute(LAYER_KEY,
                        LogKeys.categoryName);
                StringLogAttribute event = new StringLogAttribute(EVENT_KEY,
                        sentUpKey);
                
                // Sender Attribute
                StringLogAttribute senderAttr;

                if (sender != null) {
                    senderAttr = new StringLogAttribute(SOURCE_KEY,
                            new String(sender));
                } else {
                    senderAttr = new StringLogAttribute(SOURCE_KEY, "null");
                }
                    
                // Guid Attribute
                StringLogAttribute guidAttr;

                if (guid != null)
                    guidAttr = new StringLogAttribute(guidKey, new String(guid));
                else
                    guidAttr = new StringLogAttribute(guidKey, "null");
                    
                // Receiver Attribute
                StringLogAttribute receiverString;

                if (receiver != null) {
                    receiverString = new StringLogAttribute(DESTINATION_KEY,
                            new String(receiver));
                } else {
                    receiverString = new StringLogAttribute(DESTINATION_KEY, "null");
                }
                
                // GMETag
                IntegerLogAttribute tagAttr = new IntegerLogAttribute(gmeTagKey,
                        tag);

                // Content Attribute
                StringLogAttribute contentAttr;

                if (content != null)
                    contentAttr = new StringLogAttribute(contentKey, new String(
                            content));
                else
                    contentAttr = new StringLogAttribute(contentKey, "null");
                
                // Confirm Attribute
                StringLogAttribute confirmedAttr;

                if (confirmed)
                    confirmedAttr = new StringLogAttribute(confirmKey, "TRUE");
                else
                    confirmedAttr = new StringLogAttribute(confirmKey, "FALSE");
                    
                IntegerLogAttribute lengthAttr = new IntegerLogAttribute(SIZE_KEY,
                        includes);
                
                // Append order fixes the order in the record: layer, event, source, destination,
                // guid, tag, content, confirm flag, size.
                la.append2(layer).append2(event).append2(senderAttr).append2(receiverString).append2(
                    guidAttr).append2(tagAttr).append2(contentAttr).append2(confirmedAttr).append2(
                    lengthAttr);
                    
                    if (logService == null) {
                        try {
                            logService = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
                        } catch (Exception e) { return; }
                    }
                logService.logObject(LogService.LEVEL_DEBUG, la);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Emits two records: the structured details at LEVEL_ERROR, then the formatted stack trace at
     * LEVEL_ALL. Neither depends on the debug switch.
     */
    public static void logException(String className, String method, Throwable e) {
        logErrorDetails(className, method, e);
        
        // logErrorDetails returns without a log service when the lookup fails.
        if (logService == null) {
            return;
        }
        // The cast to Object makes the compiler pick the logObject overload that takes an Object
        // for the formatted text.
        logService.logObject(LogService.LEVEL_ALL, (Object) ExceptionFormatter.format(e));
    }
    
    /**
     * Not gated by debug logging. e must be non-null, because getMessage is called on it before
     * anything else.
     */
    public static void logErrorDetails(String className, String method, Throwable e) {
        String msg = e.getMessage();
        // A missing message becomes "null" and is then left out at the check below. A message
        // whose text is exactly "null" is left out as well.
        if (msg == null) {
            msg = "null";
        } 
        LogAttributes attributes = new LogAttributes();
        // The record lists layer, event, exception class, class, method, and the message when
        // there is one.
        attributes.append2(new StringLogAttribute(LAYER_KEY,
                LogKeys.categoryName));
        attributes.add(new StringLogAttribute(EVENT_KEY,
                EXCEPTION_KEY));
        attributes.add(new StringLogAttribute(EXCEPTION_CLASS_KEY, e
                .getClass().getName()));
        attributes.add(new StringLogAttribute(CLASS_KEY, className));
        attributes.add(new StringLogAttribute(METHOD_KEY, method));
        if (!msg.equals("null")) { 
            // Only the message uses QuatedStringLogAttribute; the other fields use
            // StringLogAttribute.
            attributes.add(new QuatedStringLogAttribute(MESSAGE_KEY, msg));
        }
        if (logService == null) {
            try {
                logService = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
            } catch (Exception e1) { 
                return; 
            }
        }
        logService.logObject(LogService.LEVEL_ERROR, attributes);
    }
            
    public static void log(int level, String message) {
        // Not gated by the debug setting. It acquires logService itself if no earlier call has.
        if (logService == null) {
            try {
                logService = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
            } catch (Exception e1) {
                return;
            }
        }
        // Passing a null throwable means only the message text is logged, at the caller's level.
        logService.logThrowable(level,message,null);    
    }
    
    /**
     * Reports the same switch that gates the tracing methods, without looking at the log service.
     */
    public static boolean isEnabled() {
        return MessageActions.isDebugEnabled();
    }
    
    /**
     * All three conditions must hold, and the null test comes before getLevel so that call is
     * never made on a missing service. For example, if the service level is 3, level 1 passes and
     * level 4 fails.
     */
    public static boolean isLoggable(int level) {
        return MessageActions.isDebugEnabled() 
               && logService != null  
               && level <= logService.getLevel();
    }
}
