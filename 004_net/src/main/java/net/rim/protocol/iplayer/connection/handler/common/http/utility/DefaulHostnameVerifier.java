/*
 * Implements the JSSE host name check by comparing the URL's host with the first certificate of
 * the session's peer chain through CertificateNames.matchesCertificate, answering false instead of
 * throwing when input is missing or the certificate can't be read.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import net.rim.protocol.iplayer.connection.handler.device.https.CertificateNames;

class DefaulHostnameVerifier implements HostnameVerifier
{
    public boolean verify( String urlHostName, SSLSession session )
    {     
        // With no host or no session there is nothing to compare, so the check just fails.
        if ( urlHostName == null || session == null ) {
            return false;
        }
           
        // Accepts only a match with a name of the session's peer certificate.
        try {
            return CertificateNames.matchesCertificate( urlHostName, (X509Certificate) session.getPeerCertificates()[0] );
        } catch ( SSLPeerUnverifiedException | CertificateParsingException e ) {
            return false;
        }
    }
    

}
