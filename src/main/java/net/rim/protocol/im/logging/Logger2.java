/*
 * Static logging facade over a LogService that is fetched lazily from the service broker. Every
 * level check goes through isLoggingEnabled(), which returns false while
 * IMLayerSettings.isLogging() is off; otherwise it runs init() once and compares the level with
 * the service's level. The public log methods all end in internallog(), which turns the entry into
 * tagged pane lines and hands them, with any throwable, to the service. init() also subscribes a
 * configuration listener to the verbose setting.
 */
package net.rim.protocol.im.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.im.IMLayerSettings;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.log.LogEvent;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class Logger2 {
   private static final boolean DEBUG_FLAG = false;
   /**
    * The log service
    */
   protected static LogService logService;
   /**
    * if first time then perform one time initialization
    */
   protected static boolean initialized = false;

   static boolean verbose = false;

   /**
    * One time initialization -- get a loggerService and config values.
    */
   protected static void init() {
       // After one successful pass this returns at once; a failed service lookup below returns
       // without setting the flag, so the next level check calls init() again.
       if( initialized ) {
           return;
       }
       
      try {
          // A service that is already set is kept, so a retry after a failed admin subscription
          // doesn't fetch it again.
          if( logService == null ) {
              logService = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
          }
      } catch (Exception e) {
          System.out.println("NO LogService Loaded");
          return;
      }
      
      try {
           final AdminService as = (AdminService) IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
           as.subscribe("BBIM.logging.verbose", new VerboseConfigListener(), true);
      } catch (Exception ex) {
          // Set before the error is logged because log() leads back through isLoggingEnabled(),
          // which would call init() again while the flag is still false.
          initialized = true;
          if( Logger2.isEnabled(LogService.LEVEL_ERROR) ) {
              log(LogService.LEVEL_ERROR, "Failed to register configuration listener.");
              log(LogService.LEVEL_ERROR, ex);
          }
      }
      
      initialized = true;
   }
   
   public static void log(String message) {
       internallog(LogService.LEVEL_DEBUG, null, message, null/*throwable*/);
   }

   public static void logDevice(final String device, final String event, final String detail) {
      if (isLoggingEnabled(LogService.LEVEL_DEBUG)) {
         PaneLogAttribute p = new PaneLogAttribute();
         p.appendPair(LogTags.LAYER_KEY, "BBIM");
         if (device != null && device.length() > 0) {
            final DeviceMappings dm = DeviceMappings.getInstance();
            final String pin = dm.lookupPin(device, false);
            // A lookup that returns an empty string adds no pair.
            if (pin != null && pin.length() > 0) {
               p.appendPair(LogTags.DEVICE_PIN, pin);
            }
            final String userId = dm.lookupUserId(device, false);
            if (userId != null && userId.length() > 0) {
               p.appendPair(LogTags.USER_ID, userId);
            }
            // The raw device string is recorded as the pin only when both lookups return null. If
            // one lookup returns an empty string, no pin and no user pair are added.
            if (pin == null && userId == null && device != null) {
               p.appendPair(LogTags.DEVICE_PIN, device);
            }
         }
         if (detail != null) {
            p.appendPair(LogTags.DETAIL, detail);
         }
         internallog(LogService.LEVEL_DEBUG, event, p.toString(), null/*throwable*/);
      }
   }

   /**
    * @param nLevel The logging level.
    * @param str The string to be logged.
    */
   public static void log(int nLevel, String str) {
       internallog(nLevel, null/*event*/, str, null/*throwable*/);
   }

   /**
    * @param nLevel The logging level
    * @param strings The strings to be joined and logged.
    */
   public static void logLines(int nLevel, String... strings) {
       // The strings are joined only once the level passes, and nothing goes between them, so
       // "id=" and "42" log as "id=42".
       if( isLoggingEnabled(nLevel) ) {
           StringBuilder sb = new StringBuilder();
           for (String s : strings) {
               sb.append(s);
           }

           internallog(nLevel, null/*event*/, sb.toString(), null/*throwable*/);
       }
   }

   public static void log(int nLevel, PaneLogAttribute attr) {
       internallog(nLevel, null/*event*/, attr.toString(), null/*throwable*/);
   }

   /**
    * Same as logStackTraceOfThrowable(); the level is checked later, in internallog().
    */
   public static void log(int nLevel, Throwable throwable) {
      logStackTraceOfThrowable(nLevel, throwable);
   }
   
   /**
    * Logs the throwable only if the given level is enabled.
    */
   public static void logIfEnabled(final int nLevel, final Throwable throwable) {
      if (!isLoggingEnabled(nLevel)) {
         return;
      }
      logStackTraceOfThrowable(nLevel, throwable);
   }
   
   public static void logStackTraceOfThrowable(int nLevel, Throwable throwable) {
       internallog(nLevel, LogTags.EXCEPTION_KEY, ExceptionFormatter.formatStackTrace(throwable), throwable);
   }
   
   public static void logThreadStatus(final int loggingLevel, final String threadName, final String event) {
      if (isLoggingEnabled(loggingLevel)) {
         PaneLogAttribute p = new PaneLogAttribute();
         p.appendPair(LogTags.THREAD_KEY, threadName);
         internallog(loggingLevel, event, p.toString(), null);
      }
   }

   public static String getResource(final String tag) {
      return LogEvent.translate(tag);
   }

   /**
    * short cut to see if we are verbose logging
    */
   public static boolean isVerbose() {
      // Reports false whenever logging is off or no service could be acquired, whatever the
      // verbose flag holds.
      return isServiceReady() && verbose;
   }

   public static boolean isLoggingEnabled(final int nLevel) {
      if (IMLayerSettings.isLogging()) {
         if( !initialized ) {
            init();
         }
         // A message passes when its level number is at or below the service's current level.
         return logService != null && nLevel <= logService.getLevel();
      }
      return false;
   }

   /**
    * Same as {@link #isLoggingEnabled(int)}.
    */
   public static boolean isEnabled(int nLevel) {
      return isLoggingEnabled(nLevel);
   }
   
   public static int getLevel() {
      if (isServiceReady()) {
         return logService.getLevel();
      }
      // Fallback used when logging is switched off or the service is missing.
      return 1;
   }

   /**
    * Generate a thread dump and log it.
    */
   public static void dumpThreads() {
      // Only the calling thread's stack is written, with one frame per line below a header that
      // names the thread.
      if (isLoggingEnabled(LogService.LEVEL_ALL)) {
         final Thread thread = Thread.currentThread();
         final StackTraceElement[] elements = thread.getStackTrace();
         final StringBuilder  sb = new StringBuilder();
         sb.append("Thread name = ");
         sb.append(thread.getName());
         sb.append('\n');
         for (int i = 0; i < elements.length; i++){
            StackTraceElement e = elements[i];
            sb.append('\n');
            sb.append("at ");
            sb.append(e.toString());
         }
         internallog(LogService.LEVEL_ALL, "Thread Dump", sb.toString(), null/*throwable*/);
      }
   }

   public static void appendTopLine(String line){
      // Unlike the other methods, this skips the logging switch, init() and any level check, and
      // uses the service field as it stands.
      logService.appendTopLine(line);
   }

   private static boolean isServiceReady() {
      if (IMLayerSettings.isLogging()) {
         if( !initialized ) {
            init();
         }
         return logService != null;
      }
      return false;
   }

   private static void internallog(int nLevel, String strArea, String strEntry, Throwable throwable) {
      if (!isLoggingEnabled(nLevel)) {
         return;
      }

       PaneLogAttribute attribute = new PaneLogAttribute();
       // A null entry adds no lines, but the throwable still goes to the service with the empty
       // attribute.
       if (strEntry != null){
           // one log line per line of the entry
           final StringTokenizer tkn = new StringTokenizer(strEntry, "\r\n");
           while( tkn.hasMoreTokens() ) {
               attribute.appendPair(LogTags.LAYER_KEY, LogTags.APP_TAG);
               if (strArea != null) {
                   attribute.appendPair(LogTags.EVENT_KEY, strArea);
               }
               attribute.appendPair(null, tkn.nextToken());
               attribute.newLine();
           }
       }
       // The attribute, which may hold many lines, goes to the service in one call.
       logService.logThrowable(nLevel, attribute, throwable); 
   }
}
