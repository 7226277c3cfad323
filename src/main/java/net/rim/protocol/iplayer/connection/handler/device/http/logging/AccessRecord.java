/*
 * Holds the values of one web access as public fields; the Log4j access logger builds one per
 * access and hands it to its log service as an object.
 */
package net.rim.protocol.iplayer.connection.handler.device.http.logging;

import java.util.Date;

/**
 * All of the elements that constitute an access log entry
 */
public class AccessRecord {
    public Date    time;
    /**
     * Copy of the logger's PIN flag taken when the record is built, so a later configuration
     * change does not alter this record.
     */
    public boolean pinEnabled;
    public String  pin;
    public String  method;
    public String  url;
    public int     statusCode;
    public long    durationMs;
    public int     responseSize;
    public String  contentType;
    public String  proxy;
    /**
     * Reference to the logger that created this record.
     */
    final Log4jAccessLogger handler;

    public AccessRecord(Log4jAccessLogger handler, boolean pinEnabled, Date time, String pin, String method,
	                String url, int statusCode, long durationMs, int responseSize, String contentType,
	                String proxy) {
        this.handler = handler;
        this.pinEnabled = pinEnabled;
        this.time = time;
        this.pin = pin;
        this.method = method;
        this.url = url;
        this.statusCode = statusCode;
        this.durationMs = durationMs;
        this.responseSize = responseSize;
        this.contentType = contentType;
        this.proxy = proxy;
    }
}
