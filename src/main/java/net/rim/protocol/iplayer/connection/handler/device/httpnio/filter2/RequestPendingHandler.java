/*
 * Response filter that reports an invalid response as a 500 error, then clears the channel's
 * "RequestPending" storage record.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.failure.ErrorHandler2;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * Handler class responsible for processing RequestPendingHandler information 
 */
public final class RequestPendingHandler implements
                                        ResponseFilter
{

    /**
     * Reference to the singleton instance of this filter
     */
    private static RequestPendingHandler instance = new RequestPendingHandler();
    
    /**
     * Private constructor
     */
    private RequestPendingHandler(){ }
    
    /**
     * Returns the singleton instance of this filter
     */
    public static RequestPendingHandler getInstance()
    {
        return instance;
    }
    
    
    public final boolean check( HttpResponse response, 
                                FilterChain2 channelFilterChain, 
                                HttpNioChannel channel )
    {
        if( !response.isValid() )
        {
            // The message comes from the "INVALID_RESPONSE" resource. The method does not return
            // here, so the pending record below is still cleared.
            ErrorHandler2.sendError( response, LogHelper.getResource("INVALID_RESPONSE"), 500 ); //$NON-NLS-1$
        }
        
        DeviceStorage dsr = channel.getDeviceStorage();
        // Runs for valid and invalid responses alike.
        dsr.remove( "RequestPending" );
        // Returns true even when an error was sent above.
        return true;
    }
    
}
