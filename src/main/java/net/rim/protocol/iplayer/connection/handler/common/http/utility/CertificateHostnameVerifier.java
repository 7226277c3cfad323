/*
 * Checks during the TLS handshake that the host being contacted matches the names in the peer's
 * certificate. verify takes the first peer certificate from the session, requires it to be X.509,
 * and hands the hostname and certificate to CertificateNames.matchesCertificate. An unverified
 * peer or an unparseable certificate turns into false rather than an exception.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import net.rim.protocol.iplayer.connection.handler.device.https.CertificateNames;

/**
 * A class that verifies that the hostname matches portions of the certificate sent in the SSL handshake
 */
class CertificateHostnameVerifier implements HostnameVerifier {
    /**
     * @see javax.net.ssl.HostnameVerifier#verify(java.lang.String, javax.net.ssl.SSLSession)
     */
    @Override
    public boolean verify(final String hostname, final SSLSession session) {
        // Nothing to check without a hostname and a session
        if (hostname == null || session == null) {
            return true;
        }

        X509Certificate serverCertificate;

        // Retrieve the X509 certificate from the peer, if it exists.
        try {
            // getPeerCertificates throws SSLPeerUnverifiedException when the peer was not
            // authenticated; element 0 is the peer's own certificate, ahead of any chain
            // certificates.
            Certificate[] serverCertificates = session.getPeerCertificates();
            if ((serverCertificates[0] instanceof X509Certificate)) {
                serverCertificate = (X509Certificate) serverCertificates[0];
            } else {
                return false;
            }
        } catch (SSLPeerUnverifiedException exSP) {
            return false;
        }

        try {
            // A CertificateParsingException while reading the certificate's names counts as a
            // mismatch instead of propagating to the handshake.
            return CertificateNames.matchesCertificate(hostname, serverCertificate);
        } catch (CertificateParsingException parseFailure) {
            // the certificate could not be parsed
            return false;
        }
    }

}
