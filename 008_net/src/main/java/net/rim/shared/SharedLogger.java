/*
 * Forwards log entries to the service registered as "LOG", which is fetched from the service
 * broker on first use and cached in a static field. Each entry point retries the lookup while the
 * field is null. If the lookup throws, it prints a notice to standard output and drops the entry.
 * A string is either sent as "LAYER = SCM, EVENT = ..." text with localized labels or split into
 * the lines of a PaneLogAttribute. getResource supplies the localized labels and never returns
 * null.
 */
package net.rim.shared;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.logging2.LogMessage;
import net.rim.ippp.logging2.LogTarget2;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class SharedLogger
{
   private static LogTarget2 logService;


   private static void internallog(int priority, String category, String event, boolean log) {
      try {
         if (logService == null)
            logService = (LogTarget2) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
      } catch(Exception e) {
         System.out.println("NO LogService Loaded");
         return;
      }

      PaneLogAttribute la = new PaneLogAttribute();
      // Each CR or LF separates lines and empty lines are dropped. For example, "a\r\nb" yields
      // the two lines "a" and "b".
      StringTokenizer st = new StringTokenizer(event,"\r\n");
      String tok;
      while (st.hasMoreTokens()) {
         tok = st.nextToken();
         la.addValue(null,tok);
         la.nextLine();
      }

      // acquireService can return null without throwing, and the entry is then dropped silently.
      if (logService != null)
         logService.log(priority, la);
   }



   public static void log( int priority, String event )
   {

      try {
         if (logService == null)
            logService = (LogTarget2) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
      } catch(Exception e) {
         System.out.println("NO LogService Loaded");
         return;
      }

      // Example: the event "started" yields the LAYER label, " = SCM, ", the EVENT label, then " =
      // started".
      StringBuffer logString = new StringBuffer( 1024 );

      logString.append( SharedLogger.getResource("LAYER") + " = SCM, ");
      logString.append( SharedLogger.getResource("EVENT") ).append( " = " ).append( event );

      if (logService != null)
         logService.log(priority, logString.toString());
    }

   /**
    * Adds details of this logging activity to the event logger
    * @param priority
    * @param event
    */

   public static void log( int priority, PaneLogAttribute event ) {
      internallog(priority, null, event.toString(), false);
   }


   /**
    * Logs the throwable to the log service
    * @param e The throwable
    */

   public static void logStackTraceOfThrowable( Throwable e )
   {
      // Acquires the log service if no earlier log call has set it.
      try {
         if (logService == null)
            logService = (LogTarget2) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
      } catch(Exception ex) {
         System.out.println("NO LogService Loaded");
         return;
      }

      // Throwables are always logged at priority 1.
      if (logService != null)
         logService.log(1, e);
   }


   /** Logs a status entry for the current thread */

   public static void logThreadStatus( String layer, String id ) {
      internallog(4, id, (new PaneLogAttribute()).toString(), false);
   }

   public static String getResource(String resourceKey) {
      String l = LogMessage.localize(resourceKey);
      // A missing key gives "" rather than null, so callers can concatenate the result directly.
      if (l == null) return "";
      return l;
   }

}
