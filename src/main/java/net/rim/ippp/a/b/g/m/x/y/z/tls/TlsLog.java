/*
 * Static logging switch: messages and attribute panes reach the log under one tag at level 4 only
 * while enabled, which starts as false.
 */
package net.rim.ippp.a.b.g.m.x.y.z.tls;

import net.rim.ippp.platform.gateway.core.proxy.server.handler.support.LogBase;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class TlsLog extends LogBase {
    private static boolean enabled = false;
    private static final String tag = "TLS";

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void log(String s) {
        if (!enabled) {
            return;
        }
        log(4, tag, s);
    }

    public static void logAttribute(PaneLogAttribute attr) {
        if (!enabled) {
            return;
        }
        log(4, tag, attr);
    }

    /**
     * Stack traces bypass the enabled flag and are always logged.
     */
    public static void logException(Throwable e) {
        logStackTraceOfThrowable(tag, e);
    }

}
