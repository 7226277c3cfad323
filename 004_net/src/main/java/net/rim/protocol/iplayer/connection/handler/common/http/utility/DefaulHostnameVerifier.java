package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

class DefaulHostnameVerifier implements HostnameVerifier
{
    public boolean verify( String urlHostName, SSLSession session )
    {     
        if ( urlHostName == null || session == null ) {
            return false;
        }
           
        // Accepts only an exact, case-sensitive match with the session's peer host name.
        if ( urlHostName.equals(session.getPeerHost()))
            return true;
        
        return false;
    }
    

}
