/*
 * Turns text, attribute sets, stack traces and thread events into debug-level entries on a log
 * service fetched lazily from the application's service broker. Every public method funnels into
 * writeLogLines, which splits the text at line breaks and prefixes each line with the shared
 * logSource tag and, when given, an event tag.
 */
package net.rim.protocol.gpaklayer.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.service.log.LogEvent;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ProtocolLogger {
   private static LogService logService;

   private static void writeLogLines(String first,
         String second,
         Throwable third) {
      try {
         // The service is looked up once and cached in the static field; if the lookup throws, the
         // message is dropped after a console notice and the next call tries the lookup again.
         if (logService == null) {
            logService = (LogService) IPProxyServiceApplication
                  .getServiceBroker().acquireService("LOG");
         }
      } catch (Exception e) {
         System.out.println("NO LogService Loaded");
         return;
      }
      PaneLogAttribute attributes = new PaneLogAttribute();
      // CR and LF each act as a delimiter and empty tokens are skipped, so "a\r\n\r\nb" yields
      // just two lines, a and b.
      StringTokenizer tokenizer = new StringTokenizer(second, "\r\n");
      while (tokenizer.hasMoreTokens()) {
         attributes.appendPair(ProtocolConstants2.LAYER_KEY,
               ProtocolConstants2.logSource);
         if (first != null) {
            attributes.appendPair(ProtocolConstants2.EVENT_KEY, first);
         }
         attributes.appendPair(null, tokenizer.nextToken());
         attributes.newLine();
      }
      // All lines go out as a single entry; third is null for every caller except
      // logStackTraceOfThrowable.
      logService.logThrowable(LogService.LEVEL_DEBUG, attributes, third);
   }

   public static void log(String message) {
      writeLogLines(null, message, null);
   }

   public static void logAttributes(PaneLogAttribute attributes) {
      writeLogLines(null, attributes.toString(), null);
   }

   public static void logStackTraceOfThrowable(Throwable x) {
      writeLogLines(ProtocolConstants2.EXCEPTION_KEY, ExceptionFormatter
            .stackTraceToString(x), x);
   }

   public static void logThreadStatus(String threadName,
         String eventName) {
      PaneLogAttribute eventAttributes = new PaneLogAttribute();
      eventAttributes.appendPair(ProtocolConstants2.THREAD_KEY,
            threadName);
      writeLogLines(eventName, eventAttributes.toString(), null);
   }

   public static String getResource(String key) {
      return LogEvent.translate(key);
   }
}
