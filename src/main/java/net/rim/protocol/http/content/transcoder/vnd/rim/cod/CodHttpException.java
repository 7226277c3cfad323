/*
 * Checked exception that carries a reason string and an HTTP header, both stored as given and
 * returned by the getters.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import net.rim.web.retrieval.protocol.HttpHeader;

public class CodHttpException extends Exception
{
    private String reason;
    private HttpHeader header;
    
    public CodHttpException(String r, HttpHeader h)
    {
        reason = r;
        header = h;
    }
    
    public String getReason()
    {
        return reason;
    }
    
    public HttpHeader getHeader()
    {
        return header;
    }
}
