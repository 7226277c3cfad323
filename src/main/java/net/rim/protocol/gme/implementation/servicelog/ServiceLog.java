/*
 * Formats GME protocol events into log attribute sets and writes each one to a single shared
 * LogService. These events are notifications, packets moving up or down the stack, exceptions and
 * free-text messages. Every attribute entry starts with the LAYER attribute taken from
 * ServiceLogConstants.Layer, followed by an EVENT value or caller-supplied pairs. The service is
 * looked up lazily from the IPProxyServiceApplication broker under the name "LOG" and cached in
 * _logging, so the first successful call pays for the lookup and later calls reuse it. Byte-array
 * arguments are rendered with new String using the platform default charset, and null arrays
 * become the literal text "null".
 */
package net.rim.protocol.gme.implementation.servicelog;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.gme.implementation.MessageActions;
import net.rim.shared.service.log.LogService;
import net.rim.utility.logging.attribute.IntegerLogAttribute;
import net.rim.utility.logging.attribute.LogAttributes;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.logging.attribute.QuatedStringLogAttribute;
import net.rim.utility.logging.attribute.StringLogAttribute;

/**
 * Static helpers that turn GME protocol events into attribute sets and hand them to the shared log
 * service. Every method except log, logException and logThrowable first checks
 * MessageActions.isDebugEnabled and does nothing when it is off.
 */
public class ServiceLog {
    
    /**
     * Shared by every method and null until the first successful broker lookup. A failed lookup
     * leaves it null and drops only that entry, so the next call tries again.
     */
    private static LogService _logging;

    /**
     * Builds a pane attribute holding two name/value pairs, the layer first and then the caller's
     * pair, and logs it at the given level. There is no catch around the body apart from the
     * lookup, so an exception thrown by the log call reaches the caller.
     */
    public static void logInfo(int logType, String attrName, String attrValue) {
      if (MessageActions.isDebugEnabled()) {
        PaneLogAttribute paneLogAttr = new PaneLogAttribute();
        paneLogAttr.appendPair(ServiceLogConstants.Attribute_LAYER, ServiceLogConstants.Layer);
        paneLogAttr.appendPair(attrName, attrValue);
        // The lookup happens only after the debug check passes, so with debug off this method
        // never contacts the broker.
        if (_logging == null) {
          try {
            _logging = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
          } catch (Exception e) { return; }
        }
        _logging.log(logType, paneLogAttr);
      }
    }
    
    /**
     * Shortcut for logInfo at LEVEL_DEBUG.
     */
    public static void logDebugInfo(String attrName, String attrValue) {
      logInfo(LogService.LEVEL_DEBUG,attrName, attrValue);
    }
    
    /**
     * Shortcut for logInfo at LEVEL_ERROR; because logInfo checks debug first, error-level pairs
     * are also dropped while debug is off.
     */
    public static void logErrorInfo(String attrName, String attrValue) {
        logInfo(LogService.LEVEL_ERROR,attrName, attrValue);
    }
    
    /**
     * Records a notification at LEVEL_DEBUG with five attributes in fixed order: layer, event,
     * notification type, GME tag and content. The byte type is widened to int with sign extension,
     * so a type byte of 0x80 is logged as -128 rather than 128. Any Throwable from building or
     * logging is caught and its trace printed to standard error, so the caller never sees it.
     */
    public static void logNotification (byte type, int gmeTag, byte[] content) {
      if (MessageActions.isDebugEnabled()) {
        LogAttributes logAttrs = new LogAttributes();
        try{
            StringLogAttribute attrLayer       = new StringLogAttribute(ServiceLogConstants.Attribute_LAYER, ServiceLogConstants.Layer);
            StringLogAttribute attrEvent       = new StringLogAttribute(ServiceLogConstants.Attribute_EVENT, ServiceLogConstants.Value_Notification);
            IntegerLogAttribute attrNfyType    = new IntegerLogAttribute(ServiceLogConstants.Attribute_NOTIFICATIONTYPE, type);
            IntegerLogAttribute attrTag        = new IntegerLogAttribute(ServiceLogConstants.Attribute_GMETAG, gmeTag);
            StringLogAttribute attrContent;

            // A null content array is logged as the text "null", which reads the same as a payload
            // whose bytes spell n, u, l, l.
            if (content != null)
                attrContent = new StringLogAttribute(ServiceLogConstants.Attribute_CONTENT, new String(content));
            else
                attrContent = new StringLogAttribute(ServiceLogConstants.Attribute_CONTENT, "null");

            logAttrs.append2(attrLayer).append2(attrEvent).append2(attrNfyType).append2(attrTag).append2(attrContent);
            
            // A broker failure returns before logging; this inner catch handles it, so the outer
            // Throwable catch never sees it.
            if (_logging == null) {
              try {
                _logging = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
              } catch (Exception e) {return;}
            }
            _logging.log(LogService.LEVEL_DEBUG, logAttrs);
        }
        catch (Throwable s) {s.printStackTrace();}
      }
    }
    
