/*
 * Formats text into a PaneLogAttribute and passes it to the LOG service, which is fetched from the
 * IPProxyServiceApplication service broker on first use and kept in a static field. Every
 * protected entry point funnels into the private log method, which splits the text into lines and
 * tags each line with a layer and an optional event.
 */
package net.rim.application.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.log.LogResources;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public abstract class ApplicationLogger {
   private static LogService logService;

   private static void log(int level, String layer, String event, String text, Throwable throwable) {
      try {
         // The lookup runs only while the field is null; if acquireService throws, the entry is
         // dropped and the next call tries the lookup again.
         if(logService == null) {
            logService = (LogService)IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
         }
      } catch (Exception e) {
         System.out.println("NO LogService Loaded");
         return;
      }

      PaneLogAttribute attribute = new PaneLogAttribute();
      // StringTokenizer skips empty tokens, so "a\r\n\r\nb" gives two rows, and empty text gives
      // no rows but is still passed to the service.
      StringTokenizer tokenizer = new StringTokenizer(text, "\r\n");

      // every line of the text becomes its own row in the log pane
      while(tokenizer.hasMoreTokens()) {
         attribute.append("LAYER", layer);
         if(event != null) {
            attribute.append("EVENT", event);
         }

         attribute.append((String)null, tokenizer.nextToken());
         attribute.newLine();
      }

      logService.log(level, attribute, throwable);
   }

   protected static void logMessage(int level, String layer, String text) {
      log(level, layer, (String)null, text, (Throwable)null);
   }

   protected static void logAttribute(String layer, PaneLogAttribute attribute) {
      String text = attribute.toString();
      // The attribute is flattened to text and split again, so each of its lines becomes a row
      // tagged with the layer at level 4.
      log(4, layer, (String)null, text, (Throwable)null);
   }

   protected static void logException(String layer, Throwable throwable) {
      // A throwable with no message falls back to toString, so the row is never left without text.
      String text = throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
      log(1, layer, "Exception", text, throwable);
   }

   public static String getResource(String key) {
      return LogResources.getString(key);
   }
}
