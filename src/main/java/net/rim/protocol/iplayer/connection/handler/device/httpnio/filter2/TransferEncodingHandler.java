/*
 * Response filter that removes a Transfer-Encoding header whose value is chunked, ignoring case.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2;

import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * Handler class responsible for processing TransferEncodingHandler information 
 */
public final class TransferEncodingHandler implements
                                      ResponseFilter
{
    /**
	 * Reference to the singleton instance of this filter
	 */
    private static TransferEncodingHandler instance = new TransferEncodingHandler();
    
	/**
     * Private constructor
     */
    private TransferEncodingHandler(){ }
    
    /**
     * Returns the singleton instance of this filter
     */
    public static TransferEncodingHandler getInstance()
    {
        return instance;
    }

    public final boolean check( HttpResponse response, 
                                FilterChain2 channelFilterChain, 
                                HttpNioChannel channel )
    {   
	       //process
    	HttpHeader transferEncoding = response.getHeader( "Transfer-Encoding" );
        
    	// The null check skips a missing header. The whole value is compared, so "CHUNKED" matches
    	// while "gzip, chunked" does not and stays on the response.
    	if ( transferEncoding != null && 
    		 "chunked".equalsIgnoreCase( transferEncoding.getValueAsString()) )
        {
    		// Only the header is removed; the response content is not touched here.
    		response.removeHeader( "Transfer-Encoding" );
        }
        
        // Returns true whether or not the header was removed.
        return true;
    }
    
}