    /**
     * Same layout and error handling as the byte overload, but the notification type goes in as a
     * string attribute instead of an integer.
     */
    public static void logNotification (String type, int gmeTag, byte[] content) {
      if (MessageActions.isDebugEnabled()) {
        LogAttributes logAttrs = new LogAttributes();
        try{
            StringLogAttribute attrLayer       = new StringLogAttribute(ServiceLogConstants.Attribute_LAYER, ServiceLogConstants.Layer);
            StringLogAttribute attrEvent       = new StringLogAttribute(ServiceLogConstants.Attribute_EVENT, ServiceLogConstants.Value_Notification);
            StringLogAttribute attrNfyType     = new StringLogAttribute(ServiceLogConstants.Attribute_NOTIFICATIONTYPE, type);
            IntegerLogAttribute attrTag        = new IntegerLogAttribute(ServiceLogConstants.Attribute_GMETAG, gmeTag);
            StringLogAttribute attrContent;

            if (content != null)
                attrContent = new StringLogAttribute(ServiceLogConstants.Attribute_CONTENT, new String(content));
            else
                attrContent = new StringLogAttribute(ServiceLogConstants.Attribute_CONTENT, "null");

            logAttrs.append2(attrLayer).append2(attrEvent).append2(attrNfyType).append2(attrTag).append2(attrContent);
            
            if (_logging == null) {
              try {
                _logging = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
              } catch (Exception e) {return;}
            }
            _logging.log(LogService.LEVEL_DEBUG, logAttrs);
        }
        catch (Throwable s) {s.printStackTrace();}
      }
    }
    
    /**
     * Logs a packet arriving from the layer below with four attributes: layer, event, source and
     * size. Only the size construction has its own catch here, so an exception from the final log
     * call propagates to the caller.
     */
    public static void logPacketReceivedDown (byte[] source, int command, int size) {
      if (MessageActions.isDebugEnabled()) {
        LogAttributes logAttrs = new LogAttributes();


        IntegerLogAttribute attrSize       = null;
        StringLogAttribute attrLayer       = new StringLogAttribute(ServiceLogConstants.Attribute_LAYER, ServiceLogConstants.Layer);
        StringLogAttribute attrEvent       = new StringLogAttribute(ServiceLogConstants.Attribute_EVENT, ServiceLogConstants.Value_Received_from_below);
        StringLogAttribute attrSource;

        if (source != null)
            attrSource       = new StringLogAttribute(ServiceLogConstants.Attribute_SOURCE, new String(source));
        else
            attrSource       = new StringLogAttribute(ServiceLogConstants.Attribute_SOURCE, "null");

        try {
            attrSize         = new IntegerLogAttribute(ServiceLogConstants.Attribute_SIZE, size);
        }
        catch (Throwable s) { s.printStackTrace();}

        logAttrs.append2(attrLayer).append2(attrEvent).add(attrSource).add(attrSize);
        if (_logging == null) {
          try {
            _logging = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
          } catch (Exception e) {return;}
        }
        _logging.log(LogService.LEVEL_DEBUG, logAttrs);
      }
    }
    
