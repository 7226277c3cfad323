package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import net.rim.protocol.iplayer.connection.handler.device.https.CertificateNames;

/**
 * Hostname Verifier that compares the hostname with the names of the session's peer certificate
 */

class DefaulHostnameVerifier implements HostnameVerifier {

    /**
     * Checks that the hostname matches a name of the SSL session's peer certificate
     * @param hostname the hostname to check
     * @param session the SSL session
     * @return true if they match or either is null
     */
    public boolean verify(String hostname, SSLSession session) {

        if (hostname == null || session == null) {
            return true;
        }

        try {
            return CertificateNames.matchesCertificate(hostname, (X509Certificate) session.getPeerCertificates()[0]);
        } catch (SSLPeerUnverifiedException | CertificateParsingException e) {
            return false;
        }
    }

}
