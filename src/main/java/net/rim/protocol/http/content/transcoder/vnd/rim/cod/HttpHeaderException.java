/*
 * Checked exception pairing a reason string with the HttpHeader it concerns. super() gets no
 * message, so getMessage() returns null and callers read getReason() and getHeader().
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import net.rim.web.retrieval.protocol.HttpHeader;

/**
 * Carries a reason together with the HTTP header it concerns.
 * 
 *
 */
public class HttpHeaderException extends Exception
{
    private String reason;
    private HttpHeader header;
    
    public HttpHeaderException( String reason, HttpHeader header ) {
        super();
        this.reason = reason;
        this.header = header;
    }
    
    public String getReason() {
        return reason;
    }
    
    public HttpHeader getHeader() {
        return header;
    }
}
