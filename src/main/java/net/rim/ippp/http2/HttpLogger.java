/*
 * Static front end for HTTP-tagged log output, gated by a process-wide flag that setLogging turns
 * on or off. Transmission entries carry the transmission text plus event, PIN or user ID, and mode
 * fields, and are all passed to the inherited log method under the tag HTTP.
 */
package net.rim.ippp.http2;

import net.rim.ippp.admin.MappingCache;
import net.rim.ippp.proxy.core.transport.protocol.handler.common.log.LogBase;
import net.rim.utility.logging.attribute.MultilinePaneLogAttribute;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpTransmission;

public class HttpLogger extends LogBase {
    private static final String tag = "HTTP";
    /**
     * Starts false, so nothing is logged until setLogging(true) is called.
     */
    private static boolean loggingEnabled = false;

    public static void log(String txt) {
        if (!loggingEnabled) {
            return;
        }
        log(4, tag, txt);
    }
    
    public static void log(int logLevel, String label, HttpTransmission transmission, String iplpUserPin, int mode, boolean fullText) {
        if (!loggingEnabled) {
            return;
        }
        StringBuilder cnt = transmission.toStringBuilder(fullText);
    
        MultilinePaneLogAttribute att = new MultilinePaneLogAttribute(HttpLogResources.httpTransmissionLabel, cnt);
        att.add(HttpLogResources.eventLabel, label, false);
        
        // The IPLP value is mapped to a PIN and a user ID through MappingCache; only if both
        // lookups return null is the raw value logged as the PIN. An empty but non-null lookup
        // result is neither logged nor triggers that fallback.
        if(iplpUserPin != null && iplpUserPin.length() > 0) {
            MappingCache mappingCache = MappingCache.getInstance();
            String pin = mappingCache.getPinOrNull(iplpUserPin, false);
            if (pin != null && pin.length() > 0) {
                att.add(HttpLogResources.pinLabel, pin, false);
            }
            String userId = mappingCache.getUserIdOrNull(iplpUserPin, false);
            if (userId != null && userId.length() > 0) {
                att.add(HttpLogResources.userIdLabel, userId, false);
            }
            if (pin == null && userId == null && iplpUserPin != null) {
                att.add(HttpLogResources.pinLabel, iplpUserPin, false);
            }
        }
        
        att.add(HttpLogResources.modeLabel, mode, false);
        log(logLevel, tag, att);
    }
    
    public static void logStackTraceOfThrowable(Throwable t) {
        // Unlike the other log methods, this one is not gated by loggingEnabled.
        logStackTraceOfThrowable(tag, t);
    }
    public static void log(int logLevel, PaneLogAttribute at) {
        if (!loggingEnabled) {
            return;
        }
        log(logLevel, tag, at);
    }

    // Logging level methods

    public static boolean isLogging() {
        return loggingEnabled;
    }

    public static void setLogging(boolean enable) {
        loggingEnabled = enable;
    }
}
