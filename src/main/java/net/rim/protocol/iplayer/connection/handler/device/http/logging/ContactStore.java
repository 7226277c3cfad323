/*
 * Declares the access-log sink: each completed web access is reported once, with its requester,
 * method, target, status, timing, size, content type and a content excerpt.
 */
package net.rim.protocol.iplayer.connection.handler.device.http.logging;

import java.net.URL;

/**
 * The access logger that AccessLoggerFactory hands out: one line per web access.
 */
public interface ContactStore {

    public void logAccess(String user, String method, String uri, int responseCode,
            long responseTime, int responseSize, String contentType, String contentExcerpt);

    /**
     * Takes the same record as the String form, with the target given as a parsed URL.
     */
    public void logAccess(String user, String method, URL url, int responseCode,
            long responseTime, int responseSize, String contentType, String contentExcerpt);
}
