/*
 * Sends proxy log output to a log service that is fetched lazily from the application's service
 * broker. Every public entry point ends in logMessage. logMessage drops the message when
 * ConnectionManager reports logging disabled or when no service is held. Otherwise it splits the
 * text on carriage returns and line feeds and writes one attribute line per piece, each tagged
 * with the application id and the optional event. The public helpers first build text from a
 * device key, a context, a stack trace or a thread dump, then pass it on.
 */
package net.rim.ippp.proxy.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.util.StackTraces;
import net.rim.ippp.admin.MappingCache;
import net.rim.ippp.logging.at.Logger2;
import net.rim.ippp.logging.at.TextSanitizer;
import net.rim.ippp.proxy.ConnectionManager;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ProxyLog {
    
    /**
     * Set by initLogService. It stays null if the broker lookup throws, and logMessage then
     * discards every message.
     */
    public static Logger2 logService;
    /**
     * Becomes true only after a lookup that does not throw. While it is false, each logMessage
     * call tries initLogService again.
     */
    public static boolean logServiceReady = false;
    
    /**
     * Skips the lookup when a service is already held. On any exception it prints a notice and
     * returns before setting the ready flag, so the next log call retries.
     */
    public static void initLogService() {
        try {
            if (logService == null) {
                logService = (Logger2)IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
            }
        } catch (Exception ex) {
            System.out.println("NO LogService Loaded");
            return;
        }
        
        logServiceReady = true;
    }
    
    /**
     * Each non-empty line of text becomes its own entry line. With text "a\r\nb" and event "E",
     * the attribute gets app id, E, "a", a newline, then app id, E, "b", a newline.
     * StringTokenizer skips empty tokens, so blank lines vanish. A null text still logs an empty
     * attribute together with the throwable.
     */
    private static void logMessage(int level, String event, String text, Throwable ex) {
        if (!ConnectionManager.isLogEnabled()) {
            return;
        }
        
        // If the broker returned null without throwing, the flag is already true, so no retry
        // happens and the check below drops the message.
        if (!logServiceReady) {
            initLogService();
        }
        
        if (logService == null) {
            return;
        }
        
        PaneLogAttribute attr = new PaneLogAttribute();
        
        if (text != null) {
            for (StringTokenizer st = new StringTokenizer(text, "\r\n"); st.hasMoreTokens(); ) {
                attr.add(LogAttributeKeys.APP_ID_KEY, LogAttributeKeys.appId);
                if (event != null) {
                    attr.append(LogAttributeKeys.EVENT_KEY, event);
                }
                attr.append(null, st.nextToken());
                attr.newLine();
            }
        }
        
        logService.log(level, attr, ex);
    }
    
    public static void logInfo(String msg) {
        logMessage(4, null, msg, null);
    }
    
    /**
     * Resolves the connection key through MappingCache to a PIN and a user id, and appends each
     * one that is non-empty. When both lookups return null, the raw key is logged as the PIN.
     * Empty-string results are not appended but still count as found, so a key that maps to two
     * empty strings logs neither.
     */
    public static void logWithDevice(String pinConnectionKey, String event, String detail) {
        PaneLogAttribute msg = new PaneLogAttribute();
        msg.add(LogAttributeKeys.APP_ID_KEY, "BBIM");

        if (pinConnectionKey != null && pinConnectionKey.length() > 0) {
            MappingCache cache = MappingCache.getInstance();

            String pin = cache.getPinOrNull(pinConnectionKey, false);
            if (pin != null && pin.length() > 0) {
                msg.append(LogAttributeKeys.DEVICE_PIN, pin);
            }
            String userId = cache.getUserIdOrNull(pinConnectionKey, false);
            if (userId != null && userId.length() > 0) {
                msg.append(LogAttributeKeys.USER_ID, userId);
            }

            if (pin == null && userId == null && pinConnectionKey != null) {
                msg.append(LogAttributeKeys.DEVICE_PIN, pinConnectionKey);
            }
        }

        if (detail != null) {
            msg.append(LogAttributeKeys.DETAIL, detail);
        }

        logMessage(4, event, msg.toString(), null);
    }


    public static void logAtLevel(int level, String text) {
        logMessage(level, null, text, null);
    }

    public static void logAttributes(int level, PaneLogAttribute attr) {
        logMessage(level, null, attr.toString(), null);
    }
    
    /**
     * Logs the full stack trace text under the stack trace event, one entry line per trace line.
     * It also passes the throwable itself to the service.
     */
    public static void logException(int level, Throwable ex) {
        logMessage(level, LogAttributeKeys.STACK_TRACE_KEY, StackTraces.stackTraceToString(ex), ex);
    }
        
    public static void logWithTag(int level, String context, String event) {
        PaneLogAttribute attr = new PaneLogAttribute();
        attr.add(LogAttributeKeys.CONTEXT_KEY, context);

        logMessage(level, event, attr.toString(), null);            
    }
    
    /**
     * LogAttributeKeys and FlowControlQueue use this to turn raw key names into the strings
     * written to the log.
     */
    public static String lookupKey(String key) {
        return TextSanitizer.sanitize(key);
    }
    
    /**
     * Captures only the calling thread's stack. Because logMessage splits on newlines, each frame
     * becomes a separate entry line, and the empty line after the thread name is dropped.
     */
    public static void logThreadDump() {
        Thread curThread = Thread.currentThread();
        StackTraceElement[] stackArray = curThread.getStackTrace();
        StringBuilder msg = new StringBuilder();
        msg.append("Thread name = ").append(curThread.getName()).append('\n');

        for (int i=0; i<stackArray.length; i++) {
			msg.append('\n').append("at ").append(stackArray[i].toString());
        }
        
        logMessage(100, "Thread Dump", msg.toString(), null);
    }
}
