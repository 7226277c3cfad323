/*
 * Uncaught-exception handler that swallows whatever reaches it; one shared instance is exposed
 * through getInstance. When debug logging is off nothing is recorded at all. When it is on, it
 * logs an attribute record with the event, the failing thread's name and the exception, then logs
 * the throwable again on its own at the same debug level.
 */
package net.rim.utility.executor;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Logs uncaught exceptions and consumes them.
 */
public class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final LoggingExceptionHandler INSTANCE = new LoggingExceptionHandler();

    public static LoggingExceptionHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
            PaneLogAttribute logAttribute = new PaneLogAttribute();
            logAttribute.appendPair(SharedLogger.getResource("EVENT"), "Consumed uncaught exception");
            logAttribute.appendPair(SharedLogger.getResource("THREAD"), thread.getName());
            logAttribute.appendThrowable(SharedLogger.getResource("EXCEPTION"), throwable);
            SharedLogger.log(LogService.LEVEL_DEBUG, logAttribute);
            SharedLogger.log(LogService.LEVEL_DEBUG, throwable);
        }
    }

}