    /**
     * Logs a packet handed down from the layer above with seven attributes in order: layer, event,
     * destination, command, content, confirm flag and size. A failure anywhere is caught and
     * printed rather than thrown.
     */
    public static void logPacketReceivedUp (byte source[], byte[] destination, int command, byte[] content, boolean fromChannelSocket, int size) {
      if (MessageActions.isDebugEnabled()) {
        try{
            LogAttributes logAttrs = new LogAttributes();
            StringLogAttribute attrLayer       = new StringLogAttribute(ServiceLogConstants.Attribute_LAYER, ServiceLogConstants.Layer);
            StringLogAttribute attrEvent       = new StringLogAttribute(ServiceLogConstants.Attribute_EVENT, ServiceLogConstants.Value_Received_from_above);
            StringLogAttribute attrDestination;

            if (destination!= null)
                attrDestination  = new StringLogAttribute(ServiceLogConstants.Attribute_DESTINATION, new String(destination));
            else
                attrDestination  = new StringLogAttribute(ServiceLogConstants.Attribute_DESTINATION, "null");

            // The command number is stored under the GMETAG attribute name, as in
            // logPacketSentDown and logPacketSentUp, so every packet entry puts the command in the
            // same GMETAG attribute.
            IntegerLogAttribute attrCommand    = new IntegerLogAttribute(ServiceLogConstants.Attribute_GMETAG, command);
            StringLogAttribute attrContent;
            if (content != null) {
            attrContent        = new StringLogAttribute(ServiceLogConstants.Attribute_CONTENT, new String(content));
            }
            else {
            attrContent        = new StringLogAttribute(ServiceLogConstants.Attribute_CONTENT, "null");
            }
            StringLogAttribute attrConfirm;
            // The flag is written as uppercase TRUE or FALSE text, not the lowercase form
            // String.valueOf would give.
            if (fromChannelSocket)
                attrConfirm        = new StringLogAttribute(ServiceLogConstants.Attribute_CONFIRM, "TRUE");
            else
                attrConfirm        = new StringLogAttribute(ServiceLogConstants.Attribute_CONFIRM, "FALSE");

            IntegerLogAttribute attrSize       = new IntegerLogAttribute(ServiceLogConstants.Attribute_SIZE, size);

            logAttrs.append2(attrLayer).append2(attrEvent).append2(attrDestination).append2(attrCommand).append2(attrContent).append2(attrConfirm).append2(attrSize);
            if (_logging == null) {
              try {
                _logging = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
              } catch (Exception e) {return;}
            }
            _logging.log(LogService.LEVEL_DEBUG, logAttrs);
        }
        catch (Throwable s) {s.printStackTrace(); }
      }
    }

    
    /**
     * Logs a packet sent to the layer below with seven attributes: layer, event, destination,
     * command, size, source, and the id under the literal GUID key. Each of the three byte arrays
     * falls back to "null" independently, so a call with only a destination still produces a full
     * seven-attribute entry.
     */
    public static void logPacketSentDown (byte[] destination, int command, int size, byte[] source, byte[] id) {
      if (MessageActions.isDebugEnabled()) {
        try{
            LogAttributes logAttrs = new LogAttributes();
            StringLogAttribute attrLayer       = new StringLogAttribute(ServiceLogConstants.Attribute_LAYER, ServiceLogConstants.Layer);
            StringLogAttribute attrEvent       = new StringLogAttribute(ServiceLogConstants.Attribute_EVENT, ServiceLogConstants.Value_Sent_Down);
            StringLogAttribute attrDestination;
            if (destination != null)
                attrDestination  = new StringLogAttribute(ServiceLogConstants.Attribute_DESTINATION, new String(destination));
            else
                attrDestination  = new StringLogAttribute(ServiceLogConstants.Attribute_DESTINATION, "null");
            IntegerLogAttribute attrCommand    = new IntegerLogAttribute(ServiceLogConstants.Attribute_GMETAG, command);
            IntegerLogAttribute attrSize       = new IntegerLogAttribute(ServiceLogConstants.Attribute_SIZE, size);
            StringLogAttribute attrSource;
            if (source != null)
                attrSource       = new StringLogAttribute(ServiceLogConstants.Attribute_SOURCE, new String(source));
            else
                attrSource       = new StringLogAttribute(ServiceLogConstants.Attribute_SOURCE, "null");

            StringLogAttribute attrIdentification;
            // new String decodes the id bytes as characters with the default charset, so a binary
            // identifier prints as raw characters rather than hex.
            if (id != null)
                attrIdentification        = new StringLogAttribute(ServiceLogConstants.Attribute_GUID, new String(id));
            else
                attrIdentification        = new StringLogAttribute(ServiceLogConstants.Attribute_GUID, "null");

            logAttrs.append2(attrLayer).append2(attrEvent).append2(attrDestination).append2(attrCommand).append2(attrSize).append2(attrSource).append2(attrIdentification);
            if (_logging == null) {
              try {
                _logging = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
              } catch (Exception e) {return;}
            }
            _logging.log(LogService.LEVEL_DEBUG, logAttrs);
        }
        catch (Throwable s) {s.printStackTrace();}
      }
    }
    
