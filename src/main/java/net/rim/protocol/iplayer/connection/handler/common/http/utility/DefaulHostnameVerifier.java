/*
 * Accepts an SSL peer when either argument is null, or when the hostname exactly equals the
 * session's peer host.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Hostname Verifier that compares the hostname with the session's peer host
 */

class DefaulHostnameVerifier implements HostnameVerifier {

    /**
     * Checks that the hostname equals the peer host of the SSL session
     * @param hostname the hostname to check
     * @param session the SSL session
     * @return true if both are equal or either is null
     */
    public boolean verify(String hostname, SSLSession session) {

        if (hostname == null || session == null) {
            return true;
        }

        // String.equals is case-sensitive, so hostnames that differ only in letter case are
        // rejected.
        if (hostname.equals(session.getPeerHost())) {
            return true;
        }

        return false;
    }

}
