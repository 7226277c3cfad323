/*
 * Static helpers send debug messages, stack traces, attribute sets and HTTP transmissions to
 * HandlerLogger, always under the "HTTPNEW" tag. logTransmission splits the transmission text into
 * lines and builds one PaneLogAttribute record per line. Authorization header lines are cut short
 * before they are appended. The whole record is then written in a single log call at the caller's
 * level. The class keeps no mutable state, only two constants.
 */
package torbeto.mirrim.gateway;

import java.util.StringTokenizer;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpTransmission;
import net.rim.shared.service.log.LogService;

/**
 * A logger tagged "HTTPNEW".
 */
public class HttpNewLogger extends HandlerLogger {

    /**
     * Tag passed to every HandlerLogger call in this class.
     */
    private static final String LOG_TAG = "HTTPNEW";
    /**
     * Compared against a lowercased line, so it must stay lowercase to match any casing of the
     * header name.
     */
    private static final String AUTH_PREFIX = "authorization:";

    /**
     * Logs a message
     *
     * @param msg
     */
    public static void logMessage(String msg) {
        try {
            // Always logs at debug level, whatever the caller's intent.
            HandlerLogger.log(
                    LogService.LEVEL_DEBUG,
                    LOG_TAG,
                    msg);
        } catch (IndexOutOfBoundsException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }


    /**
     * Logs the http transmission
     *
     * @param level
     * @param taskName main task name of the transmission
     * @param transmission HTTP transmission
     * @param deviceId devicePin Id
     * @param connUid the connection Id associated with this transmission
     */
    public static void logTransmission(int level, String taskName,
                                       HttpTransmission transmission,
                                       String deviceId, int connUid) {
        try {
            PaneLogAttribute logAttribute = new PaneLogAttribute();
            String data = transmission.toString();
            // Each CR and each LF is a separate delimiter and empty tokens are skipped, so CRLF
            // pairs and blank lines produce no records.
            StringTokenizer st = new StringTokenizer(data, "\r\n");
            while (st.hasMoreTokens()) {
                // Event, device id and connection id are repeated on every line, so each logged
                // line stands on its own.
                logAttribute.append(
                        TransportLogConstants.Attribute_EVENT, taskName);
                logAttribute.append(
                        TransportLogConstants.Attribute_DEVICEPIN, deviceId);
                logAttribute.append(
                        TransportLogConstants.Attribute_CONNECTIONID, connUid);

                // suppress Authorization credentials in log
                String s = st.nextToken();
                // Example: "Authorization: Basic xyz" matches, and so does "AUTHORIZATION:x".
                if (s.toLowerCase().startsWith(AUTH_PREFIX)) {
                    // The prefix holds no space, so any space found is at index 14 or later.
                    // "Authorization: Basic xyz" keeps "Authorization:", and "Authorization:Basic
                    // xyz" keeps "Authorization:Basic".
                    int sp = s.indexOf(' ');
                    if (sp < 0) {
                        // With no space at all, only the first 14 characters (the prefix length)
                        // are kept.
                        sp = AUTH_PREFIX.length();
                    }
                    logAttribute.append(
                            TransportLogConstants.httpTransmission, s.substring(0, sp));
                } else {
                    logAttribute.append(
                            TransportLogConstants.httpTransmission, s);
                }
                // Closes this line's record so the next token starts a fresh one.
                logAttribute.newLine();
            }
            StringBuffer sb = new StringBuffer();
            // Renders every collected line into one string, so the transmission is logged as a
            // single entry.
            logAttribute.appendTo(sb);
            HandlerLogger.log(level, LOG_TAG, sb.toString());
        } catch (IndexOutOfBoundsException e) {
            throw e;
        } catch (NullPointerException e) {
            throw e;
        }
    }

    /**
     * Logs the stack trace of a throwable
     *
     * @param x
     */
    public static void logThrowable(Throwable x) {
        try {
            HandlerLogger.logStackTraceOfThrowable(LOG_TAG, x);
        } catch (IndexOutOfBoundsException e) {
            throw e;
        } catch (NullPointerException e) {
            throw e;
        }
    }


    /**
     * Logs the http attributes
     *
     * @param level
     * @param attributes
     */
    public static void logAttribute(int level, PaneLogAttribute attributes) {
        try {
            // Passes the attribute object itself, where logTransmission passes a rendered string.
            HandlerLogger.log(level, LOG_TAG, attributes);
        } catch (IndexOutOfBoundsException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }


}
