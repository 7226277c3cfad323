package net.rim.protocol.iplayer.base;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.shared.service.log.LogEvent;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.utility.logging.attribute.MultilinePaneLogAttribute;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Static methods to save log records.
 */
public class LogHelper {
    protected static LogService logService;

    protected static boolean initialized = false;

    /**
     * If acquiring the service throws, initialized stays false and the next isLoggingEnabled call
     * tries again. If the broker returns null without throwing, initialized becomes true and
     * logging stays off without a retry.
     */
    protected static void init() {
        try {
            if (logService == null) {
                logService = (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
            }
        } catch (Exception e) {
            System.out.println("NO LogService Loaded");
            return;
        }
        initialized = true;
    }

    /**
     * The message is split on CR and LF. Each non-empty line becomes its own row, prefixed with
     * the layer label and, when given, the event name. A null message logs only the throwable.
     */
    private static void internallog(final int level, final String eventName, final String message, final Throwable throwable) {
        // Build the log token
        PaneLogAttribute pla = new PaneLogAttribute();

        // Add the message
        if (message != null) {
            // Break into lines as needed
            StringTokenizer st = new StringTokenizer(message, "\r\n");
            while (st.hasMoreTokens()) {
                pla.appendPair(ResourceKeys.LAYER_KEY, ResourceKeys.logLabel);
                if (eventName != null) {
                    pla.appendPair(ResourceKeys.EVENT_KEY, eventName);
                }
                pla.appendPair(null, st.nextToken());
                pla.newLine();
            }
        }

        // throwable may be null, as it is for thread dumps. This path is not gated by
        // isLoggingEnabled, so the service is acquired here when nothing acquired it yet.
        if (!initialized) {
            init();
        }
        if (logService != null) {
            logService.logThrowable(level, pla, throwable);
        }
    }

    /**
     * Logs the passed String, at log level 4.
     * 
     * @param message the String to output to the log
     */
    public static void log(final String message) {
        LogHelper.log(LogService.LEVEL_DEBUG, message);
    }

    /**
     * Logs the passed String.
     * 
     * @param level the log level to set
     * @param message the String to output to the log
     */
    public static void log(final int level, final String message) {
        if (LogHelper.isLoggingEnabled(level)) {
            // Every plain message carries logPrefix, which was fixed when ResourceKeys was
            // initialized.
            String msg = ResourceKeys.logPrefix + ", " + message;
            logService.logObject(level, (Object) msg);
        }
    }

    /**
     * Logs the passed PaneLogAttribute.
     * 
     * @param level the log level to set
     * @param attr the PaneLogAttribute to save in the log
     */
    public static void log(final int level, final PaneLogAttribute attr) {
        if (LogHelper.isLoggingEnabled(level)) {
            logService.logObject(level, attr);
        }
    }

    /**
     * Logs the passed MultilinePaneLogAttribute.
     * 
     * @param level the log level to set
     * @param token the MultilinePaneLogAttribute to save in the log
     */
    public static void logMultiline(final int level, final MultilinePaneLogAttribute token) {
        if (LogHelper.isLoggingEnabled(level)) {
            // This adds the layer pair to the caller's token, so the token passed in is changed.
            token.appendString(ResourceKeys.LAYER_KEY, ResourceKeys.logLabel, true);
            logService.logThrowable(level, token, null);
        }
    }

    /**
     * Logs the stack trace of a Throwable.
     * 
     * @param level the log level to set
     * @param throwable the Throwable to log
     */
    public static void logStackTraceOfThrowable(final int level, final Throwable throwable) {
        internallog(level, ResourceKeys.EXCEPTION_KEY, ExceptionFormatter.formatStackTrace(throwable), throwable);
    }

    /**
     * Logs the status of a thread.
     * 
     * @param level the log level to set
     * @param threadName Name of the thread
     * @param event the event or status (i.e., "Connected")
     */
    public static void logThreadStatus(final int level, final String threadName, final String event) {
        if (LogHelper.isLoggingEnabled(level)) {
            PaneLogAttribute pla = new PaneLogAttribute(ResourceKeys.logPrefix);
            pla.appendPair(ResourceKeys.THREAD_KEY, threadName);
            if (event != null) {
                pla.appendPair(ResourceKeys.EVENT_KEY, event);
            }
            logService.logThrowable(level, pla, null);
        }
    }

    /**
     * Convenience method to retrieve a localizeable resource string by its key.
     * 
     * @param object the resource string
     * @return the localized String
     */
    public static String getResource(final String object) {
        return LogEvent.translate(object);
    }

    /**
     * Convenience method to determine if the log service is on and set at the
     * passed level or greater.
     * 
     * @param level the level to test against
     * @return true if the log service is present and at the level or greater
     */
    public static boolean isLoggingEnabled(final int level) {
        // The registry switch is checked first, and the service is only acquired after it is on. A
        // record is kept when its level is at or below the service level, so higher numbers are
        // more detailed.
        if (IPLayerRegistry.isLoggingEnabled()) {
            if (!initialized) {
                init();
            }
            return logService != null ? level <= logService.getLevel() : false;
        }
        return false;
    }

    /**
     * Convenience method to log the current thread's stack.
     */
    public static void logThreadDump() {
        // Dumps are written only when the service level is 100 or more.
        if (LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
            Thread thread = Thread.currentThread();
            StackTraceElement[] elements = thread.getStackTrace();
            StringBuilder sb = new StringBuilder(128);
            sb.append("Thread name = ");
            sb.append(thread.getName());
            sb.append('\n');
            // Each frame goes on its own line, and internallog turns each line into a separate
            // row. The blank line after the name is dropped by the tokenizer.
            for (int i = 0; i < elements.length; i++) {
                StackTraceElement element = elements[i];
                sb.append('\n');
                sb.append("at ");
                sb.append(element.toString());
            }
            internallog(LogService.LEVEL_ALL, "Thread Dump", sb.toString(), null);
        }
    }
}
