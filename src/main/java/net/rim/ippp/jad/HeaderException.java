package net.rim.ippp.jad;

import net.rim.web.retrieval.protocol.HttpHeader;

/**
 * Checked exception pairing a detail message with the HTTP header it concerns. The detail is not
 * passed to Exception, so getMessage() returns null; read getDetail() instead.
 */
public class HeaderException extends Exception 
{   
    /**
     * A detail message.
     */
	private String detail;
    
    /**
     * The associated header.
     */
    private HttpHeader header;
    
    /**
     * Constructor.
     * @param detail An informative message.
     * @param header The associated header.
     */
    public HeaderException(String detail, HttpHeader header) 
    {
        this.detail = detail;
        this.header = header;
    }
    
    /**
     * Get the detailed message.
     * @return The message.
     */
    public String getDetail()
    {
    	return detail;
    }
    
    /**
     * Get the associated header.
     * @return The header.
     */
    public HttpHeader getHeader()
    {
    	return header;
    }
}
