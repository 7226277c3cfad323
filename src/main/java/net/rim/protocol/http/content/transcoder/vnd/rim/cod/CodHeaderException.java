/*
 * A checked exception pairing a detail string with the HttpHeader it concerns; the detail is kept
 * in its own field, so callers use getDetail().
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import net.rim.web.retrieval.protocol.HttpHeader;

/**
 * Exception that carries a detail message together with the HttpHeader
 * it relates to.
 */
public class CodHeaderException extends Exception {
    private String detail;

    private HttpHeader header;

    public CodHeaderException(String detail, HttpHeader header) {
        this.detail = detail;
        this.header = header;
    }

    public String getDetail() {
        return detail;
    }

    public HttpHeader getHeader() {
        return header;
    }
}
