/*
 * Static helpers that format text into a PaneLogAttribute and send it at level 4 to a LOG service.
 * The service is acquired once from the service broker and then cached. Every public method goes
 * through writeLog, which does nothing while session logging is disabled.
 */
package net.rim.ippp.logging5;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.ippp.session.SessionState;
import net.rim.ippp.logging2.LogTarget2;
import net.rim.ippp.app.common.util.format.StackTraces;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class LogUtil {
    private static LogTarget2 logTarget;

    private static void writeLog(final String event, final String message, final Throwable t) {
        if (!SessionState.isLogEnabled()) {
            return;
        }
        try {
            // If acquisition throws, a message is printed and the entry dropped; the next call
            // tries again.
            if (logTarget == null) {
                logTarget = (LogTarget2) IPProxyServiceApplication.getServiceBroker().acquireService("LOG");
            }
        } catch (final Exception e) {
            System.out.println("NO LogService Loaded");
            return;
        }

        final PaneLogAttribute pane = new PaneLogAttribute();
        // Splits on CR and LF and drops blank lines, so text with one empty line between a and b
        // yields two pane lines. Each line is prefixed with the layer label, and with the event
        // when one is given.
        final StringTokenizer st = new StringTokenizer(message, "\r\n");
        while (st.hasMoreTokens()) {
            pane.append(LogTags.layerKey, LogTags.label);
            if (event != null) {
                pane.append(LogTags.eventKey, event);
            }
            final String line = st.nextToken();
            pane.append(null, line);
            pane.newLine();
        }
        logTarget.log(4, pane, t);
    }

    public static void logMessage(final String message) {
        writeLog(null, message, null);
    }

    public static void logAttribute(final PaneLogAttribute pane) {
        writeLog(null, pane.toString(), null);
    }

    public static void logThrowable(final Throwable t) {
        writeLog(LogTags.exceptionKey, StackTraces.stackTraceToString(t), t);
    }

    /**
     * The message becomes the event, and the pane holding the thread name becomes the logged text.
     */
    public static void logTagged(final String name, final String message) {
        final PaneLogAttribute pane = new PaneLogAttribute();
        pane.append(LogTags.threadKey, name);
        writeLog(message, pane.toString(), null);
    }
}
