/*
 * Static facade that turns messages, attribute records and exceptions into log records on the LOG
 * service obtained from the application's service broker. Every public entry point funnels into
 * writeLog, which splits the text into lines, prefixes each line with LAYER=SCM and an optional
 * EVENT key, and hands the whole batch to the service at a given level. Entry points without an
 * explicit level use 4.
 */
package net.rim.ippp.proxy.core.bridge.logging;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.logging2.LogMessage;
import net.rim.ippp.logging2.LogTarget2;
import net.rim.ippp.app.common.util.format.StackTraces;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ProxyLogger {

    /**
     * Filled on the first successful lookup and reused; it stays null while the lookup fails, so
     * each later call retries it.
     */
    private static LogTarget2 logService;

    /**
     * Only logException calls this; it tags each line with the given key as EVENT and logs at
     * level 4.
     */
    private static void logMessage(String key, String message, Throwable throwable) {
        writeLog(4, key, message, throwable);
    }

    /**
     * The LOG service is looked up on first use and then kept in a static field. If the lookup
     * throws, a notice goes to stdout and the record is dropped.
     */
    private static void writeLog(int level, String key, String message, Throwable throwable) {
        try {
            if (logService == null) {
                logService = (LogTarget2) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
            }
        } catch (Exception exception) {
            System.out.println("NO LogService Loaded");
        }
        final PaneLogAttribute logAttribute = new PaneLogAttribute();
        // Each line of the message becomes its own log record.
        final StringTokenizer tokenizer = new StringTokenizer(message, "\r\n");
        while (tokenizer.hasMoreTokens()) {
            logAttribute.append(LogKeys.layerKey, "SCM");
            if (key != null) {
                logAttribute.append(LogKeys.eventKey, key);
            }
            logAttribute.append(null, tokenizer.nextToken());
            logAttribute.newLine();
        }
        if (logService != null) {
            logService.log(level, logAttribute, throwable);
        }
    }

    public static void logMessage(String message) {
        logMessage(4, message);
    }

    public static void logMessage(int level, String message) {
        writeLog(level, null, message, null);
    }

    public static void logAttribute(PaneLogAttribute logAttribute) {
        logAttribute(4, logAttribute);
    }

    public static void logAttribute(int level, PaneLogAttribute logAttribute) {
        // The attribute is rendered with toString and split again into lines, so each of its lines
        // gets the SCM layer prefix added.
        writeLog(level, null, logAttribute.toString(), null);
    }

    public static void logException(Throwable exception) {
        // The stack trace becomes one record line per trace line, and the throwable itself is also
        // passed to the service.
        logMessage(LogKeys.exceptionKey, StackTraces.stackTraceToString(exception), exception);
    }

    /**
     * Returns the localized form of the key; every LogKeys constant is built through here.
     */
    public static String encodeKey(String key) {
        return LogMessage.localize(key);
    }
}
