package net.rim.protocol.srp.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.srp.SRPSession;
import net.rim.shared.service.log.LogEvent;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * A simple abstraction layer to help with logging.
 *
 */
public class SrpLogger {

    /** Log service used for SRP layer messages. */
    private static LogService logService;

    /** Indicates whether or not logging has yet been enabled. */
    protected static boolean initialized = false;

    /** Indicates a level which restricts whether or not logging will occur. */
    protected static int logLevel = 4;

    /** Acquires the log service and reads the configured logging level. */
    protected static void init() {

        try {
            // The level is read only in the pass that acquires the service; once the service is
            // held, later calls only set the flag.
            if (logService == null) {
                logService =
                    (LogService) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
                // Defaults to 4. A message passes only if its level is at or below both this value
                // and the service's own level.
                logLevel = RimPublicProperties.getInstance().getIntProperty("SRP.logging.level", 4);
            }
        }
        catch (Exception e) {
            // Without a log service no messages are emitted.
            System.out.println("NO LogService Loaded");
            // Returning before the flag is set makes every later log call try init() again.
            return;
        }

        // Also reached when acquireService returns null without throwing; logging then stays off
        // for good, because init() is not called again.
        initialized = true;
    }

    /**
     * Internal log.
     *
     * @param level The log level for this message.
     * @param eventName The event name to be logged with this message.
     * @param message The message to log.
     * @param throwable a throwable for the system to log.
     */
    private static void internallog(int level, String eventName, String message, Throwable throwable) {
        if (!initialized) {
            init();
        }

        if (logService == null) {
            return;
        }

        final PaneLogAttribute logMsg = new PaneLogAttribute();

        if (message != null) {
            // Each line of the message becomes its own log line.
            final StringTokenizer tokenizer = new StringTokenizer(message, "\r\n");
            while (tokenizer.hasMoreTokens()) {
                // Every line repeats the layer and event pairs so each line can be read on its
                // own.
                logMsg.appendPair(LogStrings.LAYER_KEY, LogStrings.connectionDescription);
                if (eventName != null) {
                    logMsg.appendPair(LogStrings.EVENT_KEY, eventName);
                }
                logMsg.appendPair(null, tokenizer.nextToken());
                logMsg.newLine();
            }
        }

        logService.logThrowable(level, logMsg, throwable);
    }

    /**
     * Logs a message for the SRP layer.
     *
     * @param logLevel Indicates which level this message should be logged at.
     * @param message The message to be logged.
     */
    public static void log(int logLevel, String message) {
        if (!isLoggingEnabled(logLevel)) {
            return;
        }

        // isLoggingEnabled() has already made sure logService is non-null here.
        logService.logObject(logLevel, (Object) (LogStrings.logPrefix + ", " + message));
    }

    /**
     * Logs a tracing PaneLogAttribute for the SRP layer.
     *
     * @param logLevel Indicates which level this message should be logged at.
     * @param message The message to be logged.
     */
    public static void log(int logLevel, PaneLogAttribute message) {
        if (isLoggingEnabled(logLevel)) {
            logService.logObject(logLevel, message);
        }
    }

    /**
     * Logs the stack trace of the given throwable for the SRP layer.
     *
     * @param logLevel Indicates which level this message should be logged at.
     * @param throwable The throwable for which to log the stack trace.
     */
    public static void logStackTraceOfThrowable(int logLevel, final Throwable throwable) {
        if (isLoggingEnabled(logLevel)) {
            internallog(logLevel, LogStrings.EXCEPTION_KEY, ExceptionFormatter.getStackTrace(throwable), throwable);
        }
    }

    /**
     * Logs the status of the given thread for the SRP layer.
     *
     * @param logLevel Indicates which level this message should be logged at.
     * @param threadStatus A message describing the status to be logged.
     * @param threadName Used to identify the thread being logged.
     */
    public static void logThreadStatus(int logLevel, String threadName, String threadStatus) {
        if (isLoggingEnabled(logLevel)) {
            PaneLogAttribute logMessage = new PaneLogAttribute();
            logMessage.appendPair(LogStrings.THREAD_KEY, threadName);
            // The thread status is passed as the event name, and the thread pair becomes the
            // message text.
            internallog(logLevel, threadStatus, logMessage.toString(), null);
        }
    }

    /** Simple utility method to obtain resource messages for logging. */
    public static String getResource(String resource) {
        return LogEvent.translate(resource);
    }

    /**
     * Checks to see if logging functionality for the SRP layer is enabled.
     *
     * @param logLevel An integer representing the log level to check.
     * @return True if logging is enabled; false otherwise.
     */
    public static boolean isLoggingEnabled(int logLevel) {
        // With the SRP feature off, init() is never triggered and every level is rejected.
        if (SRPSession.isFeatureEnabled()) {
            if (!initialized) {
                init();
            }

            // Example: with SRP.logging.level 2 and a service level of 4, a level 3 message is
            // dropped and a level 2 message passes.
            return ((logService != null) && logLevel <= logService.getLevel() && logLevel <= SrpLogger.logLevel);
        } else {
            return false;
        }
    }

}
