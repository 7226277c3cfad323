/*
 * Verifies TLS hostnames by passing every check to the platform default verifier, captured when
 * the class loads; the stored push service is never consulted.
 */
package net.rim.web.server.service.push;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Checks hostnames with the platform's default hostname verifier.
 */
class TrustAllHostnameVerifier implements HostnameVerifier {
    private static final HostnameVerifier PLATFORM_VERIFIER =
            HttpsURLConnection.getDefaultHostnameVerifier();

    final PushServiceImpl service;

    TrustAllHostnameVerifier(PushServiceImpl inService) {
        service = inService;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
