/*
 * Checks HTTPS hostnames by handing each check to the default verifier that HttpsURLConnection
 * held when this class was loaded.
 */
package net.rim.web.server.service.push;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * A HostnameVerifier that applies the platform's default hostname verification.
 */
class AcceptAllHostnames implements HostnameVerifier {
    /**
     * Read once at class initialization, so a default verifier installed later through
     * HttpsURLConnection is not used here.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    final PushServer broker;

    AcceptAllHostnames(PushServer broker) {
        this.broker = broker;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
