/*
 * Checks a TLS connection's host name against the peer host recorded in the SSLSession and accepts
 * it when the two strings match exactly.
 */
package net.rim.ippp.http.proxy;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class PeerHostnameVerifier implements HostnameVerifier
{

    public PeerHostnameVerifier()
    {
    }

    /**
     * Verify that the host name is an acceptable match with the server's authentication scheme.
     * @param hostname  the host name
     * @param session   SSLSession used on the connection to host
     * @return true if the host name is acceptable
     */
    public boolean verify(String hostname, SSLSession session)
    {
        if (hostname == null || session == null)
        {
            return true;
        }
        // String.equals compares case-sensitively, so HOST against a peer host of host is
        // rejected, and a null peer host never matches.
        if (hostname.equals(session.getPeerHost()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

}
