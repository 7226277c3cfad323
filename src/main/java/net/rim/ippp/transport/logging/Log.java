/*
 * Static logging front end that splits a message into lines and turns each line into one
 * pane-attribute entry. Each entry carries the ENTRY layer and, when given, an event key. The
 * entries go to a log service that is fetched lazily from the application's service broker under
 * the name "LOG". The public methods only choose the event and text before calling write.
 */
package net.rim.ippp.transport.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.logging2.LogTarget2;
import net.rim.ippp.app.common.util.format.StackTraces;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class Log {

   private static LogTarget2 logService;

   static private void write(String event, String message, Throwable throwable) {

      PaneLogAttribute attribute;

      try {
         // The lookup is retried on every call until it succeeds; if it throws, a notice goes to
         // standard output and the entry is built but not logged.
         if (logService == null) {
            logService = (LogTarget2)IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
         }
      } catch (Exception e) {
         System.out.println("NO LogService Loaded");
      }
      attribute = new PaneLogAttribute();
      // Both \r and \n act as delimiters and empty tokens are skipped, so "a\r\n\r\nb" yields two
      // entries, a and b.
      StringTokenizer tok = new StringTokenizer(message, "\r\n");

      // One log entry per line of the message.
      while (tok.hasMoreTokens()) {
         attribute.append(LogKeys.layerKey, LogKeys.ENTRY);
         if (event != null) {
            attribute.append(LogKeys.eventKey, event);
         }
         attribute.append((String)null, tok.nextToken());
         attribute.newLine();
      }

      if (logService != null) {
         logService.log(4, attribute, throwable);
      }

   }

   static public void logMessage(String msg) {
      write(null, msg, null);
   }

   static public void logAttributes(PaneLogAttribute attribute) {
      write(null, attribute.toString(), null);
   }

   static public void logException(Throwable throwable) {
      write(LogKeys.exceptionKey, StackTraces.stackTraceToString(throwable), throwable);
   }

   /**
    * Carries the object name as the thread attribute and uses eventName as the event key.
    */
   static public void logTagged(String objectName, String eventName) {
      PaneLogAttribute attribute = new PaneLogAttribute();
      attribute.append(LogKeys.threadKey, objectName);
      write(eventName, attribute.toString(), null);
   }
}
