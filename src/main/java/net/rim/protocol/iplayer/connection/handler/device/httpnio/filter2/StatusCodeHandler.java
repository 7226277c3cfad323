/*
 * Response filter that groups a response by the hundreds digit of its status code. For each class
 * it updates channel state: the retry count, the "LastProxy" storage record, the MDS pool notice,
 * an error statistic and the authentication headers. A class outside 1 to 5 becomes a 500 error.
 * check returns true for every status.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.failure.ErrorHandler2;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * Handler class that processes a response according to its status code class
 */
public final class StatusCodeHandler implements ResponseFilter
{
    /**
     * Reference to the singleton instance of this filter
     */
    private static StatusCodeHandler instance = new StatusCodeHandler();
    
    /**
     * Private constructor
     */
    private StatusCodeHandler(){ }
    
    /**
     * Returns the singleton instance of this filter
     */
    public static StatusCodeHandler getInstance()
    {
        return instance;
    }
    
    
    public final boolean check( HttpResponse response, 
                                FilterChain2 channelFilterChain, 
                                HttpNioChannel channel )
    {                
        dispatchStatus( response, channelFilterChain, channel );
                
        // Returned even when the default branch has sent a 500 error.
        return true;
    }
    
    private final void dispatchStatus( HttpResponse response, 
                                       FilterChain2 channelFilterChain, 
                                       HttpNioChannel channel )
    {
        int responseCode = response.getStatusAsInt();
        
        // Integer division picks the class: 404 / 100 = 4 goes to handle4xx, while 99 / 100 = 0
        // and 600 / 100 = 6 fall to the default branch. Division truncates toward zero, so a
        // negative status such as -150 gives -1, which also falls to the default.
        switch(responseCode / 100 )
        {     
            case 1:
                handle1xx(response, channelFilterChain, channel);
                break;
            case 2:
                handle2xx(response, channelFilterChain, channel);
                break;
            case 3:
                handle3xx(response, channelFilterChain, channel);
                break;
            case 4:
                handle4xx(response, channelFilterChain, channel);
                break;
            case 5:
                handle5xx(response, channelFilterChain, channel);
                break;                                                
            default:
               
                StringBuilder errorMessage = new StringBuilder();
                
                // The message is the "INVALID_RESPONSE_CODE" resource text followed by the code in
                // brackets; for 600 it ends with [600].
                errorMessage.append  ( LogHelper.getResource( "INVALID_RESPONSE_CODE" ) + "[" ) //$NON-NLS-1$ //$NON-NLS-2$
                            .append  ( responseCode )
                            .append  ( ']' );
                
                ErrorHandler2.sendError( response, errorMessage.toString(), 500);
        }
    }
    
    private void handle1xx(HttpResponse response, FilterChain2 channelFilterChain, HttpNioChannel channel)
    {
        // Only 100 and 101 have hooks, and both are empty. Other 1xx codes such as 102 match no
        // case and go straight to the removal below.
        switch(response.getStatusAsInt())
        {
        case 100:
            handle100(response, channelFilterChain, channel);
            break;
        case 101:
            handle101(response, channelFilterChain, channel);
            break;
        }
        
        // Every 1xx response clears "LastProxy", whatever the switch did.
        DeviceStorage dsr = channel.getDeviceStorage();            
        dsr.remove( "LastProxy" );  
    }
    
    /**
     * Implement to handle 100 Continue status code.
     */
    private void handle100(HttpResponse response, FilterChain2 channelFilterChain, HttpNioChannel channel)
    {
    }
    
    /**
     * Implement to handle 101 Switching Protocols status code.
     */
    private void handle101(HttpResponse response, FilterChain2 channelFilterChain, HttpNioChannel channel)
    {
    }
    
    private void handle2xx(HttpResponse response, FilterChain2 channelFilterChain, HttpNioChannel channel)
    {                
        // A success resets the handler's retry count before the shared cleanup.
        channel.getHttpHandler().resetRetries();        
      
        DeviceStorage dsr = channel.getDeviceStorage();            
        dsr.remove( "LastProxy" ); 
        
        //Strip authentication headers
        if(response.hasHeader("WWW-Authenticate"))
        {
            // Challenge headers are dropped from 2xx responses. 401 and 407 responses keep theirs,
            // because handle4xx does not touch the response.
            response.removeHeader("WWW-Authenticate");
        }        
        if(response.hasHeader("Proxy-Authenticate"))
        {
            response.removeHeader("Proxy-Authenticate");
        }
                
        //The mds pool is available if we get here
        channel.notifyMdsPoolAvailable(1);
    }
    
    /**
     * 300 Multiple Choices
     * 301 Moved Permanently
     * 302 Found
     * 303 See Other
     * 304 Not Modified
     * 305 Use Proxy
     * 307 Temporary Redirect 
     */
    private void handle3xx(HttpResponse response, FilterChain2 channelFilterChain, HttpNioChannel channel)
    {        
        // Redirects and other 3xx codes only clear "LastProxy", with no statistic and no pool
        // notice.
        DeviceStorage dsr = channel.getDeviceStorage();            
        dsr.remove( "LastProxy" );        
    }
    
    private void handle4xx(HttpResponse response, FilterChain2 channelFilterChain, HttpNioChannel channel)
    {         
        DeviceStorage dsr = channel.getDeviceStorage();
        
        // 400 and 404 increment the shared error statistic, clear "LastProxy" and report the pool
        // with 0. 401 and 407 do nothing, leaving the proxy record in place. Any other 4xx, for
        // example 403, clears the record and reports 0 without counting.
        switch(response.getStatusAsInt())
        {
        case 400:
            StatisticsLogger.increment("HTTP_400_404_500_Errors");
            
            dsr.remove( "LastProxy" );
            channel.notifyMdsPoolAvailable(0);
            break;
        case 401: //Unauthorized ( client is able to continue with authentication )
            break;
        case 404:
            StatisticsLogger.increment("HTTP_400_404_500_Errors");
            
            dsr.remove( "LastProxy" );
            channel.notifyMdsPoolAvailable(0);
            break;            
        case 407: //Proxy authentication required
            break;    
        default:
            dsr.remove( "LastProxy" );
            channel.notifyMdsPoolAvailable(0);
        }
    }
    
    private void handle5xx(HttpResponse response, FilterChain2 channelFilterChain, HttpNioChannel channel)
    {                
        // Every 5xx code, not just 500, increments the statistic, clears "LastProxy" and reports
        // the pool with 0.
        StatisticsLogger.increment("HTTP_400_404_500_Errors");
        DeviceStorage dsr = channel.getDeviceStorage();            
        dsr.remove( "LastProxy" );
        channel.notifyMdsPoolAvailable(0);
    }
}
