/*
 * Writes debug-level log lines for the handler named DEFAULT, but only while the shared static
 * _logging switch is on, and it stays off until setLogging(true) is called. Each entry point
 * builds a PaneLogAttribute of name/value pairs, or takes a ready-made one, and hands it with the
 * level and handler name to the inherited HandlerLogger.log. The connection event form also turns
 * a device key into a PIN and user id through DeviceMappings before logging. Callers pass the
 * ProtocolConnection so it can append its own attributes.
 */
package net.rim.protocol.iplayer.connection.handler.device.defaulthandler.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

public class DefaultHandlerLogger extends HandlerLogger {
   /**
    * Handler name passed with every entry this class writes.
    */
   private static final String thisHandlerName = "DEFAULT";

   /**
    * isLogging
    * 
    * @return boolean
    */
   public static boolean isLogging() {
      return _logging;
   }

   /**
    * setLogging
    * 
    * @param b_logging
    *           boolean
    */
   public static void setLogging(boolean b_logging) {
      _logging = b_logging;
   }

   /**
    * Process-wide switch shared by every caller; while it is false, every log method except
    * logStackTraceOfThrowable returns at once.
    */
   private static boolean _logging = false;

   /**
    * log
    */
   public static void log(String s_message) {
      if (!_logging) {
         return;
      }
      log(LogService.LEVEL_DEBUG, thisHandlerName, s_message);
   }

   /**
    * log
    * 
    * @param s_event
    *           String
    * @param s_deviceKey
    *           String
    * @param i_connectionId
    *           int
    * @param connection
    *           ProtocolConnection
    * @param i_size
    *           int
    */
   public static void log(String s_event, String s_deviceKey, int i_connectionId, ProtocolConnection connection, int i_size) {
      if (!_logging) {
         return;
      }
      PaneLogAttribute attr;
      String s_pin;
      String s_userID;

      attr = new PaneLogAttribute();
      attr.append(DefaultHandlerLogConstants.Attribute_EVENT, s_event);

      // A null or empty key skips the lookup, so the line then carries no device or user attribute
      // at all.
      if (s_deviceKey != null && s_deviceKey.length() > 0) {
         DeviceMappings dv_DeviceMappings = DeviceMappings.getInstance();
         s_pin = dv_DeviceMappings.getPin(s_deviceKey, false);
         if (s_pin != null && s_pin.length() > 0) {
            attr.append(DefaultHandlerLogConstants.Attribute_DEVICEPIN, s_pin);
         }
         s_userID = dv_DeviceMappings.getUserId(s_deviceKey, false);
         if (s_userID != null && s_userID.length() > 0) {
            attr.append(DefaultHandlerLogConstants.Attribute_USERID, s_userID);
         }
         // Falls back to the raw device key only when both lookups returned null. An empty string
         // from either lookup still counts as a result, so a PIN of "" with a null user id logs no
         // device attribute.
         if (s_pin == null && s_userID == null && s_deviceKey != null) {
            attr.append(DefaultHandlerLogConstants.Attribute_DEVICEPIN, s_deviceKey);
         }
      }
      attr.append(DefaultHandlerLogConstants.Attribute_CONNECTIONID, i_connectionId);
      // Dereferences connection, so once logging is on a null connection throws
      // NullPointerException here.
      connection.appendLogAttributes(attr);
      attr.append(DefaultHandlerLogConstants.Attribute_SIZE, i_size);
      log(LogService.LEVEL_DEBUG, thisHandlerName, attr.toString());
   }

   /**
    * log
    * 
    * @param attribute
    *           PaneLogAttribute
    */
   public static void log(PaneLogAttribute attribute) {
      if (!_logging) {
         return;
      }
      log(LogService.LEVEL_DEBUG, thisHandlerName, attribute);
   }

   /**
    * logStackTraceOfThrowable
    * 
    * @param t
    *           Throwable
    */
   public static void logStackTraceOfThrowable(Throwable t) {
      // Does not check _logging here, so the call is forwarded even when logging is off.
      logStackTraceOfThrowable(thisHandlerName, t);
   }

   /**
    * logStarted
    * 
    * @param s_connectionName
    *           String
    * @param i_connectionId
    *           int
    * @param connection
    *           ProtocolConnection
    */
   public static void logStarted(String s_connectionName, int i_connectionId, ProtocolConnection connection) {
      if (!_logging) {
         return;
      }
      PaneLogAttribute logAttr;

      logAttr = new PaneLogAttribute();

      logAttr.append(DefaultHandlerLogConstants.Attribute_EVENT, DefaultHandlerLogConstants.Value_Started);
      // The connection name is logged under the device PIN attribute as given, without the
      // DeviceMappings lookup that the event form uses.
      logAttr.append(DefaultHandlerLogConstants.Attribute_DEVICEPIN, s_connectionName);
      logAttr.append(DefaultHandlerLogConstants.Attribute_CONNECTIONID, i_connectionId);
      connection.appendLogAttributes(logAttr);

      log(LogService.LEVEL_DEBUG, thisHandlerName, logAttr.toString());
   }

   /**
    * logStoped
    * 
    * @param s_connectionName
    *           String
    * @param i_connectionId
    *           int
    * @param connection
    *           ProtocolConnection
    */
   public static void logStoped(String s_connectionName, int i_connectionId, ProtocolConnection connection) {
      if (!_logging) {
         return;
      }
      PaneLogAttribute logAttr = new PaneLogAttribute();
      logAttr.append(DefaultHandlerLogConstants.Attribute_EVENT, DefaultHandlerLogConstants.Value_Stopped);
      // Same layout as logStarted; only the Stopped event value differs.
      logAttr.append(DefaultHandlerLogConstants.Attribute_DEVICEPIN, s_connectionName);
      logAttr.append(DefaultHandlerLogConstants.Attribute_CONNECTIONID, i_connectionId);
      connection.appendLogAttributes(logAttr);
      log(LogService.LEVEL_DEBUG, thisHandlerName, logAttr.toString());
   }
}
