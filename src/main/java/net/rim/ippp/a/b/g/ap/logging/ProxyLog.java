package net.rim.ippp.a.b.g.ap.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.logging2.LogMessage;
import net.rim.ippp.logging2.LogTarget2;
import net.rim.ippp.app.common.util.format.StackTraces;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/** Static logging front end that hands entries to the proxy's log service.
  */
public class ProxyLog {

    public static LogTarget2 service = null;
    public static boolean serviceReady = false;

    /**
     * Looks up the "LOG" service once. On failure it prints to standard out and leaves
     * serviceReady false, so the next log call tries again.
     */
    public static void acquireLogService() {
        try {
            if (service == null){
            	service = (LogTarget2) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
            }
        } catch (Exception e) {
            System.out.println("NO LogService Loaded");
            return;
        }
        serviceReady = true;
    }

    /**
     * Each line of value becomes its own entry. StringTokenizer drops empty lines, so a null value
     * or one with only line breaks still logs, but with no lines added.
     */
    private static void logMessage(int level, String key, String value, Throwable detail) {
        if (!serviceReady) {
            acquireLogService();
        }
        // If the service could not be acquired, the entry is discarded silently.
        if (service == null)
            return;
        PaneLogAttribute attribute = new PaneLogAttribute();
        if (value != null) {
            StringTokenizer tok = new StringTokenizer(value, "\r\n");
            while (tok.hasMoreTokens()) {
                attribute.append(LogKeys.layerKey, LogKeys.defaultValue);
                if (key != null)
                    attribute.append(LogKeys.event, key);
                attribute.append(null, tok.nextToken());
                attribute.newLine();
            }
        }
        service.log(level, attribute, detail);
    }

    /** Log a message at the INFO message level.
      * @param message The message to log (multiline string will be split)
      */
    public static void logInfo(String message) {
        logMessage(4, null, message, null);
    }

    /** Log a message at the specified level. 
      * @param level the log level
      * @param message the message to log
      */
    public static void logAtLevel(int level, String message) {
        // Unlike the other methods, this one does not split the message
        // into lines.
        if (!serviceReady) {
            acquireLogService();
        }
        if (service == null)
            return;
        service.log(level, message, null);
    }

    /** Log a Attribute at the specified level.
      * @param level as above
      * @param attribute the object to log
      */
    public static void logAttribute(int level, PaneLogAttribute attribute) {
        logMessage(level, null, attribute.toString(), null);
    }

    /** Log a stackTrace at the specified level.
      * @param level as above
      * @param exception the exception to log
      */
    public static void logException(int level, Throwable exception) {
        // The throwable is passed along with its text so the service gets both.
        logMessage(level, LogKeys.exceptionKey, StackTraces.stackTraceToString(exception), exception);
    }

    /**
     * Here the message is the event key, and the thread goes into the logged value.
     */
    public static void logKeyed(int level, String thread, String message) {
        PaneLogAttribute attribute = new PaneLogAttribute();
        attribute.append(LogKeys.threadKey, thread);
        logMessage(level, message, attribute.toString(), null);
    }

    /** Expand a message lookup key. */
    public static String lookupMessage(String message) {
        return LogMessage.localize(message);
    }
}
