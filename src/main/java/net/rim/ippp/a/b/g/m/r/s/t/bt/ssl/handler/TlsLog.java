/*
 * Wraps the inherited PaneLogger calls under a fixed TLS tag. Messages and attributes pass through
 * only while a static switch is on; it starts off, and callers turn it on with setEnabled.
 */
package net.rim.ippp.a.b.g.m.r.s.t.bt.ssl.handler;

import net.rim.ippp.logging6.PaneLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class TlsLog extends PaneLogger {
    private static boolean enabled;

    private static final String tag = "TLS";

    static {
        enabled = false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void log(String message) {
        if (enabled == false) {
            return;
        }

        log(4, tag, message);
    }

    public static void logAttribute(PaneLogAttribute attribute) {
        if (enabled == false) {
            return;
        }

        log(4, tag, attribute);
    }

    public static void logThrowable(Throwable throwable) {
        // Unlike log and logAttribute, this writes stack traces whether or not the switch is on.
        logStackTraceOfThrowable(tag, throwable);
    }
}