    /**
     * Logs a packet sent up with nine attributes in this append order: layer, event, source,
     * destination, GUID, command, content, confirm and size. That order differs from the order the
     * locals are built in, and the Tunnel flag is written under the CONFIRM key as TRUE or FALSE.
     */
    public static void logPacketSentUp (byte source[], byte[] destination, byte[] id, int command, byte[] content, boolean Tunnel, int size) {
      if (MessageActions.isDebugEnabled()) {
        
        try{
            LogAttributes logAttrs = new LogAttributes();
            StringLogAttribute attrLayer       = new StringLogAttribute(ServiceLogConstants.Attribute_LAYER, ServiceLogConstants.Layer);
            StringLogAttribute attrEvent       = new StringLogAttribute(ServiceLogConstants.Attribute_EVENT, ServiceLogConstants.Value_Sent_up);
            StringLogAttribute attrSource;

            if (source!= null)
                attrSource       = new StringLogAttribute(ServiceLogConstants.Attribute_SOURCE, new String(source));
            else
                attrSource       = new StringLogAttribute(ServiceLogConstants.Attribute_SOURCE, "null");

            StringLogAttribute attrIdentification;
            if (id != null)
                attrIdentification        = new StringLogAttribute(ServiceLogConstants.Attribute_GUID, new String(id));
            else
                attrIdentification        = new StringLogAttribute(ServiceLogConstants.Attribute_GUID, "null");

            StringLogAttribute attrDestination;
            if (destination != null)
                attrDestination  = new StringLogAttribute(ServiceLogConstants.Attribute_DESTINATION, new String(destination));
            else
                attrDestination  = new StringLogAttribute(ServiceLogConstants.Attribute_DESTINATION, "null");

            IntegerLogAttribute attrCommand    = new IntegerLogAttribute(ServiceLogConstants.Attribute_GMETAG, command);
            StringLogAttribute attrContent;
            if (content != null) {
            attrContent        = new StringLogAttribute(ServiceLogConstants.Attribute_CONTENT, new String(content));
            }
            else {
            attrContent        = new StringLogAttribute(ServiceLogConstants.Attribute_CONTENT, "null");
            }
            StringLogAttribute attrConfirm;
            if (Tunnel)
                attrConfirm        = new StringLogAttribute(ServiceLogConstants.Attribute_CONFIRM, "TRUE");
            else
                attrConfirm        = new StringLogAttribute(ServiceLogConstants.Attribute_CONFIRM, "FALSE");

            IntegerLogAttribute attrSize       = new IntegerLogAttribute(ServiceLogConstants.Attribute_SIZE, size);

            logAttrs.append2(attrLayer).append2(attrEvent).append2(attrSource).append2(attrDestination).append2(attrIdentification).append2(attrCommand).append2(attrContent).append2(attrConfirm).append2(attrSize);
            if (_logging == null) {
              try {
                _logging = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
              } catch (Exception e) {return;}
            }
            _logging.log(LogService.LEVEL_DEBUG, logAttrs);
        }
        catch (Throwable s) {s.printStackTrace();}
      }
    }
	
    /**
     * Forwards only the throwable's message text; the stack trace and exception type are not
     * recorded. If getMessage returns null, logException writes an entry with just layer, class
     * and method. A null t throws NullPointerException here before anything is logged.
     */
    public static void logThrowable(String classLoggedFrom, String methodLoggedFrom, Throwable t)
    {
        logException(classLoggedFrom, methodLoggedFrom, t.getMessage());
    }
    
    /**
     * Not gated by isDebugEnabled, so exceptions are logged even when the other methods are silent.
     * There is no catch here: a broker failure returns silently, but a failure inside log
     * propagates to the caller.
     */
    public static void logException(String classLoggedFrom, String methodLoggedFrom, String message)
    {
      // Null is normalised to "null" so the equals check below can run; a message whose text is
      // exactly "null" is therefore also left out. Example: a null message gives three attributes,
      // while "timeout" gives four, the last a quoted MESSAGE.
      if (message == null)
          message = "null";
      LogAttributes attrs = new LogAttributes();
      attrs.append2(new StringLogAttribute(ServiceLogConstants.Attribute_LAYER, ServiceLogConstants.Layer));
      attrs.add(new StringLogAttribute(ServiceLogConstants.Attribute_CLASS, classLoggedFrom));
      attrs.add(new StringLogAttribute(ServiceLogConstants.Attribute_METHOD, methodLoggedFrom));
      if (!message.equals("null")) {
          attrs.add(new QuatedStringLogAttribute(ServiceLogConstants.Attribute_MESSAGE, message));
          
      }
      if (_logging == null) {
        try {
          _logging = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
        } catch (Exception e) {return;}
      }
      // Written at LEVEL_DEBUG whatever the exception was.
      _logging.log(LogService.LEVEL_DEBUG, attrs);
      attrs.resetVariables();
    }                                     
    
    /**
     * Not gated by isDebugEnabled. It acquires the service on first use, like the other methods,
     * and drops the entry silently if that fails.
     */
    public static void log( int inSeverity, String inMessage) {
      if (_logging == null) {
        try {
          _logging = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
        } catch (Exception e) {return;}
      }
      // Sends the plain message with a null third argument instead of an attribute set, so unlike
      // every other method here the entry carries no layer attribute.
      _logging.log(inSeverity, inMessage, null);
  }
}
