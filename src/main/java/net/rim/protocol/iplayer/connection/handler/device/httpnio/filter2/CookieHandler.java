/*
 * Response filter that runs only when the HTTP handler's option is enabled. It feeds the
 * response's Set-Cookie headers into a per-device CookieStore2 kept in device storage, then strips
 * those headers from the response.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2;

import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.cookie2.CookieStore2;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * Handler class responsible for processing CookieStore installation 
 */
public final class CookieHandler implements
                                ResponseFilter
{

    /**
     * Reference to the singleton instance of this filter
     */
    private static CookieHandler instance = new CookieHandler();
    
    /**
     * Private constructor
     */
    private CookieHandler(){ }
    
    /**
     * Returns the singleton instance of this filter
     */
    public static CookieHandler getInstance()
    {
        return instance;
    }
    
    public final boolean check( HttpResponse response, 
                                FilterChain2 channelFilterChain, 
                                HttpNioChannel channel )
    {
        // The record is looked up before the option check. It is stored under "CookieStore", so a
        // store created for one response is found by the next.
        DeviceStorageRecord dsr = channel.getDeviceStorage().get("CookieStore");
        
        CookieStore2 cookieStore = null;
        
        if ( channel.getHttpHandler().isOptionEnabled() )
        {
            // Only a response that finds no record creates the store, built from the device
            // identification string. Later calls reuse the stored record.
            if(dsr == null)
            {
                cookieStore = new CookieStore2(channel.getDeviceConnection().getDeviceIdentificationString());
                dsr = new DeviceStorageRecord( "CookieStore",
                                            cookieStore );
                channel.getDeviceStorage().add( dsr );
            }
            
            ((CookieStore2)dsr.getData() )
                .parseSetCookieHeader( channel.getHttpHandler().getRequest(), response );       
            
            //Strip the cookie headers from the response
            response.removeHeader("set-cookie");
            // Both cookie header names are removed only when the option is enabled. Otherwise the
            // headers pass through untouched.
            response.removeHeader("set-cookie2");  
        }             

        // Returns true whether or not cookies were handled.
        return true;
    }
    
}
