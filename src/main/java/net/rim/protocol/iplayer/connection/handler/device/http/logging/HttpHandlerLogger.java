/*
 * Static HTTP-handler front end to the inherited HandlerLogger log methods, tagging every entry
 * with the handler name "HTTP". Each log method returns at once unless setLogging(true) has been
 * called. The transmission variant builds one multiline attribute from the transmission text, the
 * event, the PIN and user id that DeviceMappings gives for the device record id, and the
 * connection id.
 */
package net.rim.protocol.iplayer.connection.handler.device.http.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.logging.attribute.MultilinePaneLogAttribute;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpTransmission;
import net.rim.shared.service.log.LogService;

/**
 * Logger for the HTTP handler.
 */

@SuppressWarnings({"InnerAssignment", "StringConcatenation"})
public class HttpHandlerLogger extends HandlerLogger {

  private static final String thisHandlerName = "HTTP";
  // Shared by all callers and false at class load, so nothing is logged until setLogging(true).
  private static boolean logging = false;

  public static void log(String stringToLog) {
    if (!logging)
      return;

    log(LogService.LEVEL_DEBUG, thisHandlerName, stringToLog);
  }

  public static void log(int level, String event, HttpTransmission transmission, String deviceRecordId, int connectionID) {
    if (!logging)
      return;

    MultilinePaneLogAttribute logAttr;
    // The transmission must be non-null, since it is dereferenced here.
    StringBuilder vBuff = transmission.toStringBuilder(false);
    logAttr = new MultilinePaneLogAttribute(HttpHandlerLogConstants.Attribute_HTTPTRANSMISSION, vBuff);
    logAttr.appendString(HttpHandlerLogConstants.Attribute_EVENT, event, false);

    if(deviceRecordId!=null && deviceRecordId.length()>0) {     
            DeviceMappings mappings = DeviceMappings.getInstance();
            String pin = mappings.getPin(deviceRecordId,false);

            if(pin!=null && pin.length()>0) {
               logAttr.appendString(HttpHandlerLogConstants.Attribute_DEVICEPIN, pin,false);        
             } 
             
            String userId = mappings.getUserId(deviceRecordId,false);

            if(userId!=null && userId.length()>0) {
               logAttr.appendString(HttpHandlerLogConstants.Attribute_USERID, userId,false);        
            }  
               
             // The fallback runs only when both lookups return null, not empty strings. Example:
             // unknown record id "abc" gives null and null, so "abc" is logged under the device
             // PIN attribute.
             if (pin == null && userId == null && deviceRecordId != null)  
                   logAttr.appendString(HttpHandlerLogConstants.Attribute_DEVICEPIN, deviceRecordId,false);
         }  

    logAttr.appendInt(HttpHandlerLogConstants.Attribute_CONNECTIONID, connectionID, false);
    log(level, thisHandlerName, logAttr);
  }

  // Unlike the log methods, this one ignores the logging flag.
  public static void logStackTraceOfThrowable(Throwable t) {
    logStackTraceOfThrowable(thisHandlerName, t);
  }

  public static void log(int level, PaneLogAttribute logAttr) {
    if (!logging)
      return;

    log(level, thisHandlerName, logAttr);
  }

  public static boolean isLogging() {
    return logging;
  }

  public static void setLogging(boolean shouldLog) {
    logging = shouldLog;
  }

}
