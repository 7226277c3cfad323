/*
 * Writes HTTPS log entries under the fixed HTTPSNEW tag at level 4. It has no enable switch, so
 * every call is logged.
 */
package net.rim.ippp.https;

import java.util.StringTokenizer;

import net.rim.ippp.logging6.PaneLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpTransmission;

public class HttpsLog extends PaneLogger {

    public HttpsLog() {
    }

    public static void log(String message) {
        log(4, "HTTPSNEW", message);
    }

    /**
     * StringTokenizer treats CR and LF each as delimiters and skips empty tokens, so "GET /
     * HTTP/1.1\r\nHost: a\r\n\r\n" yields two rows and blank lines vanish. All rows go out as a
     * single log entry.
     */
    public static void logTransmission(String event, HttpTransmission transmission, String host, int port) {
        PaneLogAttribute attribute = new PaneLogAttribute();
        // one log record per line of the transmission
        StringTokenizer tokenizer = new StringTokenizer(transmission.toString(), "\r\n");
        while (tokenizer.hasMoreTokens()) {
            // Every row repeats the event, host and port, so each line stands on its own in the
            // log.
            attribute.append(HttpsConnectionBase.eventKey, event);
            attribute.setValue(HttpsConnectionBase.hostKey, host);
            attribute.append(HttpsConnectionBase.portKey, port);
            attribute.append(HttpsConnectionBase.transmissionKey, tokenizer.nextToken());
            attribute.newLine();
        }

        StringBuffer buffer = new StringBuffer();
        attribute.writeTo(buffer);
        log(4, "HTTPSNEW", buffer.toString());
    }

    public static void logAttribute(PaneLogAttribute attribute) {
        log(4, "HTTPSNEW", attribute);
    }

    public static void logThrowable(Throwable throwable) {
        logStackTraceOfThrowable("HTTPSNEW", throwable);
    }

    private static final String tag = "HTTPSNEW";
}
