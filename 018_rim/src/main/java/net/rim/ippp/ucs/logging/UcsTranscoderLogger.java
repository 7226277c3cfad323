/*
 * Passes log messages, pane attributes and throwable stack traces to the inherited
 * TranscoderLogger, always under one fixed tag, so every entry from these static helpers is filed
 * in the same category.
 */
package net.rim.ippp.ucs.logging;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class UcsTranscoderLogger extends TranscoderLogger {
    private static final String LOG_TAG = "vnd.rim.ucs";

    public static void log(String message) {
        TranscoderLogger.log(LOG_TAG, message);
    }

    public static void logWithAttribute(PaneLogAttribute attribute) {
        TranscoderLogger.log(LOG_TAG, attribute);
    }

    public static void logStackTraceOfThrowable(Throwable t) {
        TranscoderLogger.logStackTraceOfThrowable(LOG_TAG, t);
    }
}
